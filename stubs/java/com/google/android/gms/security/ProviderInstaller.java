// Stand-in for Google Play services' ProviderInstaller (play-services-basement security): makes sure the process
// has a current TLS security provider. On the stand-in device the platform's own provider is that provider, so
// installing means checking that it offers TLS; without one Play services count as missing.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class ProviderInstaller {

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    private static final Object lock = new Object();
    private static boolean installed;

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        if (context == null) {
            throw new NullPointerException("Context must not be null");
        }
        synchronized (lock) {
            if (installed) {
                return;
            }
            try {
                SSLContext.getInstance("TLS");
            } catch (NoSuchAlgorithmException e) {
                throw new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING);
            }
            installed = true;
        }
    }

    /** Installs off the main thread and tells the listener on the main thread; call it from the main thread. */
    public static void installIfNeededAsync(final Context context, final ProviderInstallListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener must not be null");
        }
        new InstallTask(context.getApplicationContext(), listener).execute();
    }

    private static final class InstallTask extends AsyncTask<Void, Void, Integer> {
        private final Context context;
        private final ProviderInstallListener listener;

        InstallTask(Context context, ProviderInstallListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                installIfNeeded(context);
                return ConnectionResult.SUCCESS;
            } catch (GooglePlayServicesRepairableException e) {
                return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            } catch (GooglePlayServicesNotAvailableException e) {
                return e.errorCode;
            }
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            if (errorCode == ConnectionResult.SUCCESS) {
                listener.onProviderInstalled();
            } else {
                listener.onProviderInstallFailed(errorCode, null);
            }
        }
    }
}
