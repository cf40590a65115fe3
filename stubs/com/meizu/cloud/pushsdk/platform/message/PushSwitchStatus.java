// Stand-in for the Meizu push SDK: PushSwitchStatus, a status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
}
