/*
 * Builds and shows a settings list in a RecyclerView, along with the actions its rows trigger.
 * buildItems fills items from the listener's login state and user, the static pages held by
 * BaseApplication and a few fixed rows, then refreshes the view. getItemViewType returns each
 * row's ItemType ordinal; onCreateViewHolder maps it back to a layout, and onBindViewHolder fills
 * the holder and attaches click handlers. Clicks pass through the small handlers into
 * dispatchAction, which calls a SettingsListener method or changes application state.
 * selectedIndex is shared between the click handlers and binding, and on tablets it decides which
 * row is highlighted.
 */
package com.quanero.android.myviafree;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quanero.android.BaseApplication;
import com.quanero.android.SplashActivity;
import com.quanero.android.common.ConfirmDialog;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.models.ApiEnvironment;
import com.quanero.android.common.models.User;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.Logger;

import java.util.ArrayList;
import java.util.List;

import se.quanero.android.R;

/**
 * Holders are typed as plain RecyclerView.ViewHolder, so every cast in onBindViewHolder depends on
 * onCreateViewHolder having built the matching class for the same ItemType.
 */
public class SettingsAdapter extends RecyclerView.Adapter {

    private static final String logTag = SettingsAdapter.class.getSimpleName();

    /**
     * Rebuilt in place by buildItems. An index in this list is the adapter position, and the
     * item's type is the view type.
     */
    private List<SettingsItem> items = new ArrayList<>();
    /**
     * Read once, when the adapter is constructed. Later calls to buildItems reuse this same
     * reference, and a null value simply adds no page rows.
     */
    private List<StaticPagesResponse.StaticPage> staticPages = BaseApplication.getAvailableItems();
    private final SettingsListener listener;
    /**
     * Holds the application context, so the adapter keeps no reference to the hosting activity.
     */
    private final Context context;
    /**
     * The same object as context, cast to BaseApplication. The cast throws if the application is
     * of another class.
     */
    private final BaseApplication app;
    /**
     * Chooses which login row is used and which background rules apply in onBindViewHolder.
     */
    private boolean isTablet;
    /**
     * Starts at 0. Binding only shows it as a highlight on tablets and for positions above 0.
     */
    private int selectedIndex = 0;
    /**
     * Kept so that restartApp can cancel a toast that is still showing before it shows a new one.
     */
    private Toast toast;

    /**
     * buildItems runs inside the constructor, so the listener must already answer isLoggedIn and
     * getUser when it is passed in.
     */
    public SettingsAdapter(Context context, boolean isTablet, SettingsListener listener) {
        this.context = context.getApplicationContext();
        this.app = (BaseApplication) context.getApplicationContext();
        this.listener = listener;
        this.isTablet = isTablet;
        buildItems();
    }

    /**
     * Reads the type of the first row, so the result reflects the state at the last buildItems
     * call, not the listener's current state. The list is never empty, because buildItems always
     * adds the license and version rows.
     */
    public boolean isLoggedIn() {
        return getItemViewType(0) == ItemType.LOGGED_IN.ordinal();
    }

    /**
     * Example: a logged-in user with password login and two internal static pages gives 11 rows:
     * LOGGED_IN, USER_DETAILS, CHANGE_PASSWORD, CHANGE_EMAIL, LOGOUT, CUSTOMER_SUPPORT,
     * USABILITY_RECRUITMENT, the two pages, the license and VERSION. A logged-out phone with no
     * pages gives 5 rows.
     */
    public void buildItems() {
        // Clearing first lets buildItems be called again without duplicating rows.
        items.clear();

        if (listener.isLoggedIn()) {
            items.add(new SettingsItem(ItemType.LOGGED_IN));
            items.add(new SettingsItem(ItemType.USER_DETAILS, context.getString(R.string.user_details_title)));
            // getUser is dereferenced without a null check, so it must return a user whenever
            // isLoggedIn is true.
            if (listener.getUser().hasPasswordLogin()) {
                items.add(new SettingsItem(ItemType.CHANGE_PASSWORD, context.getString(R.string.myviafree_change_password)));
                items.add(new SettingsItem(ItemType.CHANGE_EMAIL, context.getString(R.string.change_email_title)));
            }
        } else {
            if (isTablet) {
                items.add(new SettingsItem(ItemType.LOGIN_SIGNUP_TABLET));
            } else {
                items.add(new SettingsItem(ItemType.LOGIN_SIGNUP_PHONE));
            }
        }
        SettingsItem notification = new SettingsItem(ItemType.NOTIFICATIONS, context.getString(R.string.myviafree_notifications));
        notification.setSwitchable(true);
        if (listener.isLoggedIn()) {
            items.add(new SettingsItem(ItemType.LOGOUT, context.getString(R.string.myviafree_logout)));
        }
        // Both literals are equal, so this branch always runs and both rows are always added.
        if ("se".equals("se")) {
            items.add(new SettingsItem(ItemType.CUSTOMER_SUPPORT, context.getString(R.string.myviafree_customer_service_on_messenger)));
            items.add(new SettingsItem(ItemType.USABILITY_RECRUITMENT, context.getString(R.string.myviafree_usability_recruitment)));
        }
        if(staticPages!=null) {
            for (StaticPagesResponse.StaticPage p : staticPages) {
                // External pages are left out. For an internal page, its body is stored in bodyHtml and
                // later passed to openStaticPage as that argument.
                if (!p.isExternal()) {
                    SettingsItem item = new SettingsItem(ItemType.STATIC_PAGE, p.getTitle());
                    item.setBodyHtml(p.getBody());
                    items.add(item);
                }
            }
        }
        // The license row reuses STATIC_PAGE, so a click on it opens a static page with the
        // license text as its bodyHtml argument.
        SettingsItem licenseItem = new SettingsItem(ItemType.STATIC_PAGE, context.getString(R.string.settings_licenses_title));
        licenseItem.setBodyHtml(context.getString(R.string.license_text));
        items.add(licenseItem);
        // The version row is always the last row.
        items.add(new SettingsItem(ItemType.VERSION));
        // A full refresh is used because the list length can change between builds.
        notifyDataSetChanged();
    }

    /**
     * Runs the action of the highlighted row without a click. It calls dispatchAction directly, so
     * it skips the runAfterCheck step and the analytics call that a normal click goes through. A
     * STATIC_PAGE row ends in dispatchAction's logging default. selectedIndex must be inside the
     * current list.
     */
    void triggerSelectedItem() {
        SettingsItem item = items.get(selectedIndex);
        Logger.debugFormat(logTag, "Trigger listener for %s with type %s", item.title, item.type.name());
        dispatchAction(item.type);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the ordinal returned by getItemViewType, so indexing values() recovers the
        // ItemType.
        ItemType type = ItemType.values()[viewType];

        switch (type) {
            case LOGIN_SIGNUP_PHONE:
                holder = createLoginSignupViewHolder(parent);
                break;
            case LOGIN_SIGNUP_TABLET:
                // The tablet login row reuses the logged-in layout. onBindViewHolder replaces its
                // text and hides its icon.
                holder = createLoggedInViewHolder(parent);
                break;
            case LOGGED_IN:
                holder = createLoggedInViewHolder(parent);
                break;
            case LOGOUT:
            case NOTIFICATIONS:
            case CUSTOMER_SUPPORT:
            case USABILITY_RECRUITMENT:
            case USER_DETAILS:
            case CHANGE_PASSWORD:
            case CHANGE_EMAIL:
            case DEBUG_VIDEO:
            case SKIP_ADS:
            case FPS_MEASUREMENT:
            case PUSH_TOKEN:
            case STATIC_PAGE:
                holder = createSettingViewHolder(parent);
                break;
            case VERSION:
                // The version row uses the static page layout only for its single title view.
                holder = createStaticPageViewHolder(parent);
                break;
            case DIVIDER:
                holder = createDividerViewHolder(parent);
                break;
            case API_ENVIRONMENT:
                holder = createSelectorViewHolder(parent);
                break;
        }
        // Every ItemType has a case above, so holder is never null here.
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        SettingsItem item = items.get(position);

        // Position 0 gets the off-white background only on a logged-out phone, and otherwise keeps
        // its current background. Rows above 0 use white on phones. On tablets they are
        // transparent, except the selected row. Example: on a tablet with selectedIndex 3, row 3
        // gets selectable_bg and rows 1, 2 and 4 onward are transparent.
        if (position == 0 && !isTablet && !listener.isLoggedIn()) {
            rawHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.offwhite));
        } else if (position > 0) {
            if (isTablet) {
                if (selectedIndex == position) {
                    rawHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.selectable_bg));
                } else {
                    rawHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                rawHolder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        switch (item.type) {
            case LOGIN_SIGNUP_PHONE:
                LoginSignupViewHolder loginSignupViewHolder = (LoginSignupViewHolder) rawHolder;
                // Click listeners are set again on every bind because holders are recycled between
                // positions.
                loginSignupViewHolder.loginButton.setOnClickListener(v -> onLoginClicked(v));
                loginSignupViewHolder.createAccountButton.setOnClickListener(v -> onCreateAccountClicked(v));
                break;
            case LOGIN_SIGNUP_TABLET:
                LoggedInViewHolder tabletViewHolder = (LoggedInViewHolder) rawHolder;
                TextView title = (TextView) tabletViewHolder.itemView.findViewById(R.id.my_quanero_name_text);
                title.setText(R.string.myviafree_signup_login_text);
                View icon = tabletViewHolder.itemView.findViewById(R.id.my_quanero_name_icon);
                icon.setVisibility(View.GONE);
                // The lambda captures position at bind time, and that value becomes the new
                // selectedIndex.
                tabletViewHolder.itemView.setOnClickListener(v -> onTabletLoginClicked(position, v));
                break;
            case LOGGED_IN:
                LoggedInViewHolder loggedInViewHolder = (LoggedInViewHolder) rawHolder;
                icon = loggedInViewHolder.itemView.findViewById(R.id.my_quanero_name_icon);
                icon.setVisibility(View.VISIBLE);
                title = (TextView) loggedInViewHolder.itemView.findViewById(R.id.my_quanero_name_text);
                // Shows an empty name when no user is available.
                title.setText(listener.getUser() != null ? listener.getUser().getGivenName() : "");
                loggedInViewHolder.itemView.setOnClickListener(v -> onLoggedInStatusClicked(position, item, v));
                break;
            case LOGOUT:
            case NOTIFICATIONS:
            case CUSTOMER_SUPPORT:
            case USABILITY_RECRUITMENT:
            case USER_DETAILS:
            case CHANGE_PASSWORD:
            case CHANGE_EMAIL:
            case DEBUG_VIDEO:
            case SKIP_ADS:
            case FPS_MEASUREMENT:
            case PUSH_TOKEN:
            case STATIC_PAGE:
                SettingViewHolder settingViewHolder = (SettingViewHolder) rawHolder;
                settingViewHolder.title.setText(item.title);
                settingViewHolder.summary.setText(item.subtitle);
                settingViewHolder.summary.setVisibility(item.subtitle != null ? View.VISIBLE : View.GONE);
                // The switch state comes from whether the application's FCM push token is
                // non-empty, not from a stored preference. The row's own click listener is
                // cleared, so only the switch reacts.
                if (item.switchable) {
                    settingViewHolder.toggle.setVisibility(View.VISIBLE);
                    settingViewHolder.toggle.setChecked(!TextUtils.isEmpty(app.getFcmPushToken()));
                    settingViewHolder.itemView.setOnClickListener(null);
                    settingViewHolder.toggle.setOnCheckedChangeListener((v, c) -> onSwitchToggled(item, v, c));
                } else {
                    settingViewHolder.toggle.setVisibility(View.GONE);
                    // Rows without a switch respond to a click anywhere on the row.
                    settingViewHolder.itemView.setOnClickListener(v -> onSettingClicked(item, position, v));
                }
                break;
            case VERSION:
                StaticPageViewHolder staticPageViewHolder = (StaticPageViewHolder) rawHolder;
                // Combines the localized label with fixed version text and the upper-cased country
                // code.
                String version = context.getString(R.string.settings_version_label) + " 4.4.2 - " + "se".toUpperCase() + " (Build 137)";
                staticPageViewHolder.title.setText(version);
                staticPageViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.manatee));
                break;
            case API_ENVIRONMENT:
                SelectorViewHolder selectorViewHolder = (SelectorViewHolder) rawHolder;
                selectorViewHolder.title.setText(item.title);
                ((ArrayAdapter) selectorViewHolder.spinner.getAdapter()).clear();
                ((ArrayAdapter) selectorViewHolder.spinner.getAdapter()).addAll(ApiEnvironment.values());
                selectorViewHolder.spinner.setSelection(BaseApplication.getInstance().getApiEnvironment().ordinal());
                selectorViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // A new listener object is created on each bind, so this flag resets every
                    // time the row is bound.
                    private boolean initialSelectionSkipped = false;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The first callback comes from the initial selection, not from the user
                        if (!initialSelectionSkipped) {
                            initialSelectionSkipped = true;
                            return;
                        }
                        // The spinner position is mapped back to the ApiEnvironment shown at that
                        // position.
                        ApiEnvironment apiEnvironment = (ApiEnvironment) ((ArrayAdapter) selectorViewHolder.spinner.getAdapter()).getItem(position);
                        BaseApplication.getInstance().setApiEnvironment(apiEnvironment);
                        // The new environment is applied by restarting the process from
                        // SplashActivity.
                        restartApp();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                break;
        }
    }

    private void onLoginClicked(View view) {
        listener.onLoginClicked();
    }

    private void onCreateAccountClicked(View view) {
        listener.onCreateAccountClicked();
    }

    /**
     * Opens login and also moves the tablet highlight to this row.
     */
    private void onTabletLoginClicked(int position, View view) {
        listener.openLogin();
        selectIndex(position);
    }

    /**
     * The highlight moves first, then LOGGED_IN is dispatched to onLoggedInClicked. No
     * runAfterCheck step happens here.
     */
    private void onLoggedInStatusClicked(int position, SettingsItem item, View view) {
        selectIndex(position);
        dispatchAction(item.type);
    }

    private void onSwitchToggled(SettingsItem item, CompoundButton switchButton, boolean checked) {
        onItemToggled(item.type, checked);
    }

    private void onSettingClicked(SettingsItem item, int position, View view) {
        // Rows that trigger an action instead of opening a detail screen leave the highlight where
        // it is.
        if (item.type != ItemType.LOGOUT && item.type != ItemType.CUSTOMER_SUPPORT && item.type != ItemType.USABILITY_RECRUITMENT && item.type != ItemType.API_ENVIRONMENT && item.type != ItemType.FPS_MEASUREMENT && item.type != ItemType.PUSH_TOKEN && item.type != ItemType.DEBUG_VIDEO && item.type != ItemType.SKIP_ADS) {
            selectIndex(position);
        }

        // Static pages open directly. Every other row hands onSettingActionSelected to
        // runAfterCheck as a confirm callback, so its action runs only if the listener invokes
        // that callback.
        if (item.type == ItemType.STATIC_PAGE) {
            listener.openStaticPage(item.title, item.bodyHtml);
        } else {
            listener.runAfterCheck(() -> onSettingActionSelected(item));
        }
    }

    private void onSettingActionSelected(SettingsItem item) {
        if (item.type == ItemType.USER_DETAILS) {
            // Only the user-details row sends an analytics event before its action runs.
            listener.getAnalytics().trackAuthenticationClick("settings page logged in", "my profile");
        }
        dispatchAction(item.type);
    }

    /**
     * The single mapping from row type to action, shared by clicks, the logged-in row and
     * triggerSelectedItem. Types without a case, such as STATIC_PAGE, NOTIFICATIONS and VERSION,
     * reach the logging default.
     */
    private void dispatchAction(ItemType type) {
        switch (type) {
            case LOGIN_SIGNUP_TABLET:
                listener.openLogin();
                break;
            case LOGGED_IN:
                listener.onLoggedInClicked();
                break;
            case LOGOUT:
                listener.logout();
                break;
            case USER_DETAILS:
                listener.openUserDetails();
                break;
            case CHANGE_PASSWORD:
                listener.openChangePassword();
                break;
            case CHANGE_EMAIL:
                listener.openChangeEmail();
                break;
            case CUSTOMER_SUPPORT:
                listener.openCustomerSupport();
                break;
            case USABILITY_RECRUITMENT:
                listener.openUsabilityRecruitment();
                break;
            case FPS_MEASUREMENT:
                app.onBackgroundRefresh();
                buildItems();
            case PUSH_TOKEN:
                // Copies the application's FCM push token to the clipboard as labelled plain text,
                // then confirms with a short toast.
                ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Push token", app.getFcmPushToken());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(app, "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                break;
            // Both debug cases change a video player flag on the application, then rebuild the
            // list so every row is bound again.
            case DEBUG_VIDEO:
                app.setVideoPlayerDebugEnabled(!app.isDebugBuild());
                buildItems();
                break;
            case SKIP_ADS:
                app.setVideoPlayerSkipAds(!app.isPreviewBuild());
                buildItems();
                break;
            default:
                Logger.errorFormat(logTag, "Click not implemented for item type: " + type.name());
                break;
        }
    }

    private void onItemToggled(ItemType type, boolean value) {
        switch (type) {
            case NOTIFICATIONS:
                Logger.errorFormat(logTag, "Click not implemented for item type: " + type.name());
                break;
            default:
                break;
        }
    }

    /**
     * A new PendingIntent for SplashActivity, with a fixed request code and FLAG_CANCEL_CURRENT,
     * replaces any earlier pending restart. The RTC alarm fires 200 ms from now and the process is
     * killed after 100 ms, so AlarmManager starts SplashActivity in a fresh process. The Handler
     * uses the calling thread's looper, here the spinner callback's thread.
     */
    private void restartApp() {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(app, "Restart app in order to apply changes", Toast.LENGTH_SHORT);
        toast.show();

        Context appContext = context.getApplicationContext();
        Intent restartIntent = new Intent(appContext, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, SplashActivity.class.hashCode(), restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) (appContext.getSystemService(Context.ALARM_SERVICE));
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
        new Handler().postDelayed(() -> killProcess(), 100);
    }

    /**
     * Ends this process immediately, so any in-memory state not already saved by then is lost.
     */
    private static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder depends on this ordinal to pick the matching layout and holder class.
        return items.get(position).type.ordinal();
    }

    /**
     * Each factory inflates with attachToRoot false, so the RecyclerView attaches the view itself
     * while the parent still supplies its layout params.
     */
    private LoginSignupViewHolder createLoginSignupViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.fragment_login_signup, parent, false);
        LoginSignupViewHolder holder = new LoginSignupViewHolder(root);
        return holder;
    }

    private LoggedInViewHolder createLoggedInViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.myviafree_item_logged_in_status, parent, false);
        LoggedInViewHolder holder = new LoggedInViewHolder(root);
        return holder;
    }

    private SettingViewHolder createSettingViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.myviafree_item_setting, parent, false);
        SettingViewHolder holder = new SettingViewHolder(root);
        return holder;
    }

    private SelectorViewHolder createSelectorViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.myviafee_multi_selector_setting, parent, false);
        SelectorViewHolder holder = new SelectorViewHolder(root);
        return holder;
    }

    private StaticPageViewHolder createStaticPageViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.myviafree_item_static_page, parent, false);
        StaticPageViewHolder holder = new StaticPageViewHolder(root);
        return holder;
    }

    private DividerViewHolder createDividerViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View root = inflater.inflate(R.layout.myviafree_item_divider, parent, false);
        DividerViewHolder holder = new DividerViewHolder(root);
        return holder;
    }

    /**
     * Changes the index without notifying the view, so the caller must refresh rows itself, for
     * example before the first layout.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Notifies both the old and the new position, so only those two rows are bound again to move
     * the highlight. When the index is unchanged, the same row is simply notified twice.
     */
    public void selectIndex(int index) {
        notifyItemChanged(selectedIndex);
        selectedIndex = index;
        notifyItemChanged(selectedIndex);
    }

    /**
     * Ordinals double as RecyclerView view types. Both the view-type and holder-creation sides use
     * ordinal(), so the declaration order only has to stay stable within one run.
     */
    enum ItemType {
        LOGIN_SIGNUP_PHONE,
        LOGIN_SIGNUP_TABLET,
        LOGGED_IN,
        USER_DETAILS,
        CHANGE_PASSWORD,
        CHANGE_EMAIL,
        NOTIFICATIONS,
        CUSTOMER_SUPPORT,
        USABILITY_RECRUITMENT,
        LOGOUT,
        STATIC_PAGE,
        VERSION,
        DIVIDER,
        API_ENVIRONMENT,
        FPS_MEASUREMENT,
        PUSH_TOKEN,
        DEBUG_VIDEO,
        SKIP_ADS,
    }

    /**
     * Supplies login state, the user and analytics, and performs every navigation and account
     * action the adapter triggers.
     */
    public interface SettingsListener extends LoginSignupFragment.LoginSignupListener {
        void openStaticPage(String title, String bodyHtml);

        /**
         * Receives a confirm callback and decides when, or whether, to run the row's action.
         */
        void runAfterCheck(ConfirmDialog.OnConfirmListener listener);

        boolean isLoggedIn();

        User getUser();

        void onLoggedInClicked();

        void openUserDetails();

        void openChangePassword();

        void openChangeEmail();

        void logout();

        void openLogin();

        void openCustomerSupport();

        void openUsabilityRecruitment();

        AnalyticsTracker getAnalytics();
    }

    /**
     * A row model. title stays null for rows built from a type alone, subtitle is never set here
     * so the summary stays hidden, and bodyHtml is only read for STATIC_PAGE rows.
     */
    private static class SettingsItem {
        private ItemType type;
        private String title;
        private String subtitle;
        private String bodyHtml;
        private boolean switchable;

        public SettingsItem(ItemType type) {
            this.type = type;
        }

        public SettingsItem(ItemType type, String title) {
            this.type = type;
            this.title = title;
        }

        public void setBodyHtml(String bodyHtml) {
            this.bodyHtml = bodyHtml;
        }

        public void setSwitchable(boolean switchable) {
            this.switchable = switchable;
        }
    }

    /**
     * Holds the two buttons of the phone login layout so binding can attach their click handlers.
     */
    private static class LoginSignupViewHolder extends RecyclerView.ViewHolder {

        private final View loginButton;
        private final View createAccountButton;

        public LoginSignupViewHolder(View itemView) {
            super(itemView);
            loginButton = itemView.findViewById(R.id.myviafree_item_login_button);
            createAccountButton = itemView.findViewById(R.id.myviafree_item_create_account_button);
        }
    }

    /**
     * Has no fields of its own. Binding looks up the name text and icon through itemView each
     * time.
     */
    private static class LoggedInViewHolder extends RecyclerView.ViewHolder {

        public LoggedInViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Used by every plain setting row. The switch stays hidden unless the item is switchable.
     */
    private static class SettingViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView summary;

        private final SwitchCompat toggle;

        public SettingViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.myviafree_item_settings_title);
            summary = (TextView) view.findViewById(R.id.myviafree_item_settings_summary);
            toggle = (SwitchCompat) view.findViewById(R.id.myviafree_item_settings_switch);
        }
    }

    /**
     * Pairs a title with a spinner for the API environment row.
     */
    private static class SelectorViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final Spinner spinner;

        public SelectorViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.myviafree_item_settings_title);
            spinner = (Spinner) view.findViewById(R.id.myviafree_item_settings_spinner);
            // The spinner's ArrayAdapter starts empty and is filled with ApiEnvironment values in
            // onBindViewHolder.
            ArrayAdapter adapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        }
    }

    /**
     * Used only for the version row, which shows a single title line.
     */
    private static class StaticPageViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        public StaticPageViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.myviafree_item_static_page_title);
        }
    }

    /**
     * Holds only the inflated divider view. Nothing is bound to it.
     */
    private static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View view) {
            super(view);
        }
    }
}
