// Stand-in for Pusher's push notifications SDK, which can't be had here: the FCM service that
// apps extend to receive push messages, here a plain FirebaseMessagingService.
package com.pusher.pushnotifications.fcm;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public abstract class MessagingService extends FirebaseMessagingService {

    @Override
    public abstract void onMessageReceived(@NonNull RemoteMessage remoteMessage);

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }
}
