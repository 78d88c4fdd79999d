/*
 * Handles incoming push messages and new push tokens. Data keys trigger side effects: a
 * "transaction" key sends a local "RELOAD_USER" broadcast, and a "parknride" key stores the
 * parking end time and plate in the consumer session. Each key also picks a notification id. If
 * the message carries a notification payload, showNotification displays it, and the id decides
 * which activity a tap opens. New tokens are stored in the consumer session.
 */
package net.valdeza.turunjoukkoliikenne.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenrania.sdk.activity.NotificationChannelFactory;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import net.valdeza.turunjoukkoliikenne.activities.ParkAndRideActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;
import net.valdeza.turunjoukkoliikenne.activities.ui.appstart.NotificationProcessActivity;
import net.milafen.paikkuri.R;

import app.MilaFen;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Get the data from the message
        Map<String, String> data = remoteMessage.getData();

        // n_id is both the id passed to notify and the selector for the tap target in
        // showNotification. It stays 0 when neither key is present, which opens MainActivity. If
        // both keys are present, the "parknride" check runs second, so n_id ends as 3.
        int n_id = 0;

        if (data.containsKey("transaction")){
            Intent broadCastIntent = new Intent("RELOAD_USER");
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadCastIntent);
            n_id = 1;
        }

        if (data.containsKey("parknride")){
            // Both values come straight from the data map and are stored as given, including null
            // when the key is absent.
            String endTime = remoteMessage.getData().get("endTime");
            String licensePlate = remoteMessage.getData().get("licensePlate");
            MilaFen.getInstance().getConsumerSession().setParkingEnd(endTime);
            MilaFen.getInstance().getConsumerSession().setParkingPlate(licensePlate);
            n_id = 3;
        }

        // Get the notification payload from the message
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        // Check if message contains a notification payload.
        if (notification != null) {
            // Data-only messages still run the side effects above but show nothing.
            showNotification(n_id, notification.getBody(), notification.getTitle());
        }
    }


    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        MilaFen.getInstance().getConsumerSession().setPushToken(token);
    }

    /**
     * Builds the tap intent for n_id, makes sure the channel exists, and posts the notification.
     */
    private void showNotification(int n_id, String messageBody, String title) {
        String channelId = "fcm_default_channel";

        PendingIntent pendingIntent = null;

        // FLAG_ONE_SHOT lets the pending intent fire once. API 31 and later require a mutability
        // flag, so FLAG_IMMUTABLE is added there.
        int PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= 31) {
            PENDING_FLAG = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        }

        if (n_id == 1){
            Intent intent = new Intent(this, NotificationProcessActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PENDING_FLAG);

        } else if (n_id == 3){
            Intent intent = new Intent(this, ParkAndRideActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PENDING_FLAG);

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            pendingIntent =
                    PendingIntent.getActivity(this, 0, intent, PENDING_FLAG);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_ncntn)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification must name an existing channel. Creating a channel with
            // an id that already exists does not add a second one, so repeating this on every
            // message is harmless.
            NotificationChannel channel = NotificationChannelFactory.createChannel(channelId,
                    "General",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Posting with the same id replaces the earlier notification. For example, two
        // "transaction" messages leave a single notification with id 1.
        notificationManager.notify(n_id, notificationBuilder.build());
    }

}
