/*
 * The account authenticator of the app's account type (R.string.account_type), which
 * AuthenticationService hands to the system. The session (AccountLoginSession) adds the account
 * itself after a log-in and keeps the tokens in its user data; this authenticator lets the system
 * own accounts of the type, opens the app's login when an account is added from the system's
 * settings, and answers token requests with the stored access token.
 */
package com.quanero.android.login.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanero.android.login.LoginActivityContainer;

public class AccountAuthenticatorHelper extends AbstractAccountAuthenticator {

    private final Context context;

    public AccountAuthenticatorHelper(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Adding an account means logging in: the system gets the intent of the login screen, which
     * adds the account once the log-in succeeds.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    /**
     * The access token the session stored for the account; without one the login screen is
     * returned, as for a new account.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        String authToken = AccountManager.get(context).getUserData(account, "com.quanero.android.auth_token");
        if (TextUtils.isEmpty(authToken)) {
            return addAccount(response, account.type, authTokenType, null, options);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
