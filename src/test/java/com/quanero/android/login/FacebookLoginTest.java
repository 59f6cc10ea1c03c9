/*
 * Runs a Facebook log-in end to end against the local test backend while the test plays Facebook.
 * A JDK HttpServer on a free loopback port answers Graph API calls, and a process-wide URL handler
 * reroutes https requests to it. facebookHandsBack catches the SDK's start of FacebookActivity and
 * feeds back a result carrying the token. The test logs in as an unknown person, completes the
 * sign-up form, logs out, then logs in again without any form steps.
 */
package com.quanero.android.login;

import static com.quanero.android.login.LoginTestSupport.click;
import static com.quanero.android.login.LoginTestSupport.logOutFromMyPage;
import static com.quanero.android.login.LoginTestSupport.myPage;
import static com.quanero.android.login.LoginTestSupport.openFromMyPage;
import static com.quanero.android.login.LoginTestSupport.row;
import static com.quanero.android.login.LoginTestSupport.shown;
import static com.quanero.android.login.LoginTestSupport.text;
import static com.quanero.android.login.LoginTestSupport.type;
import static com.quanero.android.testing.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.quanero.android.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

import se.quanero.android.R;

/**
 * Facebook log-in through the Facebook SDK. The test plays Facebook's side: the result its
 * login activity hands back, and its Graph API, which knows the person behind the token.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * The Graph server returns the profile only for requests carrying exactly this token.
     */
    private static final String TOKEN = "EAAtestToken4711";
    /**
     * The form's first name and email are later checked against first_name and email in this
     * profile.
     */
    private static final String PROFILE = "{\"id\":\"1017\",\"email\":\"maja.ek@example.com\",\"first_name\":\"Maja\","
            + "\"last_name\":\"Ek\",\"birthday\":\"04/23/1995\",\"gender\":\"female\"}";
    private HttpServer graph;

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.backend();
        // Port 0 lets the system pick a free port, and the actual port is read back after start.
        graph = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        graph.createContext("/", exchange -> {
            // valueOf turns a missing query into the text null, so the contains check below never
            // sees a null.
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            // Only a path ending in /me with the test token gets the profile with status 200;
            // every other request gets a Graph-style error with status 400.
            boolean me = exchange.getRequestURI().getPath().endsWith("/me") && query.contains("access_token=" + TOKEN);
            byte[] body = (me ? PROFILE : "{\"error\":{\"message\":\"Unsupported request\",\"code\":100}}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(me ? 200 : 400, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        graph.start();
        // The port goes into a system property rather than into the handler, because the handler
        // factory can be set only once per JVM and handlers set by earlier tests must find the
        // current server.
        System.setProperty("test.graph.port", String.valueOf(graph.getAddress().getPort()));
        routeHttpsToGraph();
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges.
        graph.stop(0);
    }

    @Test
    public void unknownPersonGetsTheNewUserFormThenLogsInWithFacebook() throws Exception {
        MainActivity main = myPage();
        Activity login = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        facebookHandsBack(login);
        // An unknown person lands on the registration form, prefilled from the Graph profile.
        until(() -> shown(login, R.id.complete_registration_first_name));
        assertEquals("Maja", text(login, R.id.complete_registration_first_name));
        assertEquals("maja.ek@example.com", text(login, R.id.complete_registration_email));
        type(login, R.id.complete_registration_postal_code, "21119");
        click(login, R.id.complete_registration_accept_terms_and_conditions);
        click(login, R.id.complete_registration_save_wrapper);
        // The login activity finishing marks the end of the sign-up.
        until(login::isFinishing);
        until(() -> row(main, "Maja") != null);

        logOutFromMyPage(main);
        Activity again = openFromMyPage(main, main.getString(R.string.myviafree_login_button_text));
        facebookHandsBack(again);
        // The second time the known person goes straight through: the activity finishes without
        // any form being filled.
        until(again::isFinishing);
        until(() -> row(main, "Maja") != null);
    }

    /** Taps the Facebook button and answers the SDK's login activity with a token for the person. */
    private static void facebookHandsBack(Activity activity) throws Exception {
        click(activity, R.id.login_page_facebook_login_btn);
        // getNextStartedActivityForResult returns the next recorded startActivityForResult, which
        // must target FacebookActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result data is built from the started intent, the token and the id 1017, the same id
        // the profile reports.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, LoginTestSupport.facebookResult(started.intent, TOKEN, "1017"));
    }

    /** Facebook's https hosts answer from the local Graph server; any other https host is unreachable. */
    private static void routeHttpsToGraph() {
        try {
            // Only https is replaced; returning null for any other protocol keeps the JDK's
            // default handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Hosts ending in facebook.com go to the Graph server; all other https hosts
                    // go to port 1 on loopback, so they never reach a real host.
                    String port = url.getHost().endsWith("facebook.com") ? System.getProperty("test.graph.port") : "1";
                    // getFile keeps both path and query, so a request to /me?access_token=… keeps
                    // its token on the local URL.
                    URLConnection connection = new URL("http://127.0.0.1:" + port + url.getFile()).openConnection();
                    // The SDK streams its requests (as Android's connection allows for a GET); the JDK's
                    // connection only streams with output on, which sends the GET as a POST.
                    connection.setDoOutput(true);
                    return connection;
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier test in this JVM; it reads the port from the system property
        }
    }
}
