/*
 * Runs the launch screen: fixes orientation, waits for a Play services check, injects
 * dependencies, then fetches remote config. StartupChecker is then driven through its listener.
 * Each callback shows an update, terms or retry dialog, and every way out of those dialogs calls
 * checkStartup again, so the checker picks the next step. Once the app is up to date, stored login
 * tokens are checked and the user is forwarded to the phone or TV main activity with the caller's
 * extras and data. Callbacks check isFinishing so nothing touches an activity that is closing.
 */
package com.quanero.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quanero.android.common.custom_views.ClickableLinkMethod;
import com.quanero.android.common.data.rest.api.RestService;
import com.quanero.android.common.data.rest.api.UserService;
import com.quanero.android.common.data.rest.api2.ApiClient;
import com.quanero.android.common.data.rest.api2.IdentityException;
import com.quanero.android.common.data.rest.dto.AppConfig;
import com.quanero.android.common.data.rest.dto.StaticPagesResponse;
import com.quanero.android.common.session.LoginSession;
import com.quanero.android.common.statistics.ga.AnalyticsTracker;
import com.quanero.android.common.ui.DeviceUtils;
import com.quanero.android.common.ui.Logger;
import com.quanero.android.common.ui.RemoteConfigLoader;
import com.quanero.android.contentpage.ContentPageFragment;
import com.quanero.android.leanback.TVActivity;
import com.quanero.android.login.model.UserResponse;
import com.quanero.android.main.MainActivity;
import com.quanero.android.main.StartupChecker;
import com.quanero.android.myviafree.StaticPageActivity;
import com.quanero.android.technotifier.TechNotifierFragment;

import java.util.ArrayList;
import java.util.List;

import se.quanero.android.R;

public class SplashActivity extends AppCompatActivity {

    private static final String logTag = SplashActivity.class.getSimpleName();

    /**
     * Created in startStartupFlow. Dialog handlers call checkStartup on it, which is safe because
     * those dialogs only appear from its own callbacks.
     */
    private StartupChecker startupController;

    /**
     * These protected fields are filled by the component injection in initializeApp and are null
     * before it runs.
     */
    protected AnalyticsTracker analytics;
    protected UserService authService;
    protected RemoteConfigLoader remoteConfigLoader;
    protected LoginSession userSession;
    protected RestService apiClient;
    /**
     * Kept so that showing a dialog again first dismisses the previous one; update messages and
     * retry prompts are tracked separately.
     */
    private Dialog alertDialog;
    private Dialog retryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets and TVs follow the sensor; phones are locked to portrait.
        if (DeviceUtils.isTablet(getApplicationContext()) || DeviceUtils.isTelevision(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // If the check fails, startup continues only through onActivityResult.
        if (DeviceUtils.checkPlayServices(this)) {
            initializeApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Startup resumes only for request 9000 returning RESULT_CANCELED; any other result leaves
        // the splash idle.
        if (requestCode == 9000 && resultCode == RESULT_CANCELED) {
            initializeApp();
        }
    }

    private void initializeApp() {
        Logger.debug(logTag, "proceedWithOpenApp");
        BaseApplication application = (BaseApplication) getApplicationContext();
        // Injection must come first, because remoteConfigLoader is one of the injected fields.
        application.getComponent().inject(this);
        remoteConfigLoader.fetch(application, () -> onInitialized());
    }

    private void onInitialized() {
        // The config fetch can finish after the activity has started closing, so the flow is not
        // begun then.
        if (!isFinishing()) {
            startStartupFlow();
        }
    }

    private void startStartupFlow() {
        startupController = new StartupChecker(this, new StartupChecker.StartupListener() {
            @Override
            public void onUpdateCheck(boolean mandatory, AppConfig appConfig) {
                if (!isFinishing()) showStartupMessage(mandatory, appConfig);
            }

            @Override
            public void onLegacyVersionUpgrade() {
                if (!isFinishing()) SplashActivity.this.showTermsDialog();
            }

            @Override
            public void onAppUpToDate() {
                if (!isFinishing()) {
                    // Statistics start only after the version check passes, before the login
                    // check.
                    BaseApplication.getInstance().startStatistics();
                    validateStoredLogin();
                }
            }

            @Override
            public void onLoadFailed() {
                if (!isFinishing()) {
                    // The content page goes in first so that onRetryCancelled can look up its
                    // fragment and check for a snackbar.
                    SplashActivity.this.showTechNotifier();
                    SplashActivity.this.showRetryDialog();
                }
            }
        });

        // Later calls from dialog handlers restart this check; the checker decides which callback
        // fires next.
        startupController.checkStartup();
    }

    private void validateStoredLogin() {
        String authToken = userSession.getAuthToken();
        String refreshToken = userSession.getRefreshToken();
        // With either token missing there is nothing to check, so the session is left alone and
        // the main screen opens.
        if (TextUtils.isEmpty(authToken) || TextUtils.isEmpty(refreshToken)) {
            startMainScreen();
            return;
        }
        authService.refreshSessionUser(authToken, refreshToken, new RestService.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                if (isFinishing()) return;
                userSession.saveUser(userResponse.getUser());
                startMainScreen();
            }

            @Override
            public void onError(Throwable e) {
                Logger.errorFormat(logTag, "validateTokenAndFetchUser.onError() called with: e = [" + e + "]");
                if (isFinishing()) return;
                // An identity failure keeps the session and offers a retry, which reruns
                // checkStartup and can reach this check again.
                if (e instanceof IdentityException) {
                    showRetryDialog();
                } else if (e instanceof ApiClient.ApiException) {
                    ApiClient.ApiException ex = (ApiClient.ApiException) e;
                    // A 429 status or an UNKNOWN_ERROR or UNSPECIFIED detail is treated as
                    // passing: the session is kept. Every other error shows a toast and logs the
                    // user out before continuing.
                    if (ex.getStatusCode() == 429 || TextUtils.equals(ex.getDetail(), "UNKNOWN_ERROR") || TextUtils.equals(ex.getDetail(), "UNSPECIFIED")) {
                        startMainScreen();
                    } else {
                        Logger.logException(logTag, e);
                        Toast.makeText(getApplicationContext(), R.string.login_unknown_error, Toast.LENGTH_SHORT).show();
                        userSession.logout(SplashActivity.this);
                        startMainScreen();
                    }
                } else {
                    Logger.logException(logTag, e);
                    Toast.makeText(getApplicationContext(), R.string.login_unknown_error, Toast.LENGTH_SHORT).show();
                    userSession.logout(SplashActivity.this);
                    startMainScreen();
                }
            }
        });
    }

    private void showStartupMessage(final boolean mandatory, AppConfig config) {
        // A dismissed old dialog whose dismiss listener is still set also runs onMessageDismissed,
        // which calls checkStartup once more.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        final String downloadUrl = config.getDownloadHref();
        // cancel stays null on the mandatory path, where no close text is read.
        String title, message, ok, cancel = null;
        if (mandatory) {
            AppConfig.UpdateMessage requiredMsg = config.getRequiredMessage();
            title = requiredMsg.getTitle();
            message = requiredMsg.getText();
            ok = requiredMsg.getUpdateButtonText();
        } else {
            AppConfig.OptionalUpdateMessage optionalMsg = config.getOptionalMessage();
            title = optionalMsg.getTitle();
            message = optionalMsg.getText();
            ok = optionalMsg.getUpdateButtonText();
            cancel = optionalMsg.getCloseButtonText();
        }
        // @formatter:off
        alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!mandatory)
                .setPositiveButton(ok, (dialog, which) -> openUrlFromDialog(downloadUrl, dialog, which))
                .setNegativeButton(cancel, (dialog, which) -> onMessageNegative(mandatory, dialog, which))
                .create();
        // @formatter:on
        alertDialog.setOnDismissListener(dialog -> onMessageDismissed(dialog));
        // Only the optional message is cancelable. Backing out of it fires the dismiss listener
        // and reruns the check.
        alertDialog.show();
    }

    private void openUrlFromDialog(String downloadHref, DialogInterface dialog, int which) {
        // Button clicks dismiss the dialog, so the listener is cleared first; otherwise
        // onMessageDismissed would also call checkStartup as the app leaves.
        alertDialog.setOnDismissListener(null);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadHref)));
        finish();
    }

    private void onMessageNegative(boolean mandatory, DialogInterface dialog, int which) {
        // Cleared for the same reason, so the optional path calls checkStartup exactly once.
        alertDialog.setOnDismissListener(null);
        if (mandatory) {
            finish();
        } else {
            startupController.checkStartup();
        }
    }

    private void onMessageDismissed(DialogInterface dialog) {
        // Reached only by dismissals not caused by a button, such as a back press, or dismissing
        // an old dialog before a new one is shown.
        startupController.checkStartup();
    }

    private void showRetryDialog() {
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
        // @formatter:off
        retryDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.startpage_retry_message)
                .setCancelable(false)
                .setPositiveButton(R.string.startpage_retry_button, (dialog, which) -> onRetryConfirmed(dialog, which))
                .setNegativeButton(R.string.startpage_retry_cancel_button, (dialog, which) -> onRetryCancelled(dialog, which))
                .create();
        // @formatter:on
        retryDialog.show();
    }

    /**
     * Reruns the whole startup check from the beginning.
     */
    private void onRetryConfirmed(DialogInterface dialog, int which) {
        startupController.checkStartup();
    }

    private void onRetryCancelled(DialogInterface dialog, int which) {
        // When the tech notifier fragment is showing its snackbar, the activity stays open; in
        // every other case cancelling closes it.
        if (getSupportFragmentManager().findFragmentByTag(TechNotifierFragment.Companion.getTAG()) != null) {
            if (!((TechNotifierFragment) getSupportFragmentManager().findFragmentByTag(TechNotifierFragment.Companion.getTAG())).isSnackbarShown()) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showTermsDialog() {
        String terms = getString(R.string.tac_dialog_text);
        // Each comma-separated entry is text=id; "Terms=12" gives link text "Terms" and id "12".
        // Entries that do not split into exactly two parts are skipped.
        String[] links = getString(R.string.tac_dialog_terms_and_conditions_highlight).split(",");
        List<Pair<String, String>> termsAndConditionsPairs = new ArrayList<>();

        for (String link : links) {
            String[] split = link.split("=");
            if (split.length == 2) {
                String linkText = split[0];
                String linkId = split[1];

                if (!DeviceUtils.isTelevision(getApplicationContext())) {
                    // Every occurrence of the text becomes an anchor, with a leading space, whose
                    // href carries "StaticPage=" plus the id.
                    terms = terms.replace(linkText, " <a href='StaticPage=" + linkId + "'>" + linkText + "</a>");
                } else {
                    // On TV the links cannot be tapped, so the pairs become dialog buttons, and
                    // only the first two are used.
                    termsAndConditionsPairs.add(new Pair<>(linkText, linkId));
                }
            }
        }
        if (DeviceUtils.isTelevision(getApplicationContext())) {
            showTermsWithLinks(terms, termsAndConditionsPairs);
        } else {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(terms))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.tac_dialog_ok), (dialog1, which) -> onTermsAccepted(dialog1, which))
                    .create();

            // The dialog is shown before its message view is looked up, since an AlertDialog
            // builds its views on show.
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message))
                    .setMovementMethod(new ClickableLinkMethod() {
                        @Override
                        public void onLinkClicked(String linkUrl) {
                            if (linkUrl.contains("StaticPage=")) {
                                // The text after "StaticPage=" is parsed as an integer, so
                                // "StaticPage=12" gives 12 and a non-numeric id throws. An id that
                                // findItemById does not return is ignored.
                                final StaticPagesResponse.StaticPage staticPage = BaseApplication.findItemById(Integer.valueOf(linkUrl.split("StaticPage=")[1]));
                                if (staticPage != null) {
                                    startActivity(StaticPageActivity.createIntent(SplashActivity.this, staticPage.getTitle(), staticPage.getBody()));
                                }
                            }
                        }
                    });
        }
    }

    private void onTermsAccepted(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The terms dialog is not cancelable, so this button is the only way on.
        startupController.checkStartup();
    }

    private void showTermsWithLinks(String terms, List<Pair<String, String>> termsAndConditionsPairs) {
        // The TV message is plain text, because there are no anchors to render.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage(terms)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.tac_dialog_ok), null);
        // Buttons get null listeners here. The real listeners are attached on show, and they
        // replace the auto-dismiss, so the link buttons keep the terms dialog open.
        if (termsAndConditionsPairs.size() > 0) {
            dialog.setNegativeButton(termsAndConditionsPairs.get(0).first, null);
        }
        if (termsAndConditionsPairs.size() > 1) {
            dialog.setNeutralButton(termsAndConditionsPairs.get(1).first, null);
        }

        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(dialogInterface -> setupTermsButtons(termsAndConditionsPairs, dialogInterface));
        alertDialog.show();
    }

    private void setupTermsButtons(List<Pair<String, String>> termsAndConditionsPairs, DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        // getButton works only once the dialog is showing, which is why this runs from the show
        // listener.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(view -> onTermsConfirmed(dialogInterface, view));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(view -> showFirstTermsLink(termsAndConditionsPairs, view));
        alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(view -> showSecondTermsLink(termsAndConditionsPairs, view));
    }

    private void onTermsConfirmed(DialogInterface dialogInterface, View view) {
        // The replaced listener does not dismiss the dialog, so that is done here after the check
        // restarts.
        startupController.checkStartup();
        dialogInterface.dismiss();
    }

    private void showFirstTermsLink(List<Pair<String, String>> list, View view) {
        // The id string from the resource is parsed as an integer; a non-numeric id throws.
        StaticPagesResponse.StaticPage staticPage = BaseApplication.findItemById(Integer.valueOf(list.get(0).second));
        if (staticPage != null) {
            new AlertDialog.Builder(this)
                    .setTitle(staticPage.getTitle())
                    .setMessage(Html.fromHtml(staticPage.getBody()).toString())
                    .setPositiveButton(getString(R.string.tac_dialog_ok), null)
                    .show();
        }
    }

    private void showSecondTermsLink(List<Pair<String, String>> list, View view) {
        StaticPagesResponse.StaticPage staticPage = BaseApplication.findItemById(Integer.valueOf(list.get(1).second));
        if (staticPage != null) {
            new AlertDialog.Builder(this)
                    .setTitle(staticPage.getTitle())
                    .setMessage(Html.fromHtml(staticPage.getBody()).toString())
                    .setPositiveButton(getString(R.string.tac_dialog_ok), null)
                    .show();
        }
    }

    private void showTechNotifier() {
        // The page is added over the whole activity content area.
        TechNotifierFragment.Companion.showForSection(getSupportFragmentManager(), android.R.id.content, ContentPageFragment.ContentPageType.START);
    }

    private void startMainScreen() {
        // A push launch is detected either by the explicit extra or by the google.message_id
        // extra.
        if (getIntent().getBooleanExtra("EXTRA_SOURCE_PUSH_NOTIFICATION", false) ||
                getIntent().hasExtra("google.message_id")) {
            Logger.debug(logTag, "startMain: app was opened from a push notification");
            analytics.trackReferral("push");
        }

        Class<?> cls = DeviceUtils.isTelevision(getApplicationContext()) ? TVActivity.class : MainActivity.class;
        Intent intent = new Intent(this, cls);
        Intent callerIntent = getIntent();
        // The caller's extras and data URI are forwarded so that push or link payloads reach the
        // main screen.
        if (callerIntent != null) {
            Bundle callerExtras = callerIntent.getExtras();
            if (callerExtras != null) {
                intent.putExtras(callerExtras);
            }
            intent.setData(callerIntent.getData());
        }

        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
