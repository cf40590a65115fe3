// Stand-in for the Meizu push SDK: SubTagsStatus, the tags the push service holds.
package com.meizu.cloud.pushsdk.platform.message;

import java.util.List;

public class SubTagsStatus {

    public String code;
    private String pushId;
    private List<Tag> tagList;

    public String getPushId() {
        return pushId;
    }

    public List<Tag> getTagList() {
        return tagList;
    }

    public static class Tag {

        private String tagName;

        public String getTagName() {
            return tagName;
        }
    }
}
