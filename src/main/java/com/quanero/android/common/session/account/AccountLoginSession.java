/*
 * Keeps the login session in the Android AccountManager, with the user also cached in memory. One
 * account of the app's account type holds both tokens and a JSON copy of the user as user data.
 * saveLogin creates that account and then calls saveUser, which writes the JSON and sends the
 * state change intent. Every read looks the account up again through getAccount, so the first
 * account of the type is always the one used.
 */
package com.quanero.android.common.session.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.login.DeviceLoginManager;
import com.google.gson.Gson;
import com.quanero.android.common.models.User;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.login.model.UserLoginResponse;

import se.quanero.android.R;

import static com.quanero.android.common.ui.Logger.debug;
import static com.quanero.android.common.ui.Logger.debugFormat;
import static com.quanero.android.common.ui.Logger.warn;

public class AccountLoginSession implements LoginSession {
    private static final String TAG = AccountLoginSession.class.getSimpleName();
    private Context context;
    private AccountManager accountManager;
    /**
     * In-memory copy of the user: filled lazily by getUser, replaced by saveUser, and set to null
     * on logout.
     */
    private User cachedUser;

    public AccountLoginSession(Context context) {
        this.context = context.getApplicationContext();
        this.accountManager = AccountManager.get(this.context);
    }

    @Override
    public String getAuthToken() {
        String authToken = null;
        if (getAccount() != null) {
            authToken = accountManager.getUserData(getAccount(), "com.quanero.android.auth_token");
        }
        debugFormat(TAG, "Returning authtoken: %s", mask(authToken));
        return authToken;
    }

    @Override
    public String getRefreshToken() {
        String refreshToken = null;
        if (getAccount() != null) {
            refreshToken = accountManager.getUserData(getAccount(), "com.quanero.android.refresh_token");
        }
        debugFormat(TAG, "Returning refreshtoken: %s", mask(refreshToken));
        return refreshToken;
    }

    @Override
    public User getUser() {
        Account account = getAccount();
        // The account data is read and parsed only when nothing is cached; Gson returns null for
        // null JSON, so an account without user data leaves the session logged out.
        if ((cachedUser == null) && (account != null)) {
            String userDataJson = accountManager.getUserData(account, "com.quanero.android.user_data");
            cachedUser = new Gson().fromJson(userDataJson, User.class);
        }
        // Callers get a new User built from the cache, not the cached instance itself.
        return cachedUser != null ? new User(cachedUser) : null;
    }

    @Override
    public void saveLogin(UserLoginResponse loginResponse) {
        String email = loginResponse.getUser().getEmail();
        String authToken = loginResponse.getAccessToken();
        String refreshToken = loginResponse.getRefreshToken();

        debugFormat(TAG, "Adding user with\n email->%s\n authtoken->%s\n refreshtoken->%s",
                email, mask(authToken), mask(refreshToken));
        AccountManager manager = AccountManager.get(context);
        // The account is named by the user's email and uses the same type resource that getAccount
        // searches for, so later reads find it.
        final Account account = new Account(email, context.getResources().getString(R.string.account_type));
        Bundle userdata = new Bundle();
        userdata.putString("com.quanero.android.auth_token", authToken);
        userdata.putString("com.quanero.android.refresh_token", refreshToken);
        // The access token is stored both as the account password and in the user data; the
        // getters read only the user data.
        manager.addAccountExplicitly(account, authToken, userdata);

        // Must run after the account is added: saveUser persists the JSON only when getAccount
        // finds an account, otherwise the user is only cached.
        saveUser(loginResponse.getUser());
    }

    @Override
    public void saveUser(User user) {
        this.cachedUser = user;

        String userJson = new Gson().toJson(user);
        Account account = getAccount();
        if (account != null) {
            accountManager.setUserData(account, "com.quanero.android.user_data", userJson);
            debugFormat(TAG, "Setting loggd in user %s", user != null ? user.getEmail() : "null");
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.login.state_changed"));
    }

    @Override
    public void logout(Activity activity) {
        Account account = getAccount();

        debug(TAG, "Logging out user");
        if (account != null) {
            // From API 22 the removeAccount overload that takes an Activity is used; older
            // versions get the one without it.
            if (Build.VERSION.SDK_INT >= 22) {
                accountManager.removeAccount(account, activity, null, null);
            } else {
                accountManager.removeAccount(account, null, null);
            }
        }
        DeviceLoginManager.getInstance().logOut();
        saveUser(null);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("broadcast.login.state_changed"));
    }

    @Override
    public boolean isLoggedIn() {
        // Logged in means a user can be resolved, either from the cache or from the account's
        // stored JSON; the tokens are not checked.
        return getUser() != null;
    }

    @Override
    public void setAuthToken(String authToken) {
        Account account = getAccount();
        if (account != null) {
            debugFormat(TAG, "Setting user authtoken\n old token-> %s\n new token-> %s",
                    mask(getAuthToken()), mask(authToken));
            // Only the user data entry changes; the account password set at login keeps the old
            // token.
            accountManager.setUserData(account, "com.quanero.android.auth_token", authToken);
            // Reads the token back through getAuthToken to log whether the write took effect.
            debugFormat(TAG, "Validating new authToken -> %s", mask(getAuthToken()));
        } else {
            warn(TAG, "Tried to set authtoken but account was not found");
        }
    }

    private Account getAccount() {
        Account[] accounts = accountManager.getAccountsByType(context.getResources().getString(R.string.account_type));
        // If several accounts of this type exist, only the first is used; with none, every getter
        // returns null.
        if (accounts.length > 0) {
            return accounts[0];
        } else {
            return null;
        }
    }

    // Keeps token values out of the log output, only telling whether one is set.
    private static String mask(String token) {
        return token != null ? "***" : null;
    }
}
