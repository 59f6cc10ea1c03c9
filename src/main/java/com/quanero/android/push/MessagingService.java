/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications and passes refreshed
 * push tokens to the application object. onMessageReceived acts only on messages that carry a
 * notification part. It takes an optional "url" value from the data map and hands both to
 * showNotification. showNotification builds a one-shot intent that opens SplashActivity with a
 * push-source flag and the url extra, makes sure the fallback channel exists through
 * createNotificationChannel, and posts under the fixed id 0. onNewToken stores the token on
 * BaseApplication and then tells its statistics helper.
 */
package com.quanero.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanero.android.SplashActivity;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.ui.Logger;

import se.quanero.android.R;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();

    public MessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.debugFormat(TAG, "onMessageReceived: %s", remoteMessage.getMessageId());

        // Data-only messages, which have no notification part, fall through and show nothing. The
        // size check makes an empty data map yield null; a non-empty map without a "url" key also
        // gives null from get.
        if (remoteMessage.getNotification() != null) {
            // deep link url from the data payload, if any
            String resourceString = remoteMessage.getData().size() > 0
                    ? remoteMessage.getData().get("url") : null;
            showNotification(remoteMessage.getNotification(), resourceString);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.debug(TAG, "Push token: " + token);
        // The cast assumes the application context is a BaseApplication and throws
        // ClassCastException otherwise. The token is stored before the statistics helper is
        // notified.
        BaseApplication application = (BaseApplication) getApplicationContext();
        application.setFcmPushToken(token);
        application.getStatisticsHelper().subscribeTopics();
    }

    private void showNotification(
            RemoteMessage.Notification remoteMessageNotification,
            String notificationResourceString) {
        Logger.debug(TAG, "showNotification, remoteMessageNotification: " + remoteMessageNotification);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // getSystemService can return null, and in that case the message is dropped without any
        // notification.
        if (notificationManager == null) {
            return;
        }

        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.putExtra("EXTRA_SOURCE_PUSH_NOTIFICATION", true);
        // NEW_TASK combined with CLEAR_TASK starts SplashActivity in a fresh task and discards
        // that task's existing activities, so tapping the notification restarts the app from the
        // splash screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // attach deep link, if any
        if (!TextUtils.isEmpty(notificationResourceString)) {
            notificationIntent.putExtra("url", notificationResourceString);
        }

        // FLAG_ONE_SHOT lets the pending intent launch only once.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                notificationIntent,
                flags);

        // make sure the notification channel exists on Android O and above
        createNotificationChannel(notificationManager);

        // The channel id must match the one createNotificationChannel registers, because on
        // Android O and above a notification posted to a missing channel is not shown. The body is
        // used both as the collapsed text and as the expanded big text.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(
                        this,
                        "fcm_fallback_notification_channel")
                        .setSmallIcon(R.drawable.icon_notification) // small icon
                        .setContentTitle(remoteMessageNotification.getTitle()) // title
                        .setContentText(remoteMessageNotification.getBody()) // text
                        .setAutoCancel(true) // auto cancel after click
                        .setStyle(new NotificationCompat.BigTextStyle()      // set expandable view
                                .bigText(remoteMessageNotification.getBody()))
                        .setContentIntent(pendingIntent);  // set pending intent to execute

        // Only the literal sound value "default" adds a sound; any other name, or null, leaves the
        // builder without an explicit sound.
        if (TextUtils.equals(remoteMessageNotification.getSound(), "default")) {
            // play the default notification sound
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // The fixed id 0 means each new push replaces the notification already on screen instead
        // of stacking beside it.
        notificationManager.notify(/*Id*/0, notificationBuilder.build());
    }


    private void createNotificationChannel(NotificationManager notificationManager) {
        // Notification channels exist only from Android O, so on older versions this method does
        // nothing and notifications are posted without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("fcm_fallback_notification_channel") != null) {
                // only create the channel if it didn't already exist
                return;
            }
            // create channel
            CharSequence name = getString(R.string.fcm_fallback_notification_channel_label);
            // The user-visible channel name comes from a string resource, and IMPORTANCE_DEFAULT
            // sets the channel's importance level.
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            "fcm_fallback_notification_channel",
                            name,
                            NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
