/*
 * Hosts the settings list for the account area and sends each item either into a detail pane
 * beside the list or into a separate screen. The adapter calls back into the open… methods. Each
 * one checks twoPane, which setupView sets once from whether the layout has a detail container. It
 * then either places a child fragment in that container or starts a login or static-page activity.
 * The selected row is kept in selectedPosition and in the saved-state bundle, so a rebuilt adapter
 * reselects the same row. The adapter's own login flag is compared with the session in utils to
 * decide whether the list must be rebuilt.
 */
package com.quanero.android.myviafree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.facebook.login.LoginManager;
import com.facebook.messenger.MessengerUtils;
import com.quanero.android.common.BaseFragment;
import com.quanero.android.common.ConfirmDialog;
import com.quanero.android.common.models.User;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.login.LoginActivityContainer;
import com.quanero.android.login.LoginPageFragment;
import com.quanero.android.login.changevitalsetting.ChangeVitalSettingFragment;

import se.quanero.android.R;

public class MyQuaneroFragment extends BaseFragment implements ConfirmDialog, SettingsAdapter.SettingsListener {
    public static final String TAG = MyQuaneroFragment.class.getSimpleName();

    @BindView(R.id.myviafree_recyclerview)
    protected RecyclerView mRecyclerView;

    private SettingsAdapter adapter;

    /**
     * Bundle key for the adapter's selected index. setupView reads it and onSaveInstanceState
     * writes it.
     */
    private static final String SAVED_INSTANCE_SELECTED_POSITION =
            "SAVED_INSTANCE_SELECTED_POSITION";
    /**
     * True when the inflated layout contains the detail container, meaning list and detail are
     * shown side by side. Every open method branches on it.
     */
    private boolean twoPane;

    /**
     * Row to select when the adapter is built. It starts at 0, is restored from saved state, and
     * is copied from the old adapter just before that adapter is replaced.
     */
    private int selectedPosition = 0;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Child fragments of this type get this fragment as their listener, so their two buttons
        // reach onLoginClicked and onCreateAccountClicked.
        if (fragment instanceof LoginSignupFragment) {
            ((LoginSignupFragment) fragment).setListener(this);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_quanero;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    protected void setupView(View view, Bundle savedInstanceState) {
        // The layout mode must be known before setUpAdapter runs, because the adapter is built
        // with the twoPane value.
        if (view.findViewById(R.id.item_detail_container) != null) {
            twoPane = true;
        }

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt(SAVED_INSTANCE_SELECTED_POSITION);
        }
        // On a first start forceSelect is true, so in two-pane mode the selected row's detail
        // opens at once. After recreation the child already in the container is kept, unless the
        // stale-login case in setUpAdapter applies.
        setUpAdapter(savedInstanceState == null);
    }

    private void setUpAdapter(boolean forceSelect) {
        // Carries the current selection over a rebuild, so a selected row 3 stays at 3. On the
        // first call adapter is null, and the restored or default value is used.
        if (adapter != null) selectedPosition = adapter.getSelectedIndex();
        adapter = new SettingsAdapter(getContext(), twoPane, this);
        mRecyclerView.setAdapter(adapter);
        if (twoPane) {
            adapter.selectIndex(selectedPosition);

            // A login/sign-up child left in the detail pane after the user has logged in is stale.
            // The selected item is triggered again to replace it.
            boolean needToLoadLoginFragment = utils.isLoggedIn() &&
                    getChildFragmentManager().findFragmentById(R.id.item_detail_container) instanceof LoginSignupFragment;

            if (forceSelect || needToLoadLoginFragment) adapter.triggerSelectedItem();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written if no adapter was built. setupView then gets 0, the default of getInt
        // for a missing key.
        if (adapter != null) outState.putInt(SAVED_INSTANCE_SELECTED_POSITION, adapter.getSelectedIndex());
    }

    /**
     * Called when a user logs in or out to properly update layout.
     */
    public void onUserSessionChanged() {
        Logger.debug(TAG, "userSessionChanged() called");
        // A rebuild is needed when the adapter's login flag and the session disagree. For example,
        // an adapter built while logged out (false) with utils now reporting true. Otherwise only
        // row 0 is rebound.
        boolean recreate = adapter != null && (adapter.isLoggedIn() && !utils.isLoggedIn() || !adapter.isLoggedIn() && utils.isLoggedIn());

        if (getActivity() != null && adapter != null) {
            if (recreate) {
                // Resetting the old adapter to row 0 matters because setUpAdapter copies the old
                // adapter's index into selectedPosition. Without this, the previous row would be
                // reselected in a list whose items have changed.
                selectedPosition = 0;
                adapter.setSelectedIndex(selectedPosition);
                setUpAdapter(true);
            } else {
                adapter.notifyItemChanged(0);
            }
        }
    }

    @Override
    public boolean isLoggedIn() {
        return utils.isLoggedIn();
    }

    @Override
    public User getUser() {
        // Returns null instead of a user object while logged out.
        return utils.isLoggedIn() ? utils.getUser() : null;
    }

    @Override
    public void onLoggedInClicked() {
        // This runs only in two-pane mode. In single-pane mode the click has no effect here.
        if (twoPane) {
            LoginLandingFragment loginFragment = new LoginLandingFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, loginFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void openUserDetails() {
        if (twoPane) {
            Fragment fragment = new LoginPageFragment();
            Bundle args = new Bundle();
            // The arguments tell the login page to open in its update-user-settings state.
            args.putSerializable("extra.start_state", LoginPageFragment.PageState.UPDATE_USER_SETTINGS);
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            LoginActivityContainer.startUpdateUserSettings(getActivity());
        }
    }

    @Override
    public void openChangePassword() {
        // The click is tracked before the layout branch, so both layouts report it.
        gaTracker.trackAuthenticationClick("settings page logged in", "change password");
        if (twoPane) {
            ChangeVitalSettingFragment changePasswordFragment = ChangeVitalSettingFragment.newUpdatePasswordInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, changePasswordFragment)
                    .commitAllowingStateLoss();
        } else {
            LoginActivityContainer.startChangePassword(getActivity(), null);
        }
    }

    @Override
    public void openChangeEmail() {
        gaTracker.trackAuthenticationClick("settings page logged in", "change email");
        if (twoPane) {
            ChangeVitalSettingFragment changeEmailFragment = ChangeVitalSettingFragment.newChangeEmailInstance();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, changeEmailFragment)
                    .commitAllowingStateLoss();
        } else {
            LoginActivityContainer.startChangeEmail(getActivity());
        }
    }

    @Override
    public void openLogin() {
        if (twoPane) {
            LoginSignupFragment loginSignupFragment = new LoginSignupFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, loginSignupFragment)
                    .commitAllowingStateLoss();
        } else {
            LoginActivityContainer.start(getActivity());
        }
    }

    @Override
    public void openCustomerSupport() {
        // Market check, resolved to a constant in this build
        if ("se".equals("se")) {
            // Restricting the intent to the Messenger package opens the conversation in that app.
            // If the app is missing, its store page is opened instead.
            if (MessengerUtils.hasMessengerInstalled(getContext())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.messenger.com/t/MESSENGER_PAGE_ID"));
                intent.setPackage("com.facebook.orca");
                startActivity(intent);
            } else {
                MessengerUtils.openMessengerInPlayStore(getContext());
            }
        }
    }

    @Override
    public void openUsabilityRecruitment() {
        // Market check, resolved to a constant in this build
        if ("se".equals("se")) {
            // The tracking label records whether the user was logged in when opening the form.
            gaTracker.trackSignupUserTest(utils.isLoggedIn() ? "settings page logged in" : "settings page logged out");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform"));
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning to this screen counts as a new screen view with the
        // current login state.
        gaTracker.trackScreenView(utils.isLoggedIn() ? "my quanero logged in" : "my quanero not logged in");
    }

    @Override
    public void logout() {
        // Nothing is cleared until the user confirms. Cancelling or pressing back only dismisses
        // the dialog.
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.myviafree_logout_confirmation))
                .setCancelable(true)
                .setPositiveButton(R.string.common_button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gaTracker.trackAuthenticationClick("settings page logged in", "logout");

                        // The server session is ended with the refresh token, read before
                        // utils.logout removes it. The Facebook login is then dropped as well.
                        userService.clearSession(utils.getRefreshToken());
                        utils.logout(getActivity());
                        LoginManager.getInstance().logOut();
                        // The list is rebuilt for the new state, and row 0 is selected and
                        // triggered so the detail pane shows its content again.
                        adapter.buildItems();
                        adapter.selectIndex(0);
                        adapter.triggerSelectedItem();
                    }
                })
                .setNegativeButton(R.string.common_button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug(TAG, "Clicked no");
                    }
                })
                .create()
                .show();
    }

    @Override
    public void openStaticPage(String pageTitle, String bodyHtml) {
        if (twoPane) {
            // true asks for the bottom margin in the embedded pane. The standalone activity passes
            // false.
            StaticPageFragment fragment = StaticPageFragment.newInstance(bodyHtml, true);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commitAllowingStateLoss();
        } else {
            startActivity(StaticPageActivity.createIntent(getContext(), pageTitle, bodyHtml));
        }
    }

    @Override
    public void runAfterCheck(ConfirmDialog.OnConfirmListener listener) {
        confirmOrForward(listener);
    }

    @Override
    public AnalyticsTracker getAnalytics() {
        return gaTracker;
    }

    /**
     * Shares one path with runAfterCheck. Both hand the listener to confirmOrForward.
     */
    @Override
    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmOrForward(listener);
    }

    private void confirmOrForward(OnConfirmListener listener) {
        // The child in the detail container decides when to confirm if it handles confirmations
        // itself. Otherwise the listener runs at once, for example with an empty container (null
        // fails instanceof) or a static page shown.
        Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.item_detail_container);
        if (childFragment instanceof ConfirmDialog) {
            ((ConfirmDialog) childFragment).setOnConfirmListener(listener);
        } else {
            listener.onConfirm();
        }
    }

    @Override
    public void onLoginClicked() {
        gaTracker.trackAuthenticationClick("settings page logged out", "login");
        // This always starts the full login activity, even in two-pane mode.
        LoginActivityContainer.start(getActivity());
    }

    @Override
    public void onCreateAccountClicked() {
        gaTracker.trackAuthenticationClick("settings page logged out", "create account");
        LoginActivityContainer.startCheckIfUserExists(getActivity());
    }
}
