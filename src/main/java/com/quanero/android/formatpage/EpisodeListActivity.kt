/*
 * Shows a series' episode list on its own screen. The toolbar title follows the selected season
 * from a SeriesViewModel, and a SeriesContentFragment fills the container. createIntent packs the
 * page URL and the pre-selected tab; onCreate reads them back, seeds the view model once and opens
 * the requested tab.
 */
package com.quanero.android.formatpage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import butterknife.BindView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.quanero.android.BaseApplication
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.seriespage.SeriesContentFragment
import com.quanero.android.seriespage.SeriesViewModel
import se.quanero.android.R

class EpisodeListActivity : BaseActivity() {

    @BindView(R.id.toolbar)
    lateinit var toolbar : Toolbar

    @BindView(R.id.episode_list_toolbar_title)
    lateinit var titleView : TextView

    companion object {
        private const val EXTRA_SEASON_KEY = "EXTRA_SEASON_KEY"
        private const val EXTRA_PRE_SELECTED_TAB = "EXTRA_PRE_SELECTED_TAB"
        private const val EXTRA_PAGE_URL = "EXTRA_PAGE_URL"
        private const val EXTRA_TAB_ORDER = "EXTRA_TAB_ORDER"
        /**
         * Callers pass the page URL and tab name here, and onCreate reads them back by the same
         * private keys.
         */
        fun createIntent(context: Context, pageUrl: String, initialSeasonKey: Long, selectedTab: String, tabOrder: ArrayList<String?>): Intent =
                Intent(context, EpisodeListActivity::class.java)
                        .putExtra(EXTRA_PAGE_URL, pageUrl)
                        .putExtra(EXTRA_SEASON_KEY, initialSeasonKey)
                        .putExtra(EXTRA_PRE_SELECTED_TAB, selectedTab)
                        .putStringArrayListExtra(EXTRA_TAB_ORDER, tabOrder)
    }

    override fun getLogTag(): String = EpisodeListActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action bar must come from the toolbar first, because the two !! calls below rely on
        // it.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val viewModel = ViewModelProviders.of(this).get(SeriesViewModel::class.java)

        // The view model outlives configuration changes, so the intent's URL is applied only while
        // no value is set, and a later value is never overwritten.
        if (viewModel.seasonUrl.value == null) {
            viewModel.seasonUrl.value = intent.getStringExtra(EXTRA_PAGE_URL)
        }

        viewModel.headerItem.observe(this, Observer {
            header ->
            titleView.text = header?.seriesHeader?.let {
                header.seriesHeader.seasons?.find {
                    season -> season.guid == header.seriesHeader.seasonId
                }?.title
            }
        })

        // This is declared non-null, so a missing extra would throw here; createIntent always
        // supplies it.
        val preSelectedTab: String = intent.getStringExtra(EXTRA_PRE_SELECTED_TAB)
        replaceFragment(SeriesContentFragment.newInstance(preSelectedTab, true), R.id.episode_list_container)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_format, menu)
        // The route button is set up only when casting is enabled, and it stays hidden unless the
        // application also reports casting on.
        if(isCastEnabled()) {
            val mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext, menu, R.id.media_route_menu_item)
            val application = applicationContext as BaseApplication
            mediaRouteMenuItem.isVisible = application.isChromecastEnabled()
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow acts like the back key.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    private fun replaceFragment(fragment: BaseFragment, frameLayoutId: Int) {
        supportFragmentManager.beginTransaction().replace(frameLayoutId, fragment, fragment.fragmentName).commit()
    }

    override fun getLayoutResId(): Int = R.layout.activity_episode_list

    override fun getTrackingName(): String? = null

    override fun getStatusBarColor() = R.color.manatee_dark_tone

    override fun useImmersiveStatus(): Boolean = true
}
