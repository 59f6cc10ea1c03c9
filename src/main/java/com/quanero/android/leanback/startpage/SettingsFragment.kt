/*
 * Shows the TV settings screen as a three-column grid of SettingItem tiles and handles clicks on
 * them. Dependencies are injected in onCreate before the rows are built, because the
 * SettingsPresenter created there needs the LoginSession. A click opens a static page in a dialog,
 * starts login or logout, or changes application-level flags that the presenter reads back when
 * tiles are bound again. Session changes reported by the host refresh only the first tile, which
 * is the login entry.
 */
package com.quanero.android.leanback.startpage

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.app.VerticalGridSupportFragment
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v17.leanback.widget.VerticalGridPresenter
import android.support.v4.content.ContextCompat
import android.text.Html
import android.widget.Toast
import com.quanero.android.BaseApplication
import com.quanero.android.SplashActivity
import com.quanero.android.common.data.rest.dto.StaticPagesResponse
import com.quanero.android.common.models.ApiEnvironment
import com.quanero.android.common.session.LoginSession
import com.quanero.android.leanback.SettingItem
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.TitledItemAdapter
import javax.inject.Inject
import se.quanero.android.R

class SettingsFragment : VerticalGridSupportFragment(), BrowseSupportFragment.MainFragmentAdapterProvider, OnItemViewClickedListener, TVMainFragment.UserSessionStateChangedListener {

    @Inject
    protected lateinit var userService: LoginSession

    /**
     * Gives the hosting BrowseSupportFragment one adapter bound to this fragment, so the browse
     * screen can embed it as a main fragment.
     */
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<SettingsFragment> = mainFragmentAdapter
    private val mainFragmentAdapter = BrowseSupportFragment.MainFragmentAdapter(this)
    private val staticPages = BaseApplication.getAvailableItems()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before setupRows, which passes the lateinit userService to the presenter;
        // reading it before injection throws.
        BaseApplication.getInstance().component.inject(this)
        setOnItemViewClickedListener(this)

        val resources = activity?.resources
        badgeDrawable = ContextCompat.getDrawable(context!!, R.drawable.ic_quanero_leanback_horizontal)
        title = resources?.getString(tv.freewheel.ad.R.string.app_name)
        // Uses no focus zoom and no focus dimmer, since the tiles draw their own focus colours in
        // SettingsPresenter.
        gridPresenter = VerticalGridPresenter(0, false)
        gridPresenter.numberOfColumns = 3

        setupRows()
    }

    override fun onSessionStateChanged() {
        // Only position 0 is refreshed, because setupRows always puts the LOG_IN_OUT item first.
        // Binding it again re-reads isLoggedIn.
        adapter.notifyItemRangeChanged(0, 1)
    }

    /**
     * Grid order is the login entry, then each static page whose isExternal is false (title as
     * label, page as extraData), then the version entry ending in " 4.4.2 - SE (Build 137)".
     */
    private fun setupRows() {
        val menuItems = arrayListOf<SettingItem>()
        menuItems.add(SettingItem(SettingType.LOG_IN_OUT))
        staticPages.filterNot { it.isExternal }.mapTo(menuItems) { SettingItem(SettingType.STATIC_PAGE, it.title, it) }
        val version = "se".toUpperCase()
        val versionString = "${getString(R.string.settings_version_label)} " +
                "4.4.2 - " +
                "$version (Build 137)"
        menuItems.add(SettingItem(SettingType.VERSION, versionString))

        adapter = TitledItemAdapter(menuItems, SettingsPresenter(userService))
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        val settingItem = item as SettingItem
        val itemData = settingItem.extraData
        // This branch tests the extraData type, not the setting type, and is checked first. The
        // HTML body is flattened to plain text for the dialog message.
        if (itemData is StaticPagesResponse.StaticPage) {
            AlertDialog.Builder(activity)
                    .setTitle(itemData.title)
                    .setMessage(Html.fromHtml(itemData.body).toString())
                    .setPositiveButton(getString(R.string.tac_dialog_ok), null)
                    .show()
        } else if (settingItem.type == SettingType.LOG_IN_OUT) {
            if (userService.isLoggedIn) {
                userService.logout(activity)
            } else {
                TVActivity.startLogin(context!!)
            }
        } else if (settingItem.type == SettingType.API_ENVIRONMENT) {
            val application = BaseApplication.getInstance()
            // PRODUCTION becomes STAGING, and any other environment becomes PRODUCTION.
            application.apiEnvironment = if (application.apiEnvironment == ApiEnvironment.PRODUCTION) ApiEnvironment.STAGING else ApiEnvironment.PRODUCTION

            Toast.makeText(application, "Restart the box in order to apply changes", Toast.LENGTH_LONG).show()

            // Restart
            val mStartActivity = Intent(application, SplashActivity::class.java)
            val mPendingIntentId = SplashActivity::class.java.hashCode()
            val mPendingIntent = PendingIntent.getActivity(application, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT)
            val mgr = application.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm is set 200 ms ahead and the process is killed at 100 ms, so the system
            // launches SplashActivity again after this process is gone.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, mPendingIntent)
            Handler().postDelayed({ android.os.Process.killProcess(android.os.Process.myPid()) }, 100)
        } else if (settingItem.type == SettingType.DEBUG_VIDEO) {
            val application = BaseApplication.getInstance()
            // Sets the player debug flag to the inverse of isDebugBuild, the value the presenter
            // prints. The SKIP_ADS branch does the same with isPreviewBuild.
            application.setVideoPlayerDebugEnabled(!application.isDebugBuild)
        }
        else if (settingItem.type == SettingType.SKIP_ADS) {
            val application = BaseApplication.getInstance()
            application.setVideoPlayerSkipAds(!application.isPreviewBuild)
        }

        (adapter as TitledItemAdapter).refreshItem(item)
    }

    /**
     * Labels for LOG_IN_OUT, API_ENVIRONMENT, DEBUG_VIDEO and SKIP_ADS are computed at bind time;
     * STATIC_PAGE and VERSION items show their stored title.
     */
    enum class SettingType {
        LOG_IN_OUT, STATIC_PAGE, VERSION, API_ENVIRONMENT, DEBUG_VIDEO, SKIP_ADS
    }
}
