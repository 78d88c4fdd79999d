/*
 * Static helper wrapping the NotificationChannel constructor, passing the id, display name and
 * importance through unchanged.
 */
package com.zenrania.sdk.activity;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
