/*
 * Hosts an account authenticator as an Android bound service. The helper is built once in
 * onCreate, and every bind returns the helper's binder so the system's calls reach it.
 */
package com.quanero.android.login.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bound Service that instantiates the authenticator
 * when started.
 */
public class AuthenticationService extends Service {

    // Stores the authenticator object
    private AccountAuthenticatorHelper helper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Instantiates the authenticator field
        helper = new AccountAuthenticatorHelper(this);

    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Android always runs onCreate before onBind, so helper is already set here.
        return helper.getIBinder();
    }
}
