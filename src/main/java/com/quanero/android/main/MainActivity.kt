/*
 * Hosts the main screen: a toolbar, a bottom navigation bar and one fragment container whose
 * content is swapped between the start, sports, all-programs and my-quanero pages. A tab tap flows
 * through the navigation listener into a select method. That method creates and caches the page
 * fragment and passes it to selectFragment and replaceFragment, which re-selects the tab itself
 * and uses overrideSelectedTab to skip the resulting callback once. Deep links arrive through
 * onNewIntent or, for the launch intent, when the start page reports itself. They go to
 * DeepLinkViewModel, whose results are observed in onCreate and routed to other screens. The
 * activity also keeps the security provider current, retrying after the Play services error dialog
 * returns, and moves the app bar and bottom bars as content scrolls.
 */
package com.quanero.android.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.FrameLayout

import butterknife.BindView

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.quanero.android.BaseApplication
import com.quanero.android.allprograms.AllProgramsFragment
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.ConfirmDialog
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.listener.Listener
import com.quanero.android.common.ui.Logger
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.contentpage.ContentPageFragment
import com.quanero.android.contentpage.ThemePageActivity
import com.quanero.android.data.resource.Resource
import com.quanero.android.deeplink.DeepLinkType
import com.quanero.android.deeplink.DeepLinkViewModel
import com.quanero.android.login.LoginActivityContainer
import com.quanero.android.main.loginonboarding.LoginOnBoardingFragment
import com.quanero.android.main.loginonboarding.LoginOnBoardingLogTag
import com.quanero.android.myviafree.MyQuaneroFragment
import com.quanero.android.search.SearchActivity
import com.quanero.android.seriespage.SeriesActivity

import se.quanero.android.R

/**
 * Acts as the listener for the hosted fragments' callbacks and for the asynchronous provider
 * install.
 */
class MainActivity : BaseActivity(),
        ProviderInstaller.ProviderInstallListener,
        AllProgramsFragment.ProgramActionListener,
        BaseFragment.ContentListener,
        ContentPageFragment.ContentPageListener,
        LoginOnBoardingFragment.LoginOnBoardingListener {


    @BindView(R.id.app_bar_layout)
    protected lateinit var appBarLayout: AppBarLayout

    /**
     * Moved opposite to the app bar by the offset listener and by onScrollPositionChanged, so the
     * bottom bars slide away as the header collapses.
     */
    @BindView(R.id.main_bottom_bars_wrapper)
    protected lateinit var bottomBarsWrapper: ViewGroup

    /**
     * Holds the single page fragment placed by replaceFragment; currentFragment looks it up by
     * this id.
     */
    @BindView(R.id.main_fragment_container)
    protected lateinit var mainFragmentContainer: FrameLayout

    @BindView(R.id.bottom_navigation)
    protected lateinit var bottomNavigation: BottomNavigationView

    @BindView(R.id.toolbar)
    protected lateinit var toolbar : Toolbar

    /**
     * Cached page fragments, created on first selection and reused on later tab switches; after
     * recreation onCreate refills them from the fragment manager by tag.
     */
    private var contentPageFragment: ContentPageFragment? = null
    private var allProgramsFragment: AllProgramsFragment? = null
    private var sportsPageFragment: ContentPageFragment? = null

    private var myQuaneroFragment: MyQuaneroFragment? = null
    /**
     * The onboarding callbacks dereference this with !!, so they rely on it having been found or
     * created in onCreate.
     */
    private var loginOnBoardingFragment: LoginOnBoardingFragment? = null

    private lateinit var deepLinkViewModel: DeepLinkViewModel

    /**
     * Forwards login-state broadcasts to the my-quanero page; if that page was never selected, the
     * broadcast is ignored.
     */
    private val loginStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (myQuaneroFragment != null) {
                myQuaneroFragment!!.onUserSessionChanged()
            }
        }
    }

    // Set when the tab is selected from code, so the next selection callback is skipped once
    private var overrideSelectedTab: Boolean = false

    /**
     * Set in onActivityResult after the Play services error dialog returns; onPostResume then
     * retries the provider install once and clears it.
     */
    private var providerInstallPending = false

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun getTrackingName(): String? {
        return null
    }

    override fun getLogTag(): String {
        return "MainActivity"
    }

    override fun getStatusBarColor(): Int {
        return R.color.offwhite_dark_tone
    }

    override fun useImmersiveStatus(): Boolean {
        return true
    }

    //************ Main Activity Lifecycle and Intent ************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this

        // Runs asynchronously; the outcome arrives in onProviderInstalled or
        // onProviderInstallFailed.
        ProviderInstaller.installIfNeededAsync(context, this)

        deepLinkViewModel = ViewModelProviders.of(this).get(DeepLinkViewModel::class.java)

        toolbar.setLogo(R.drawable.quanero_logo_horizontal)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The offset is zero when the app bar is fully expanded and negative as it collapses, so
        // negating it pushes the bottom bars down by the same amount: an offset of -40 moves them
        // 40 pixels lower. The all-programs page is left out of this.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, i: Int) {
                if (currentFragment !is AllProgramsFragment) {
                    bottomBarsWrapper.translationY = (i * -1).toFloat()
                }
            }
        })

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        LocalBroadcastManager.getInstance(context).registerReceiver(loginStateReceiver, IntentFilter("broadcast.login.state_changed"))

        if (savedInstanceState != null) {
            // After recreation the fragment manager already holds the old fragments, and looking
            // them up by the tags used when adding them keeps the cached fields pointing at those
            // instances instead of new ones.
            contentPageFragment = supportFragmentManager.findFragmentByTag(ContentPageFragment.startFragmentTag) as ContentPageFragment?
            allProgramsFragment = supportFragmentManager.findFragmentByTag(AllProgramsFragment.tag) as AllProgramsFragment?
            myQuaneroFragment = supportFragmentManager.findFragmentByTag(MyQuaneroFragment.TAG) as MyQuaneroFragment?
            sportsPageFragment = supportFragmentManager.findFragmentByTag(ContentPageFragment.sportFragmentTag) as ContentPageFragment?
            loginOnBoardingFragment = supportFragmentManager.findFragmentByTag(LoginOnBoardingLogTag.tag) as LoginOnBoardingFragment?

            // Don't restore old URL when restoring state
            if (intent.hasExtra("url")) {
                // Without this, handleDeepLink would open the same link again when the restored
                // start page reports itself.
                intent.removeExtra("url")
            }
        }
        // Runs after the fields are restored, because it selects the start page only when the
        // container is still empty.
        setupBottomNavigation()
        if (!helper.isLoggedIn()) {
            val shown = BaseApplication.getInstance().isLoginOnBoardingShown
            if (!shown) {
                if (loginOnBoardingFragment == null) {
                    loginOnBoardingFragment = LoginOnBoardingFragment()
                }
                supportFragmentManager.beginTransaction()
                        .replace(android.R.id.content, loginOnBoardingFragment!!, LoginOnBoardingLogTag.tag)
                        .commit()
            } else {
                BaseApplication.getInstance().isLoginOnBoardingShown = true
            }
        } else {
            BaseApplication.getInstance().isLoginOnBoardingShown = true
        }

        // The observer is bound to this activity's lifecycle, and only SUCCESS results are acted
        // on.
        deepLinkViewModel.linkResult.observe(this, Observer<Resource<out DeepLinkType>> { resource ->
            if (resource?.status == Resource.ResourceStatus.SUCCESS) {
                // The link string is read from the bundle held by the resolved type under
                // "bundle_link_key"; a missing bundle or key yields an empty string, which is
                // still passed on.
                val url = resource.data?.value?.getString("bundle_link_key", "") ?: ""
                when (resource.data) {
                    DeepLinkType.SERIES -> SeriesActivity.launch(this@MainActivity, url)
                    DeepLinkType.THEME -> ThemePageActivity.start(this@MainActivity, url)
                    DeepLinkType.SPORT -> selectSportsPage()
                    // A sign-up link is ignored for a user who is already logged in.
                    DeepLinkType.SIGNUP -> if (!helper.isLoggedIn()) {
                        LoginActivityContainer.startCheckIfUserExists(this@MainActivity)
                    }
                    DeepLinkType.RESETPASS -> LoginActivityContainer.startChangePassword(this@MainActivity, url)
                    DeepLinkType.PLAYER -> {
                        // The program comes from the PLAYER type's own bundle rather than from the
                        // resource; when it is missing the link is only logged.
                        val program = DeepLinkType.PLAYER.value.getParcelable<ProgramObject>("bundle_program_key")
                        if (program != null) {
                            PlayerNavigator.openProgram(this@MainActivity, program, url, isCastSessionActive, helper.isLoggedIn(), gaTracker)
                        } else {
                            Logger.logCrashlytics("Deeplink to player did not work for link %s", url)
                        }
                    }
                    else -> {
                        Logger.errorFormat(logTag, "do nothing! we couldn't resolve the deeplink")
                    }
                }
            }
        })
    }

    override fun onPostResume() {
        super.onPostResume()
        // Checked here because onActivityResult runs before the activity resumes; clearing the
        // flag limits the retry to once per returned dialog.
        if (providerInstallPending) {
            ProviderInstaller.installIfNeededAsync(this, this)
            providerInstallPending = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the application's statistics and the login receiver registered in onCreate.
        BaseApplication.getInstance().stopStatistics()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginStateReceiver)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        Logger.debug(logTag, "onNewIntent: " + intent?.data)
        if (intent != null) {
            // A new intent goes straight to deep link handling, while the launch intent waits for
            // the start page in onContentPageSelected.
            handleDeepLink(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code of the Google Play services error dialog
        if (requestCode == 1) {
            providerInstallPending = true
        }
    }

    override fun onBackPressed() {
        val currentFragment = currentFragment
        // The current page is told about the back press first, whatever happens next.
        if (currentFragment is Listener) {
            val listener = currentFragment as Listener
            listener.onEvent()
        }

        // Back leaves the app only from the start page. From any other tab it switches to the
        // start tab, which runs through the navigation listener and selectStartPage.
        val currentFragmentIsStartPage = TextUtils.equals(currentFragment?.tag, ContentPageFragment.startFragmentTag)
        if (currentFragmentIsStartPage) {
            super.onBackPressed()
        } else {
            bottomNavigation.setSelectedItemId(R.id.nav_start_page)
        }

    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)
        Logger.debug(logTag, "onAttachFragment: $fragment")

        // Wires the onboarding fragment's callbacks to this activity whenever it is attached,
        // including when the fragment manager restores it after recreation.
        if (fragment is LoginOnBoardingFragment) {
            fragment.setListener(this)
        }
    }

    //************ Menu and menu actions ************

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.main, menu)
        // The cast button is added only when cast is enabled, and even then it is hidden unless
        // the application's Chromecast flag is set.
        if (isCastEnabled) {
            val mCastButton = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
            mCastButton.isVisible = BaseApplication.getInstance().isChromecastEnabled
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Search opens its own activity, and the call still falls through to the base class, whose
        // result is returned.
        if (item?.itemId == R.id.action_search) {
            startActivity(Intent(this, SearchActivity::class.java))
            overridePendingTransition(R.anim.slide_in_right, R.anim.stay)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Queries the fragment manager each time, so it reflects the last committed replacement and is
     * null before any page is shown.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.main_fragment_container)

    //************ Bottom Navigation Bars ************

    private fun setupBottomNavigation() {
        bottomNavigation.setOnNavigationItemSelectedListener { item ->
            if (overrideSelectedTab) {
                overrideSelectedTab = false
                return@setOnNavigationItemSelectedListener true
            }

            // The select method's result becomes the callback's result; false leaves the previous
            // tab highlighted, as happens while a ConfirmDialog page waits for confirmation.
            when (item.itemId) {
                R.id.nav_start_page -> selectStartPage()
                R.id.nav_sports_page -> selectSportsPage()
                R.id.nav_all_programs -> selectAllProgramsPage()
                R.id.nav_my_quanero -> selectMyQuaneroPage()
                else -> {
                    false
                }
            }
        }

        // The sports tab is removed when sports are disabled, though a sports deep link still
        // reaches selectSportsPage.
        if (!BaseApplication.getInstance().isAppSportsEnabled) {
            bottomNavigation.menu.removeItem(R.id.nav_sports_page)
        }

        // Select the start page only when no fragment is shown yet
        if (currentFragment == null) {
            bottomNavigation.setSelectedItemId(R.id.nav_start_page)
        }
    }

    private fun selectStartPage(): Boolean {
        if (contentPageFragment == null) {
            contentPageFragment = ContentPageFragment.createStartFragment()
        }
        // The start page is always tagged with startTag, and onBackPressed compares against that
        // tag to decide whether back exits.
        return selectFragment(contentPageFragment!!, ContentPageFragment.startFragmentTag, R.id.nav_start_page)
    }

    private fun selectAllProgramsPage(): Boolean {
        if (allProgramsFragment == null) {
            allProgramsFragment = AllProgramsFragment()
        }
        return selectFragment(allProgramsFragment!!, allProgramsFragment!!.fragmentName, R.id.nav_all_programs)
    }

    private fun selectSportsPage(): Boolean {
        if (sportsPageFragment == null) {
            sportsPageFragment = ContentPageFragment.createSportFragment()
        }
        return selectFragment(sportsPageFragment!!, ContentPageFragment.sportFragmentTag, R.id.nav_sports_page)
    }

    private fun selectMyQuaneroPage(): Boolean {
        if (myQuaneroFragment == null) {
            myQuaneroFragment = MyQuaneroFragment()
        }
        return selectFragment(myQuaneroFragment!!, myQuaneroFragment!!.fragmentName, R.id.nav_my_quanero)
    }

    /**
     * When the visible page is a ConfirmDialog other than the target, the switch is deferred: a
     * confirm listener is registered to do the replacement later, and false is returned so the tab
     * does not change yet. Otherwise replaceFragment runs at once and true is returned, even when
     * the target is already shown.
     */
    private fun selectFragment(fragment: Fragment, tag: String, menuId: Int): Boolean {
        val currentFragment = currentFragment
        var returnValue = true
        if (currentFragment != fragment && currentFragment is ConfirmDialog) {
            (currentFragment as ConfirmDialog).setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                override fun onConfirm() {
                    replaceFragment(fragment, tag, true, menuId)
                }
            })
            returnValue = false
        } else {
            replaceFragment(fragment, tag, true, menuId)
        }
        return returnValue
    }

    private fun replaceFragment(fragment: Fragment, tag: String, updateMenuId: Boolean, menuId: Int) {
        Logger.debugFormat(logTag, "onnew replaceFragment: overrideSelectedTab %s", updateMenuId)
        if (updateMenuId && bottomNavigation.menu.findItem(menuId) != null) {
            // The flag is set before setSelectedItemId so that the navigation callback triggered
            // by that call sees it and returns early.
            overrideSelectedTab = true
            bottomNavigation.setSelectedItemId(menuId)
        }

        // Resets any offset applied by onScrollPositionChanged, so the new page starts with the
        // header and bars fully shown.
        appBarLayout.animate().translationY(0f)
        mainFragmentContainer.animate().translationY(0f)
        bottomNavigation.animate().translationY(0f)
        appBarLayout.setExpanded(true)

        supportFragmentManager.beginTransaction()
                .replace(R.id.main_fragment_container, fragment, tag)
                .commit()
    }

    //****************** Listeners ********************

    override fun onSeriesSelected(seriesId: Long, seriesName: String, episodeId: Long) {
        SeriesActivity.launchBySlugWithSeason(this, seriesId, episodeId, seriesName)
    }

    //************ Handle hide/show of bottom bars when scrolling ************

    override fun onScrollPositionChanged(dy: Int) {
        // Positive means scrolling up controls, or rather moving content down
        var newTop = appBarLayout.translationY + dy
        if (newTop <= appBarLayout.height * -1) {
            newTop = (appBarLayout.height * -1).toFloat()
        } else if (newTop > 0) newTop = 0f
        appBarLayout.translationY = newTop
        mainFragmentContainer.translationY = newTop
        bottomBarsWrapper.translationY = newTop * -1
    }

    override fun onFragmentError(fragmentTag: String, errorMessageId: Int) {
        // The error is shown only when it belongs to the page on screen, so a late result from a
        // page the user has left is dropped.
        val fragment = currentFragment as BaseFragment
        if (fragment.fragmentName == fragmentTag) {
            showErrorMessage(errorMessageId)
        }
    }

    override fun dismissSnackbar() {
        super.dismissSnackbar()
    }

    // *************** DEEPLINKS ***********************

    private fun handleDeepLink(intent: Intent) {

        // The data URI and the activity's intent are cleared before the URI is handed on, so a
        // later call from onContentPageSelected finds nothing and the link is not handled twice.
        val intentUri = intent.data
        if (intentUri != null) {
            intent.data = null
            setIntent(null)
            deepLinkViewModel.handleUri(intentUri)
        } else if (intent.hasExtra("url")) {
            // A "url" extra is parsed into a URI and removed, keeping the intent but without the
            // link.
            val intentUrl = intent.getStringExtra("url")
            val viewModelUri = Uri.parse(intentUrl)
            intent.removeExtra("url")
            setIntent(intent)
            deepLinkViewModel.handleUri(viewModelUri)
        }
    }

    override fun onProviderInstalled() {
        Logger.debug(logTag, "onProviderInstalled: Provider is up-to-date, app can make secure network calls.")
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        Logger.debug(logTag, "onProviderInstallFailed: errorCode: $errorCode")
        val availability = GoogleApiAvailability.getInstance()
        if (availability.isUserResolvableError(errorCode)) {
            // Request code 1 is what onActivityResult matches to schedule a retry; if the user
            // cancels the dialog, ProviderInstallCancelListener only logs it.
            availability.getErrorDialog(this, errorCode, 1, ProviderInstallCancelListener)?.show()
        } else {
            Logger.errorFormat(logTag, "onProviderInstallerNotAvailable")
        }
    }

    /**
     * A singleton object, so it holds no reference to the activity and logs under a fixed tag.
     */
    internal object ProviderInstallCancelListener : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface?) {
            Logger.errorFormat("MainActivity", "onProviderInstallFailed: User chose not to take the recovery action")
        }
    }

    override fun onCreateAccountClicked() {
        LoginActivityContainer.startCheckIfUserExists(this)
        // Ends the onboarding with the same transaction as onFinishClicked, after the account flow
        // has been started.
        supportFragmentManager.beginTransaction().remove(loginOnBoardingFragment!!).commit()
        BaseApplication.getInstance().isLoginOnBoardingShown = true
    }

    override fun onFinishClicked() {
        supportFragmentManager.beginTransaction().remove(loginOnBoardingFragment!!).commit()
        BaseApplication.getInstance().isLoginOnBoardingShown = true
    }

    override fun onContentPageSelected(pageType: ContentPageFragment.ContentPageType) {

        // Only the start page triggers deep link handling, so a link carried by the launch intent
        // is handled once the start page is up. handleDeepLink clears the link, so later
        // start-page selections do nothing.
        if (pageType === ContentPageFragment.ContentPageType.START) {
            // Retry a deep link that is still stored in the intent
            if (intent != null) {
                handleDeepLink(intent)
            }
        }
    }
}
