package com.quanero.android.start;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quanero.android.leanback.TVActivity;
import com.quanero.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import backend.BackendServer;
import se.quanero.android.R;

/**
 * The start command (README): starts the backend stand-in, then the app as a phone or a TV would, from
 * the launcher activity of the manifest with the real QuaneRoApplication; the app runs its start checks
 * against the backend and opens its main screen. Prints the activities it went through and the texts on
 * screen, and writes a screenshot to target/start-phone.png or target/start-tv.png.
 *
 *   mvn -B test -Dtest=StartApp#phone     (or #tv; -Dtest=StartApp runs both)
 *   -Dstart.uri=quanero://app/tema/sommar  hands the launcher a deep link, as Android does for a VIEW intent
 *
 * Not a test (the suite runs *Test classes); surefire only hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceUiMode.class)
public class StartApp {

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void phone() throws Exception {
        run("phone", MainActivity.class);
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void tv() throws Exception {
        run("tv", TVActivity.class);
    }

    private static void run(String ui, Class<? extends Activity> mainScreen) throws Exception {
        String backendUrl = RuntimeEnvironment.getApplication().getString(R.string.backend_url);
        boolean elsewhere = answers(URI.create(backendUrl).getPort());
        BackendServer.ensureStarted(backendUrl);
        System.out.println("[start] backend stand-in on " + backendUrl + (elsewhere
                ? ": already answering (a backend started earlier in this run or by another process), used as it is" : ": started here"));
        String link = System.getProperty("start.uri", "").trim();
        Uri deepLink = link.isEmpty() ? null : Uri.parse(link);

        Host host = Host.launch(deepLink);
        // Until the main screen has opened and what is in front has settled: the main screen, or the
        // screen a deep link leads on to from it.
        boolean shown = host.runUntilSettled(top -> host.path().contains(mainScreen.getSimpleName())
                && (deepLink != null || mainScreen.isInstance(top)), 2500, 60_000);

        // A first start on a phone shows the log-in onboarding over the start page: a user swipes to
        // its last page and taps its finish button, and the start page is what remains.
        View pager = host.top() == null ? null : host.top().findViewById(R.id.login_onboarding_pager);
        if (shown && pager instanceof ViewPager && pager.isShown()) {
            show(host, ui, deepLink, "-onboarding");
            ViewPager onboarding = (ViewPager) pager;
            for (int page = 1; page < onboarding.getAdapter().getCount(); page++) {
                onboarding.setCurrentItem(page, false);
                host.runUntilSettled(top -> true, 300, 5000);
                System.out.println("[start] onboarding page " + (page + 1) + ": " + String.join(" | ", Host.texts(onboarding)));
            }
            View finish = host.top().findViewById(R.id.login_onboarding_finish_button);
            System.out.println("[start] tap: " + ((TextView) finish).getText());
            finish.performClick();
            host.runUntilSettled(top -> true, 2500, 30_000);
        }
        show(host, ui, deepLink, "");
        if (!shown) {
            throw new AssertionError("The main screen (" + mainScreen.getSimpleName() + ") did not show; stopped at "
                    + (host.top() == null ? "nothing" : host.top().getClass().getSimpleName()));
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Prints the way the app went, the texts on screen, and writes the screenshot. */
    private static void show(Host host, String ui, Uri deepLink, String name) throws Exception {
        Activity top = host.top();
        System.out.println();
        System.out.println("[start] " + ui + (deepLink != null ? ", deep link " + deepLink : "") + ": "
                + String.join(" -> ", host.path()));
        System.out.println("[start] on screen: " + (top == null ? "nothing (every activity finished)" : top.getClass().getName()));
        if (top != null) {
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            File png = host.screenshot(new File("target/start-" + ui + name + ".png"));
            System.out.println("[start] screenshot: " + png.getAbsolutePath());
        }
        System.out.println();
    }
}
