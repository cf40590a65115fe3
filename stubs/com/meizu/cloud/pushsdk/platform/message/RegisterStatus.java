// Stand-in for the Meizu push SDK: RegisterStatus, a status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
}
