// Stand-in for Google Play services' GoogleApiAvailability: answers for a device that has current Google Play
// services, and shows the error dialog for a resolvable error code it is given.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** The stand-in device has Google Play services, installed, enabled and current. */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Missing, outdated and disabled Play services are what a user can resolve (install, update, enable). */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return getErrorDialog(activity, errorCode, requestCode, null);
    }

    /**
     * A dialog that explains the error and offers the fix: its button opens Play services' store page (or its
     * app settings, when disabled) for a result with requestCode. Null for an error the user cannot resolve.
     */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        if (!isUserResolvableError(errorCode)) {
            return null;
        }
        final String message;
        final String action;
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            message = "This app won't run without Google Play services, which are missing from your device.";
            action = "Get Google Play services";
        } else if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            message = "This app won't run unless you update Google Play services.";
            action = "Update";
        } else {
            message = "This app won't work unless you enable Google Play services.";
            action = "Enable";
        }
        // Disabled services are enabled in their app settings; missing or old ones come from the store.
        final Intent intent = errorCode == ConnectionResult.SERVICE_DISABLED
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PLAY_SERVICES_PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLAY_SERVICES_PACKAGE));
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(action, (dialog, which) -> {
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (ActivityNotFoundException e) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
    }
}
