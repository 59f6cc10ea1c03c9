// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services are not usable now but
// the user can repair them. The stand-in device has current Play services, so nothing throws it; the calls that
// could throw it declare it, as the app's catch clauses expect.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
