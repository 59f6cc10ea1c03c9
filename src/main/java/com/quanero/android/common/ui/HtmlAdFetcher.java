/*
 * Requests an HTML ad document through RestService, pulls an image URL and a link out of it with
 * regular expressions, and reports them through HtmlCallback. Only one request is tracked at a
 * time: a new fetchHtml cancels the previous call. Images found in the body before the first span
 * are requested in the background through PrefetchTask, and their responses are discarded.
 */
package com.quanero.android.common.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.dto.ProgramObject;
import com.quanero.android.videoplayer.ad.models.Freewheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;

public class HtmlAdFetcher {
    /**
     * Holds only the latest request, so the next fetchHtml can cancel it.
     */
    private Call<String> pendingCall;
    private RestService restClient;

    public HtmlAdFetcher(RestService restService) {
        restClient = restService;
    }

    public void fetchHtml(final ProgramObject parentContent,
                          final Freewheel freewheelParams,
                          final HtmlCallback callback) {
        // The previous call is cancelled even when the early return below then skips starting a
        // new one.
        Call<String> currentCall = pendingCall;
        if (currentCall != null) {
            currentCall.cancel();
        }
        // With no server URL the method returns without calling either callback method, so the
        // caller gets no reply for this request.
        if (TextUtils.isEmpty(freewheelParams.getServerUrl())) {
            return;
        }
        pendingCall = restClient.getAdUrl(parentContent, freewheelParams, new RestService.Callback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response == null || response.isEmpty()) {
                    callback.onError(new Throwable("No html response!"));
                } else {
                    // Without the (?s) flag the dot does not match newlines, so this captures text
                    // from "<body" to the first "<span" only when both are on the same line.
                    final String bodyStr = firstMatch(response, "<body(.+?)<span", 0);
                    // (?s) lets the greedy ".+" cross lines, so the match runs from the first
                    // "<span" to the last "</span>" in the response.
                    final String spanStr = firstMatch(response, "(?s)(<span)(.+)(<\\/span>)", 0);
                    // Group 1 is the src value of the first img tag inside the span block. It is
                    // null when spanStr is null or has no img.
                    final String imgStr = firstMatch(spanStr, "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", 1);
                    // The link is the href of the first anchor anywhere in the response, not only
                    // inside the span.
                    final String urlStr = firstMatch(response, "<a[^>]+href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", 1);

                    List<String> bodyImgUrls = findAllMatches(bodyStr, "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>", 1);
                    if (bodyImgUrls != null) {
                        for (String bodyImgUrl : bodyImgUrls) {
                            if (bodyImgUrl != null) {
                                new PrefetchTask().execute(bodyImgUrl);
                            }
                        }
                    }
                    // Either argument can be null when its pattern found nothing; an empty
                    // response is the only case routed to onError.
                    callback.onSuccess(imgStr, urlStr);
                }
            }

            @Override
            public void onError(Throwable err) {
                err.printStackTrace();
                callback.onError(err);
            }
        });
    }

    /**
     * Returns null, not an empty string, when the pattern does not match.
     */
    private String firstMatch(final String line, final String regexpr, final int groupIndex) {
        List<String> matches = findAllMatches(line, regexpr, groupIndex);
        return matches != null && !matches.isEmpty() ? matches.get(0) : null;
    }

    /**
     * Every match of the pattern is added, in order of appearance. An empty regex or an empty or
     * null line gives an empty list.
     */
    private List<String> findAllMatches(final String line, final String regexpr, final int groupIndex) {
        List<String> matches = new ArrayList<>();
        if (TextUtils.isEmpty(regexpr)) {
            return matches;
        }
        if (!TextUtils.isEmpty(line)) {
            Pattern pattern = Pattern.compile(regexpr);
            if (pattern == null) {
                return matches;
            }
            Matcher matcher = pattern.matcher(line);
            while (matcher.find()) {
                final String match = matcher.group(groupIndex);
                matches.add(match);
            }
        }
        return matches;
    }

    public interface HtmlCallback {
        void onSuccess(String imgUrl, String link);

        void onError(Throwable err);
    }

    private static class PrefetchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return fetchUrl(params);
        }

        /**
         * Each task builds its own OkHttpClient and performs a blocking GET on the AsyncTask
         * background thread. An IOException is only printed, so a failed prefetch is silent to the
         * caller.
         */
        protected Void fetchUrl(String... params) {
            OkHttpClient client = new OkHttpClient();
            try {
                Request request = new Request.Builder().url(params[0]).build();
                FirebasePerfOkHttpClient.execute(client.newCall(request)).close();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
