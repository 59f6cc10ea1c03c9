/*
 * Fetches the device's unique id asynchronously. When a non-empty id arrives, it sends one GET
 * request carrying that id and the current time in milliseconds. The call goes through the
 * Firebase Performance OkHttp wrapper, so it is measured, and both callbacks ignore the outcome.
 */
package com.quanero.android.common;

import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.quanero.android.BaseApplication;
import com.quanero.android.common.ui.AdvertisingIdTask;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a visit hit to UserReport with the device's id.
 */
public class UserReportTracker {
    public void startTracking() {
        BaseApplication.getInstance().fetchUniqueId(new AdvertisingIdTask.AdvertisingIdListener() {
            @Override
            public void id(String adId) {
                // A null or empty id sends nothing.
                if(! TextUtils.isEmpty(adId)) {
                    sendHit(adId);
                }
            }
        });
    }

    private void sendHit(String data) {
        // A new OkHttpClient is built for every hit.
        OkHttpClient client = new OkHttpClient.Builder().build();
        // The millisecond timestamp fills the rnd query parameter, and the id fills d.
        String timestamp = String.valueOf(System.currentTimeMillis());
        FirebasePerfOkHttpClient.enqueue(client.newCall(new Request.Builder()
                .url(String.format("https://visitanalytics.userreport.com/hit.gif?t=YOUR_TRACKING_ID&rnd=%s&d=%s&med=ExampleMedia", timestamp, data))
                .build()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();

            }
        });
    }
}
