/*
 * Robolectric test of push handling. A receive intent is delivered straight to MessagingService
 * through a built service. The test waits for one notification with the message title, then
 * replays the notification's content intent into SplashActivity. It follows the started activities
 * to MainActivity and then to the player for the episode id at the end of the message's url.
 * Finally a new-token intent is delivered the same way, and the test waits until the application
 * reports that token.
 */
package com.quanero.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quanero.android.QuaneRoApplication;
import com.quanero.android.SplashActivity;
import com.quanero.android.main.MainActivity;
import com.quanero.android.testing.ContentScreens;
import com.quanero.android.testing.Wait;
import com.quanero.android.videoplayer.exoplayer.ExoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** A push message shows a notification; tapping it opens the app at the message's url; a new push token is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    /**
     * Set before each test; every delivery and check below goes through this application instance.
     */
    private QuaneRoApplication app;

    @Before
    public void startBackend() {
        app = (QuaneRoApplication) RuntimeEnvironment.getApplication();
        ContentScreens.backend();
    }

    /** Delivers a push intent to the app's messaging service, as Firebase does. */
    private void deliver(Intent intent) {
        intent.setClass(app, MessagingService.class);
        // startCommand(0, 1) passes no flags and start id 1, so the intent reaches the service's
        // onStartCommand once.
        Robolectric.buildService(MessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void notificationOpensTheAppAtTheUrlAndTheNewTokenIsKept() {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The message id and the gcm.n title and body extras form the notification payload; "url"
        // is a data field that the tap later uses.
        message.putExtra("google.message_id", "0:1");
        message.putExtra("gcm.n.title", "Nytt avsnitt");
        message.putExtra("gcm.n.body", "Skärgårdsdoktorn: Ankomsten");
        message.putExtra("url", "https://www.quanero.se/program/skargardsdoktorn/100101");
        deliver(message);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification may be posted after the looper runs, so the test polls until exactly
        // one is present before reading it.
        Wait.until(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Nytt avsnitt", notification.extras.getString(Notification.EXTRA_TITLE));

        // The shadow of the notification's PendingIntent returns the intent it wraps, which stands
        // in for the user's tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The splash screen hands off to MainActivity, which is then taken from the
        // started-activity queue before the next wait.
        ContentScreens.startedActivity(MainActivity.class);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The episode id 100101 from the pushed url turns up in the player link as
        // /page/player/100101.
        assertTrue(player.getStringExtra("PLAY_LINK").contains("/page/player/100101"));

        Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN");
        token.putExtra("token", "push-token-2");
        deliver(token);
        // The token is stored asynchronously, so the test polls the application until it returns
        // the new value.
        Wait.until(() -> "push-token-2".equals(app.getFcmPushToken()));
    }
}
