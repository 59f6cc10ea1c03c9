// Stand-in for the Krux SDK's HttpSender (com.tornerix.androidsdk, the renamed Krux DMP SDK): sends the SDK's GET
// requests to Krux. Krux's servers are out of reach here, so the stand-in keeps each request it is given, in
// order, and answers it as Krux's pixel endpoints answer an accepted request: 204 No Content.
package com.tornerix.androidsdk.aggregator;

import com.tornerix.androidsdk.logging.HttpResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HttpSender {
    private static final HttpSender INSTANCE = new HttpSender();

    private final List<URL> requests = new ArrayList<>();

    private HttpSender() {
    }

    public static HttpSender getInstance() {
        return INSTANCE;
    }

    public HttpResponse execute(URL url) {
        synchronized (this) {
            requests.add(url);
        }
        return new HttpResponse("204", "No Content");
    }

    /** The requests sent so far, oldest first (what the stand-in keeps). */
    public synchronized List<URL> getSentRequests() {
        return Collections.unmodifiableList(new ArrayList<>(requests));
    }
}
