/*
 * Hosts the login flow as a single activity that holds one LoginPageFragment and decides which
 * page it opens on. onCreate picks the start PageState from saved state, then from the launching
 * intent, then a default, and showPage builds the fragment and forwards any page-specific extras
 * to it. onAttachFragment keeps a reference to that fragment, which the toolbar and back handling
 * later use. The static start methods are the entry points, and each one writes the
 * "extra.start_state" key that onCreate reads.
 */
package com.quanero.android.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quanero.android.common.BaseActivity;
import com.quanero.android.common.ConfirmDialog;
import com.quanero.android.login.model.UserLoginResponse;

import se.quanero.android.R;

public class LoginActivityContainer extends BaseActivity {

    private static final String TAG = "LoginActivityContainer";
    /**
     * Read back from saved state in onCreate and written again in onSaveInstanceState; persistUser
     * does nothing while this is null.
     */
    private UserLoginResponse userResponse;
    /**
     * Set only by onAttachFragment; the toolbar listener and onBackPressed call into it.
     */
    private LoginPageFragment loginFragment;
    private LoginPageFragment.PageState pageState;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, and the intent wins over the default. A relaunch after
        // process death keeps the last page even if the intent asked for CHANGE_USER_EMAIL, and a
        // bare start(context) opens CHOOSE_LOGIN_METHOD.
        if (savedInstanceState != null) {
            userResponse = savedInstanceState.getParcelable("bundle.user_response");
            pageState = (LoginPageFragment.PageState) savedInstanceState.getSerializable("bundle.page_state");
        } else if (getIntent() != null && getIntent().hasExtra("extra.start_state")) {
            pageState = (LoginPageFragment.PageState) getIntent().getSerializableExtra("extra.start_state");
        } else {
            pageState = LoginPageFragment.PageState.CHOOSE_LOGIN_METHOD;
        }

        setupToolbar();
        showPage(pageState);
    }

    /**
     * A fragment already present under LoginPageFragment.TAG is reused as it is and gets no new
     * arguments; only a freshly created one receives the start state and extras.
     */
    private void showPage(LoginPageFragment.PageState startPageState) {
        Fragment loginPageFragment = getSupportFragmentManager().findFragmentByTag(LoginPageFragment.TAG);

        if (loginPageFragment == null) {
            loginPageFragment = new LoginPageFragment();
            Bundle loginPageFragmentArgs = new Bundle();
            loginPageFragmentArgs.putSerializable("extra.start_state", startPageState);

            // Each intent extra is passed on only for the page that uses it: the token only for
            // CHANGE_USER_PASSWORD, and the video bundle only for VIDEO_AUTH_REQUIRED.
            if (startPageState == LoginPageFragment.PageState.CHANGE_USER_PASSWORD && getIntent().hasExtra("extra.change_password_token")) {
                loginPageFragmentArgs.putString("extra.change_password_token", getIntent().getStringExtra("extra.change_password_token"));
            } else if (startPageState == LoginPageFragment.PageState.VIDEO_AUTH_REQUIRED && getIntent().hasExtra("BUNDLE_VIDEO")) {
                loginPageFragmentArgs.putBundle("BUNDLE_VIDEO", getIntent().getBundleExtra("BUNDLE_VIDEO"));
            }

            loginPageFragment.setArguments(loginPageFragmentArgs);
        }
        // The fragment, reused or new, replaces the R.id.login_page_content container under the
        // same tag the lookup above uses.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_page_content, loginPageFragment, LoginPageFragment.TAG)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // These keys must match the ones read in onCreate, or the page and user are lost on
        // recreation.
        outstate.putParcelable("bundle.user_response", userResponse);
        outstate.putSerializable("bundle.page_state", pageState);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only a LoginPageFragment is remembered; other attached fragments leave the reference
        // unchanged.
        if (fragment instanceof LoginPageFragment) {
            loginFragment = (LoginPageFragment) fragment;
        }
    }

    private void setupToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A navigation click only registers a confirm listener on the fragment. The user is
        // persisted and the activity navigates up only when that listener's onConfirm runs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginFragment.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        persistUser();
                        onNavigateUp();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The user is persisted before either branch, so an inner page step and leaving both store
        // the user.
        persistUser();
        // With more than one child page on the back stack, return to the previous page instead of leaving.
        if (loginFragment != null && loginFragment.getView() != null && loginFragment.getChildFragmentManager().getBackStackEntryCount() > 1) {
            // The entry one below the top is read; with 3 child entries the index is 1, and
            // Math.max keeps it at 0 or above.
            int backStackIndex = Math.max(loginFragment.getChildFragmentManager().getBackStackEntryCount() - 2, 0);
            // The entry's name is turned into a PageState with valueOf, so it must equal a
            // PageState constant name or valueOf throws IllegalArgumentException.
            loginFragment.setPageState(LoginPageFragment.PageState.valueOf(loginFragment.getChildFragmentManager().getBackStackEntryAt(backStackIndex).getName()));
            loginFragment.getChildFragmentManager().popBackStack();
        } else {
            // With one child page or none, leaving is deferred: the real back press runs only from
            // the confirm listener's onConfirm.
            loginFragment.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    LoginActivityContainer.super.onBackPressed();
                }
            });
        }
    }

    private void persistUser() {
        // The store happens only when a user response exists and the session reports it is not yet
        // persisted, so repeated back presses do not store again.
        if (userResponse != null && !helper.isLoggedIn()) {
            helper.saveLogin(userResponse);
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivityContainer.class));
    }

    /**
     * Each starter differs only in the "extra.start_state" value, which onCreate uses when there
     * is no saved state.
     */
    public static void startCheckIfUserExists(Context context) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        intent.putExtra("extra.start_state", LoginPageFragment.PageState.CHECK_IF_USER_EXISTS_METHOD);
        context.startActivity(intent);
    }

    public static void startUpdateUserSettings(Context context) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        intent.putExtra("extra.start_state", LoginPageFragment.PageState.UPDATE_USER_SETTINGS);
        context.startActivity(intent);
    }

    public static void startChangePassword(Context context, String resetPasswordToken) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        // The token is forwarded to the fragment by showPage only because the start state is
        // CHANGE_USER_PASSWORD.
        intent.putExtra("extra.change_password_token", resetPasswordToken);
        intent.putExtra("extra.start_state", LoginPageFragment.PageState.CHANGE_USER_PASSWORD);
        context.startActivity(intent);
    }

    public static void startChangeEmail(Context context) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        intent.putExtra("extra.start_state", LoginPageFragment.PageState.CHANGE_USER_EMAIL);
        context.startActivity(intent);
    }

    /**
     * Starts the login flow for a video that requires authentication.
     * The result is delivered to the calling activity with request code 2754.
     */
    public static void startVideoAuth(Activity context, Bundle bundle) {
        Intent intent = new Intent(context, LoginActivityContainer.class);
        // The bundle reaches the fragment under the same "BUNDLE_VIDEO" key, and only with the
        // VIDEO_AUTH_REQUIRED start state.
        intent.putExtra("BUNDLE_VIDEO", bundle);
        intent.putExtra("extra.start_state", LoginPageFragment.PageState.VIDEO_AUTH_REQUIRED);
        context.startActivityForResult(intent, 2754);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected String getTrackingName() {
        // Returns no tracking name for this screen.
        return null;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.jumbo_dark_tone;
    }

    @Override
    protected boolean useImmersiveStatus() {
        return false;
    }
}
