/*
 * Presents a leanback guided-step login screen with e-mail and password fields plus two buttons.
 * One button sends the credentials through a LoginRepository. The other starts a Facebook
 * device-authorisation flow, whose result comes back through this fragment's FacebookCallback
 * methods. Every path ends in either loginSucceeded, which saves the session, may open a program
 * passed in the arguments and finishes the activity, or showErrorMessage, which puts an
 * ErrorFragment over the content. A single progress dialog is shown when a request starts and
 * dismissed on each outcome. onAttach must run before onCreateActions, because the input actions
 * and the dialog it builds are lateinit.
 */
package com.quanero.android.leanback

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v17.leanback.app.GuidedStepSupportFragment
import android.support.v17.leanback.widget.GuidanceStylist
import android.support.v17.leanback.widget.GuidedAction
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.DeviceLoginManager
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginResult
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.api.UserService
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.models.User
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.getLoginRequiredMessage
import com.quanero.android.common.ui.openVideo
import com.quanero.android.common.ui.runIfActive
import com.quanero.android.login.LoginPageFragment.SocialLoginCallback
import com.quanero.android.login.authentication.LoginRepository
import com.quanero.android.login.callback.LoginCallback
import com.quanero.android.login.model.UserLoginResponse
import se.quanero.android.R
import javax.inject.Inject

class LoginFragment : GuidedStepSupportFragment(), FacebookCallback<LoginResult> {

    /**
     * Holds the stored login session: saveLogin records a successful response and isLoggedIn is
     * read afterwards when a program is opened.
     */
    @Inject
    protected lateinit var userService: LoginSession

    @Inject
    protected lateinit var identityClient: UserService

    @Inject
    protected lateinit var googleAnalyticsIHelper: AnalyticsTracker
    /**
     * Replaced on every device-login start; onActivityResult forwards results here so the Facebook
     * SDK can call back onSuccess, onError or onCancel.
     */
    private lateinit var callbackManager: CallbackManager
    /**
     * The description of each input action holds the text the user typed, which is read when the
     * login button is clicked.
     */
    private lateinit var userName: GuidedAction
    private lateinit var password: GuidedAction
    private lateinit var progressDialog: Dialog

    /**
     * Built in init from the injected identityClient, so it exists only after injection has run.
     */
    private val authenticationService: LoginRepository

    override fun onSuccess(result: LoginResult?) {
        handleFacebookLogin(result)
    }

    /**
     * Injection runs at construction, before any lifecycle call, and must come first because
     * LoginRepository is given identityClient.
     */
    init {
        BaseApplication.getInstance().component.inject(this)
        authenticationService = LoginRepository(identityClient)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The fixed ids of the two input actions are what onGuidedActionClicked and the edit hooks
        // compare against, so they must stay distinct from the button ids.
        password = GuidedAction.Builder(context).title(getString(R.string.login_password_hint))
                .editable(true).descriptionEditable(true)
                .descriptionEditInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .descriptionInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .id(12412341243)
                .build()

        userName = GuidedAction.Builder(context).title(getString(R.string.login_email_hint))
                .editable(true)
                .descriptionEditable(true)
                .descriptionEditInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .descriptionInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .id(12412341242)
                .build()

        // The dialog is cancelable, so the back key can close it while a request is still running;
        // it only shows a loading layout.
        progressDialog = AlertDialog.Builder(ContextThemeWrapper(activity, R.style.AppTheme))
                .setCancelable(true)
                .setView(LayoutInflater.from(context)
                        .inflate(R.layout.tv_loading_progress, null, false))
                .create()
    }

    override fun onCreateGuidance(savedInstanceState: Bundle?): GuidanceStylist.Guidance {
        val createGuidance: GuidanceStylist.Guidance
        val title = getString(R.string.myviafree_login_button_text)
        val description = getString(R.string.tv_login_main_text)
        val icon = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_launcher)

        // When the caller supplied a program under EXTRA_PLAY_PROGRAM, the breadcrumb explains
        // that login is needed for it; otherwise the breadcrumb is null.
        val playProgram = arguments?.getParcelable<ProgramObject?>(EXTRA_PLAY_PROGRAM)
        val breadcrumb = playProgram?.getLoginRequiredMessage()
        createGuidance = GuidanceStylist.Guidance(title, description, breadcrumb, icon)
        return createGuidance
    }

    override fun onCreateActions(actions: MutableList<GuidedAction>, savedInstanceState: Bundle?) {


        val btnLogin = GuidedAction.Builder(context)
                .id(12412341240)
                .title(getString(R.string.myviafree_login_button_text))
                .build()
        val btnFacebook = GuidedAction.Builder(context)
                .id(12412341241)
                .title(getString(R.string.login_login_with_facebook))
                .build()
        // The order of these calls sets the on-screen order: e-mail, password, login button,
        // Facebook button.
        actions.add(userName)
        actions.add(password)
        actions.add(btnLogin)
        actions.add(btnFacebook)
    }

    override fun onGuidedActionClicked(guidedAction: GuidedAction?) {


        when {
            guidedAction?.id == 12412341240L -> {
                // A field with no description is sent as an empty string, which leaves validation
                // to the repository's error types.
                val email = userName.description?.toString() ?: ""
                val password = this.password.description?.toString() ?: ""
                progressDialog.show()
                // The callbacks may arrive after the fragment is gone; both result paths go
                // through runIfActive before touching views.
                authenticationService.login(email, password, object : LoginCallback {
                    override fun onSuccess(response: UserLoginResponse) {
                        loginSucceeded(response)
                    }

                    override fun onError(error: LoginCallback.LoginError?, throwable: Throwable?) {
                        // A null error or any unlisted type falls back to the generic login-failed
                        // text.
                        val errorString = when (error) {
                            LoginCallback.LoginError.UNAUTHORIZED -> getString(R.string.login_wrong_credentials)
                            LoginCallback.LoginError.INVALID_EMAIL -> getString(R.string.user_details_error_invalid_email)
                            LoginCallback.LoginError.INVALID_PASSWORD -> getString(R.string.user_details_error_invalid_password)
                            else -> getString(R.string.tv_facebook_login_error_login_failed)
                        }
                        showErrorMessage(errorString)
                    }
                })
            }
            guidedAction?.id == 12412341241L -> startDeviceLogin()
        }
    }

    /**
     * A fresh CallbackManager is registered on each attempt, so only the latest attempt's results
     * reach this fragment; the read permissions come from a string-array resource.
     */
    private fun startDeviceLogin() {
        val deviceLoginManager = DeviceLoginManager()
        callbackManager = CallbackManager.Factory.create()
        deviceLoginManager.setLoginBehavior(LoginBehavior.DEVICE_AUTH)
        deviceLoginManager.registerCallback(callbackManager, this)
        val perms = resources.getStringArray(R.array.facebook_login_permission)

        progressDialog.show()
        deviceLoginManager.logInWithReadPermissions(this, perms.toList())

    }

    /**
     * The access token may be null when the result is null. New-user and existing-email outcomes
     * are shown as errors rather than completing the login.
     */
    fun handleFacebookLogin(loginResult: LoginResult?) {
        authenticationService.loginWithFacebook(loginResult?.accessToken, object : SocialLoginCallback {
            override fun onNewUserDetails(user: User) {
                showErrorMessage(getString(R.string.tv_facebook_login_error_require_additional_info))
            }

            override fun onUserAlreadyExists(email: String) {
                showErrorMessage(getString(R.string.tv_facebook_login_error_already_existing_email))
            }

            override fun onSuccess(response: UserLoginResponse) {
                loginSucceeded(response)
            }

            override fun onError(errorType: LoginCallback.LoginError, throwable: Throwable) {
                showErrorMessage(getString(R.string.tv_facebook_login_error_login_failed))
            }
        })
    }

    /**
     * Runs only while the activity is active. The session is saved only when
     * identityClient.isRegistrationComplete returns true for the user; otherwise an error is shown and the
     * activity stays open.
     */
    private fun loginSucceeded(response: UserLoginResponse) {
        runIfActive(activity) {
            progressDialog.dismiss()
            if (identityClient.isRegistrationComplete(response.user)) {
                userService.saveLogin(response)
                // A program is opened only when the key is present and its value is non-null; in
                // either case the activity then finishes.
                if (arguments != null && arguments!!.containsKey(EXTRA_PLAY_PROGRAM)) {
                    if (arguments?.get(EXTRA_PLAY_PROGRAM) != null) {
                        (arguments!!.get(EXTRA_PLAY_PROGRAM) as ProgramObject).openVideo(
                                activity!!, userService.isLoggedIn(),
                                googleAnalyticsIHelper, PlaybackType.DEFAULT, false)
                    }
                }
                activity?.finish()
            } else showErrorMessage(getString(R.string.tv_facebook_login_error_require_additional_info))
        }
    }

    /**
     * Does nothing when the activity is inactive or there is no fragment manager; otherwise it
     * dismisses the progress dialog and adds an ErrorFragment in android.R.id.content.
     */
    private fun showErrorMessage(errorMessage: String) {
        runIfActive(activity) {
            progressDialog.dismiss()
            fragmentManager?.beginTransaction()?.add(android.R.id.content, ErrorFragment.newInstance(errorMessage))?.commit()
        }
    }

    /**
     * A cancelled Facebook login only closes the progress dialog and leaves the form in place.
     */
    override fun onCancel() {
        progressDialog.dismiss()
    }

    override fun onError(error: FacebookException?) {
        showErrorMessage(getString(R.string.tv_facebook_login_error_login_failed))
    }

    override fun onGuidedActionEditedAndProceed(action: GuidedAction?): Long {
        // Spaces are stripped from the edited e-mail address
        if (action?.id == 12412341242L)
            action.description = Regex(" ").replace(action.description, "")
        return super.onGuidedActionEditedAndProceed(action)
    }

    /**
     * Repeats the same space removal for the e-mail action before calling the superclass
     * implementation.
     */
    override fun onGuidedActionEditCanceled(action: GuidedAction?) {
        if (action?.id == 12412341242L)
            action.description = Regex(" ").replace(action.description, "")
        super.onGuidedActionEditCanceled(action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Depends on startDeviceLogin having created callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The argument key under which callers pass the ProgramObject to play after login.
         */
        const val EXTRA_PLAY_PROGRAM = "EXTRA_PLAY_PROGRAM"
    }
}
