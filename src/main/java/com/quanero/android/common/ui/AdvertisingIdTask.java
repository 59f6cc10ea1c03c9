/*
 * Looks up the Google Play Services advertising id off the main thread and hands it to a listener
 * on the main thread. doInBackground calls fetchAdvertisingId, and onPostExecute calls
 * deliverResult. Both are protected, so subclasses can replace the lookup or the delivery. The
 * listener receives null whenever no id can be given.
 */
package com.quanero.android.common.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.quanero.android.common.statistics.reporting.EventLogger;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final AdvertisingIdListener listener;

    public AdvertisingIdTask(Context context, AdvertisingIdListener listener) {
        // Only the application context is kept, so a running task does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String advertisingId = fetchAdvertisingId(params);
        return advertisingId;
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        deliverResult(advertisingId);
    }

    protected String fetchAdvertisingId(Void... params) {
        String advertisingId = queryAdvertisingId();
        return advertisingId;
    }

    protected void deliverResult(String advertisingId) {
        listener.id(advertisingId);
    }

    public interface AdvertisingIdListener {
        void id(String advertisingId);
    }

    /**
     * Besides the opt-out case, null also results from a null info object or from an I/O or Play
     * Services error, which is only printed.
     */
    private String queryAdvertisingId() {
        try {
            AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (idInfo != null) {

                // null is returned intentionally if the user has opted out of ad tracking
                if (idInfo.isLimitAdTrackingEnabled()) {
                    EventLogger.logAdTrackingLimited();
                } else {
                    return idInfo.getId();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

        return null;
    }
}
