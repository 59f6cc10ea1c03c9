// Stand-in for the Krux SDK's HttpResponse (com.tornerix.androidsdk, the renamed Krux DMP SDK): the status code
// (as text) and status message of a request HttpSender made.
package com.tornerix.androidsdk.logging;

public class HttpResponse {
    public final String code;
    public final String message;

    public HttpResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
