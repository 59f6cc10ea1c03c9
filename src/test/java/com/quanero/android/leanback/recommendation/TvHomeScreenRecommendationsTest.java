/*
 * Checks both ways the start page's feature box reaches the TV home screen. On the current SDK, a
 * TvProviderDouble stands in for the TV provider, so the test can read the channel the app
 * inserts, the pending JobScheduler job and the preview programs that SyncProgramsJobService
 * writes. With SDK_INT forced below Android 8, the app starts RecommendationsService instead, and
 * that service posts notifications. In both tests the card's intent is then opened in a fresh
 * TVActivity, which must show the series page. The parameters helper builds JobParameters by
 * reflection, so the test can call onStartJob directly.
 */
package com.quanero.android.leanback.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.view.View;

import com.quanero.android.leanback.TVActivity;
import com.quanero.android.leanback.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import com.quanero.android.start.DeviceUiMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import se.quanero.android.R;

/**
 * The start page's feature box goes to the TV home screen: from Android 8 as the programs of
 * the app's channel (SyncProgramsJobService), before it as recommendation cards
 * (RecommendationsService); either card opens the series page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w960dp-h540dp-land-television")
@LooperMode(LooperMode.Mode.PAUSED)
public class TvHomeScreenRecommendationsTest {

    @Test
    public void featureBoxBecomesTheChannelsProgramsWhichOpenTheSeriesPage() throws Exception {
        // The double is registered before the app starts, so the channel the app inserts lands in
        // the double's database.
        TvProviderDouble tvProvider = Robolectric.setupContentProvider(TvProviderDouble.class, TvContract.AUTHORITY);
        View start = TvApp.start().get().getWindow().getDecorView();
        TvApp.waitUntil("the start page", () -> TvApp.texts(start).contains("Skärgårdsdoktorn"));
        JobScheduler jobs = (JobScheduler) TvApp.app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling happens asynchronously; the wait ends as soon as any job is pending.
        TvApp.waitUntil("the channel sync to be scheduled", () -> !jobs.getAllPendingJobs().isEmpty());

        long channelId;
        try (Cursor channel = TvApp.app().getContentResolver().query(TvContract.Channels.CONTENT_URI, null, null, null, null)) {
            // Exactly one channel row must exist, and its display name must equal the app name.
            assertEquals(1, channel.getCount());
            channel.moveToFirst();
            channelId = channel.getLong(channel.getColumnIndex(TvContract.Channels._ID));
            assertEquals(TvApp.app().getString(R.string.app_name),
                    channel.getString(channel.getColumnIndex(TvContract.Channels.COLUMN_DISPLAY_NAME)));
        }
        // The first pending job is taken as the sync job; its service class and channel-id extra
        // must match the channel just read.
        JobInfo sync = jobs.getAllPendingJobs().get(0);
        assertEquals(SyncProgramsJobService.class.getName(), sync.getService().getClassName());
        assertEquals(channelId, sync.getExtras().getLong(TvContract.EXTRA_CHANNEL_ID));

        // Once the user shows the channel, the job puts the feature box into it.
        tvProvider.makeBrowsable(channelId);
        SyncProgramsJobService service = Robolectric.setupService(SyncProgramsJobService.class);
        // true from onStartJob means the work goes on after the call returns, which is why the
        // programs are polled below rather than read at once.
        assertTrue(service.onStartJob(parameters(sync.getId(), sync.getExtras())));
        List<String[]> programs = new ArrayList<>();
        // Each poll clears the list and rebuilds it from a fresh query, so rows seen in an earlier
        // poll are not counted twice; the wait ends when exactly four programs are stored.
        TvApp.waitUntil("the channel's programs", () -> {
            programs.clear();
            try (Cursor rows = TvApp.app().getContentResolver().query(TvContract.PreviewPrograms.CONTENT_URI, null, null, null, null)) {
                while (rows.moveToNext()) {
                    programs.add(new String[]{rows.getString(rows.getColumnIndex(TvContract.PreviewPrograms.COLUMN_TITLE)),
                            rows.getString(rows.getColumnIndex(TvContract.PreviewPrograms.COLUMN_INTENT_URI))});
                }
            }
            return programs.size() == 4;
        });
        assertEquals("Skärgårdsdoktorn", programs.get(0)[0]);

        // The home screen starts the program's intent: the series page.
        TVActivity page = TvApp.open(TVActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(programs.get(0)[1]))).get();
        View screen = page.getWindow().getDecorView();
        // Either the episode title or a button starting with Play counts as the series page having
        // loaded.
        TvApp.waitUntil("the series page", () -> TvApp.texts(screen).contains("Ankomsten")
                || TvApp.texts(screen).stream().anyMatch(text -> text.startsWith("Play ")));
        assertTrue(TvApp.texts(screen).toString(), TvApp.texts(screen).contains("Skärgårdsdoktorn"));
        // and only it: the card's link names the page, which the deep-link resolver doesn't take for a web path
        assertNull(shadowOf(TvApp.app()).getNextStartedActivity());
    }

    @Test
    public void beforeAndroid8TheFeatureBoxBecomesRecommendationCardsThatOpenTheSeriesPage() {
        // The SDK level is overwritten before the app starts, so the app takes the pre-Android 8
        // branch during start-up.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        Intent recommendations;
        try {
            TvApp.start();
            Intent[] started = new Intent[1];
            // getNextStartedService consumes one recorded intent per call, so repeated polls step
            // past other services until RecommendationsService appears.
            TvApp.waitUntil("the recommendations service", () -> {
                started[0] = shadowOf(TvApp.app()).getNextStartedService();
                return started[0] != null && started[0].getComponent() != null
                        && RecommendationsService.class.getName().equals(started[0].getComponent().getClassName());
            });
            recommendations = started[0];
        } finally {
            // SDK_INT is set back in finally, so it is reset even when the wait throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }

        // The captured intent is replayed into a service built by hand, because Robolectric only
        // records the start and does not run the service.
        Robolectric.buildService(RecommendationsService.class, recommendations).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) TvApp.app().getSystemService(Context.NOTIFICATION_SERVICE);
        TvApp.waitUntil("the recommendation cards", () -> shadowOf(notifications).getAllNotifications().size() == 4);
        // getNotification looks a notification up by its id, here 1; its title must be the feature
        // box's first series.
        Notification card = shadowOf(notifications).getNotification(1);
        assertEquals("Skärgårdsdoktorn", card.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent yields the intent wrapped by the card's PendingIntent, which must target
        // TVActivity.
        Intent open = shadowOf(card.contentIntent).getSavedIntent();
        assertEquals(TVActivity.class.getName(), open.getComponent().getClassName());
        TVActivity page = TvApp.open(TVActivity.class, open).get();
        View screen = page.getWindow().getDecorView();
        TvApp.waitUntil("the series page", () -> TvApp.texts(screen).stream().anyMatch(text -> text.startsWith("Play ")));
        assertTrue(TvApp.texts(screen).toString(), TvApp.texts(screen).contains("Skärgårdsdoktorn"));
    }

    /** The parameters the system hands a job: its id and extras (the constructor is hidden). */
    private static JobParameters parameters(int jobId, PersistableBundle extras) throws Exception {
        // Takes the declared constructor with the most parameters, skipping any with fewer than
        // two; on a tie the first one found is kept.
        Constructor<?> widest = null;
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length > 1
                    && (widest == null || constructor.getParameterCount() > widest.getParameterCount())) {
                widest = constructor;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        // Arguments are filled by type: extras for the PersistableBundle, the job id for every
        // int, false for booleans, 0 for other primitives; reference parameters of any other type
        // stay null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            } else if (types[i] == int.class) {
                args[i] = jobId;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i].isPrimitive()) {
                // The boxed Integer 0 is widened by reflection when the parameter is a long, float
                // or double.
                args[i] = 0;
            }
        }
        // setAccessible is needed because the constructor is not public.
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }
}
