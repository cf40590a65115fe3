// Stand-in for the Meizu push SDK: SubAliasStatus, the alias the push service holds.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {

    private String alias;

    public String getAlias() {
        return alias;
    }
}
