// Stand-in for Pusher's push notifications SDK, which can't be had here (the one version served
// needs the pre-AndroidX support library and firebase-jobdispatcher, which is not served).
// It only remembers the instance id it was started with and the user id it was given; nothing is
// registered with Pusher.
package com.pusher.pushnotifications;

import android.content.Context;

public final class PushNotifications {

    private static String instanceId;
    private static String userId;

    private PushNotifications() {
    }

    public static void start(Context context, String instanceId) {
        PushNotifications.instanceId = instanceId;
    }

    public static void setUserId(String userId) {
        PushNotifications.userId = userId;
    }
}
