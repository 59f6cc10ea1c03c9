/*
 * Robolectric tests that start the app the way Android does. Host.launch starts the launcher,
 * optionally with a deep-link Uri. Each test then calls runUntil with a condition and a timeout,
 * and asserts on the visible texts, the path of opened activities, or the latest dialog from
 * ShadowDialog. The class config applies the DeviceUiMode shadow and a phone-sized screen, and the
 * television tests override the qualifiers. The backend is reset before each test, and one test
 * stops it to force a failed start. The tap and installedVersion helpers stand in for a finger on
 * a link and for the installed version code.
 */
package com.quanero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.quanero.android.common.custom_views.ClickableLinkMethod;
import com.quanero.android.leanback.TVActivity;
import com.quanero.android.main.MainActivity;
import com.quanero.android.seriespage.SeriesActivity;
import com.quanero.android.start.DeviceUiMode;
import com.quanero.android.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.BackendServer;
import se.quanero.android.R;

/**
 * The app's start as Android runs it: the manifest's launcher activity (SplashActivity) with the real
 * QuaneRoApplication runs the start checks against the backend stand-in and opens the main screen, which
 * shows the data files' content; a deep link handed to the launcher is routed to the page it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceUiMode.class, qualifiers = "w360dp-h640dp")
public class StartTest {

    @Before
    public void startBackend() {
        // The server is brought to its reset state before each test, so tests do not depend on
        // each other.
        BackendServer.ensureStarted(RuntimeEnvironment.getApplication().getString(R.string.backend_url)).reset();
    }

    @Test
    public void phoneOpensTheStartPage() {
        Host host = Host.launch(null);

        // runUntil returns false on timeout instead of throwing, so the assertion below reports
        // host.describe() as its message.
        boolean shown = host.runUntil(() -> host.top() instanceof MainActivity
                && host.texts().containsAll(Arrays.asList("Skärgårdsdoktorn", "Fotbollskväll – S1 A30: Omgång 30")), 30_000);
        assertTrue(host.describe(), shown);
        // The path lists activity names in the order they opened. Exact equality means no extra
        // screen may appear between them.
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), host.path());
        // The start checks left what they loaded with the application.
        BaseApplication app = BaseApplication.getInstance();
        // The start checks stored the content-URL map and the channel map on the application.
        assertTrue(app.hasContentApiUrls() && app.hasChannelMap());
        assertFalse(BaseApplication.getAvailableItems().isEmpty());
    }

    @Test
    public void anInstallBelowTheRequiredVersionMustUpdateAndOneBelowTheCurrentMayGoOnThroughTheTerms() {
        // The version code must be set before launch, because the start checks read it from the
        // package manager.
        installedVersion(99);
        Host outdated = Host.launch(null);
        assertTrue(outdated.describe(), outdated.runUntil(() -> outdated.texts().contains("Uppdatering krävs"), 30_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the forced update closes the app, so no activity stays on top.
        assertTrue(outdated.describe(), outdated.runUntil(() -> outdated.top() == null, 5_000));
        // The only external intent is the store page of the app's package.
        assertEquals("market://details?id=se.quanero.android", outdated.external().get(0).getDataString());

        // With version code 120 the dialog also offers a negative button, and pressing it lets the
        // start go on.
        installedVersion(120);
        Host older = Host.launch(null);
        assertTrue(older.describe(), older.runUntil(() -> older.texts().contains("Ny version"), 30_000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // an install that kept no version code counts as an upgrade from an old version: the terms, whose links open their pages
        assertTrue(older.describe(), older.runUntil(() -> older.texts().contains("OK"), 30_000));
        // The terms are the latest dialog shown. Their message text carries the links that tap
        // looks for.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The link's page must show "Integritetspolicy". Finishing that page then returns control
        // to the terms, which are still showing.
        tap((TextView) terms.findViewById(android.R.id.message), "Privacy policy");
        assertTrue(older.describe(), older.runUntil(() -> older.texts().contains("Integritetspolicy"), 5_000));
        older.top().finish();
        // Accepting the terms is what lets the start reach MainActivity.
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(older.describe(), older.runUntil(() -> older.top() instanceof MainActivity, 30_000));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void onATelevisionTheTermsStayUpUntilAccepted() {
        // an upgrade from an old version shows the terms
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("appVersionCode", 89).commit();
        // The stored version code of 89 makes this start count as an upgrade, so the terms appear
        // before the main screen.
        Host host = Host.launch(null);
        assertTrue(host.describe(), host.runUntil(() -> host.texts().contains("OK"), 30_000));
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // the back key leaves the terms up: only their button goes on
        terms.onBackPressed();
        // The back key did not dismiss the terms.
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On a television, acceptance leads to TVActivity rather than MainActivity.
        assertTrue(host.describe(), host.runUntil(() -> host.top() instanceof TVActivity, 30_000));
    }

    @Test
    public void aStartThatCannotReachTheServerOffersARetry() {
        String url = RuntimeEnvironment.getApplication().getString(R.string.backend_url);
        // The server is stopped before launch, so the start checks cannot load and the retry
        // message appears instead.
        BackendServer.ensureStarted(url).stop();
        Host host = Host.launch(null);
        String retry = RuntimeEnvironment.getApplication().getString(R.string.startpage_retry_message);
        assertTrue(host.describe(), host.runUntil(() -> host.texts().contains(retry), 30_000));

        // The server is started again before retry is pressed, so the second attempt succeeds and
        // opens MainActivity.
        BackendServer.ensureStarted(url);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.describe(), host.runUntil(() -> host.top() instanceof MainActivity, 30_000));
    }

    /** The link of the text, as its movement method takes a tap on it (Robolectric lays out no real glyphs to hit). */
    private static void tap(TextView view, String link) {
        // The cast assumes the message holds a Spannable with URLSpans. The loop clicks every span
        // whose covered text equals the link, and a missing link clicks nothing.
        Spannable text = (Spannable) view.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                ((ClickableLinkMethod) view.getMovementMethod()).onLinkClicked(span.getURL());
            }
        }
    }

    private static void installedVersion(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // This edits the package info that Robolectric's package manager reports for the app, so
        // the app reads the given versionCode.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void televisionOpensTheMainMenu() {
        Host host = Host.launch(null);

        // The television start shows the menu entries together with content from the start page.
        boolean shown = host.runUntil(() -> host.top() instanceof TVActivity
                && host.texts().containsAll(Arrays.asList("Start", "Sport", "All programs", "Omgång 30")), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "TVActivity"), host.path());
    }

    @Test
    public void deepLinkOpensTheSeriesItNames() {
        // The deep link is handed to the launcher, which routes through MainActivity to the series
        // page.
        Host host = Host.launch(Uri.parse("quanero://app/skargardsdoktorn"));

        // The expected synopsis has two spaces before "Ny säsong". The comparison is exact, so
        // that spacing must match.
        boolean shown = host.runUntil(() -> host.top() instanceof SeriesActivity && host.texts()
                .contains("En läkare flyttar ut i skärgården och blir ensam doktor för tolv öar.  Ny säsong"), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "MainActivity", "SeriesActivity"), host.path());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void onATelevisionADeepLinkOpensTheSeriesPage() {
        Host host = Host.launch(Uri.parse("quanero://app/skargardsdoktorn"));

        // On a television the series page is a second TVActivity. The wait needs three activities
        // plus a "Play " button text.
        boolean shown = host.runUntil(() -> host.path().size() == 3 && host.texts().contains("Skärgårdsdoktorn")
                && host.texts().stream().anyMatch(text -> text.startsWith("Play ")), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "TVActivity", "TVActivity"), host.path());
    }
}
