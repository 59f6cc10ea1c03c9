// Stand-in for the Krux SDK's UrlUtils (com.tornerix.androidsdk, the renamed Krux DMP SDK): builds a request URL
// from a base URL and the parameters of a Bundle, each key and value URL-encoded, in key order; null values are
// left out.
package com.tornerix.androidsdk.logging;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UrlUtils {

    public static String buildUrl(String baseUrl, Bundle parameters) {
        StringBuilder url = new StringBuilder(baseUrl);
        char separator = baseUrl.indexOf('?') >= 0 ? '&' : '?';
        if (parameters == null) {
            return url.toString();
        }
        List<String> keys = new ArrayList<>(parameters.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            Object value = parameters.get(key);
            if (value == null) {
                continue;
            }
            url.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(value)));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
