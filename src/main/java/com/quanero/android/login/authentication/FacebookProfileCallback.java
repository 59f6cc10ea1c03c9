/*
 * Receives the Facebook Graph profile of a person whose Facebook login found no matching account,
 * and decides what the login screen is told. The JSON is read through Gson into a FacebookProfile.
 * If there is no email, or the email check fails, the profile becomes a new User via buildUser.
 * When the email belongs to an existing account, only that email is passed on.
 */
package com.quanero.android.login.authentication;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.Gson;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.models.User;
import com.quanero.android.login.LoginPageFragment;
import com.quanero.android.login.model.Birthday;
import com.quanero.android.login.model.FacebookProfile;
import com.quanero.android.login.model.Gender;
import com.quanero.android.login.model.PasswordPolicyResponse;

import org.json.JSONObject;

class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    /**
     * Used only to reach its restClient for the email check.
     */
    final LoginRepository repository;
    final LoginPageFragment.SocialLoginCallback callback;
    final AccessToken token;

    FacebookProfileCallback(LoginRepository repository, LoginPageFragment.SocialLoginCallback callback, AccessToken token) {
        this.repository = repository;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onCompleted(final JSONObject object, GraphResponse response) {
        final String email = new Gson().fromJson(object.toString(), FacebookProfile.class).getEmail();
        // Without an email there is nothing to check, so the person is treated as new straight
        // away.
        if (TextUtils.isEmpty(email)) {
            callback.onNewUserDetails(buildUser(object));
        } else {
            repository.restClient.checkEmailRegistered(email, new RestService.Callback<PasswordPolicyResponse>() {
                @Override
                public void onSuccess(PasswordPolicyResponse result) {
                    if (result.isAvailable()) {
                        //The user has a fb-account, and has an email-address but no quanero account
                        callback.onNewUserDetails(buildUser(object));
                    } else {
                        //The user has a fb-account, and has an email-address and a quanero account
                        callback.onUserAlreadyExists(email);
                    }
                }

                // A failed check falls back to the new-user path rather than reporting an error.
                @Override
                public void onError(Throwable throwable) {
                    callback.onNewUserDetails(buildUser(object));
                }
            });
        }
    }

    /**
     * Fills a User from the same JSON: it copies the names and email, sets birthday and gender
     * only when present, and adds the Facebook token string.
     */
    private User buildUser(JSONObject objectInfo)
    {
        final User user = new User();
        final FacebookProfile profile = new Gson().fromJson(objectInfo.toString(), FacebookProfile.class);

        user.setEmail(profile.getEmail());
        final Birthday birthday = parseBirthday(profile.getBirthday());
        if (birthday != null)
            user.setBirthdate(birthday);
        user.setGivenName(profile.getFirstName());
        user.setFamilyName(profile.getLastName());
        if (!TextUtils.isEmpty(profile.getGender())) {
            // Matches each Gender's value without regard to case. Any other non-empty text becomes
            // OTHER, and an empty gender leaves the field unset.
            user.setGender(profile.getGender().equalsIgnoreCase(Gender.MALE.getGenderValue()) ? Gender.MALE : profile.getGender().equalsIgnoreCase(Gender.FEMALE.getGenderValue()) ? Gender.FEMALE : Gender.OTHER);
        }
        user.setFbAccessToken(token.getToken());

        return user;
    }

    /**
     * Accepts MM/DD/YYYY or a bare year, and missing parts stay 0. For example, "05/17/1990" gives
     * 1990, 5, 17; "1990" gives 1990, 0, 0; and "05/17" has two parts and gives null. Each part
     * must be numeric, or Integer.parseInt throws NumberFormatException.
     */
    private Birthday parseBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) return null;

        int yyyy = 0;
        int mm = 0;
        int dd = 0;

        final String[] dateparts = birthday.split("/");

        switch (dateparts.length)
        {
            case 3:
                //date in the format MM/DD/YYYY
                yyyy = Integer.parseInt(dateparts[2]);
                mm = Integer.parseInt(dateparts[0]);
                dd = Integer.parseInt(dateparts[1]);
                break;
            case 1:
                //The date in the format YYYY
                yyyy = Integer.parseInt(dateparts[0]);
                break;
            default:
                return null;
        }

        return new Birthday(yyyy, mm, dd);
    }
}
