// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-basement): the older static entry to the
// availability check, which libraries look up by reflection before they ask the advertising id client (the
// Facebook SDK's AttributionIdentifiers; without it the SDK binds to the Play services' ad id service instead,
// which no device here runs, and its threads wait for that binding for good). It answers as GoogleApiAvailability.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
