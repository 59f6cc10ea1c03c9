package com.quanero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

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
        BackendServer.ensureStarted(RuntimeEnvironment.getApplication().getString(R.string.backend_url)).reset();
    }

    @Test
    public void phoneOpensTheStartPage() {
        Host host = Host.launch(null);

        boolean shown = host.runUntil(() -> host.top() instanceof MainActivity
                && host.texts().containsAll(Arrays.asList("Skärgårdsdoktorn", "Fotbollskväll – S1 A30: Omgång 30")), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "MainActivity"), host.path());
        // The start checks left what they loaded with the application.
        BaseApplication app = BaseApplication.getInstance();
        assertTrue(app.hasContentApiUrls() && app.hasChannelMap());
        assertFalse(BaseApplication.getAvailableItems().isEmpty());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void televisionOpensTheMainMenu() {
        Host host = Host.launch(null);

        boolean shown = host.runUntil(() -> host.top() instanceof TVActivity
                && host.texts().containsAll(Arrays.asList("Start", "Sport", "All programs", "Omgång 30")), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "TVActivity"), host.path());
    }

    @Test
    public void deepLinkOpensTheSeriesItNames() {
        Host host = Host.launch(Uri.parse("quanero://app/skargardsdoktorn"));

        boolean shown = host.runUntil(() -> host.top() instanceof SeriesActivity && host.texts()
                .contains("En läkare flyttar ut i skärgården och blir ensam doktor för tolv öar.  Ny säsong"), 30_000);
        assertTrue(host.describe(), shown);
        assertEquals(Arrays.asList("SplashActivity", "MainActivity", "SeriesActivity"), host.path());
    }
}
