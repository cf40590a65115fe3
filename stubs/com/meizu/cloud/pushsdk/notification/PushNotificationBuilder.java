// Stand-in for the Meizu push SDK: PushNotificationBuilder, the notification look the app may set.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
