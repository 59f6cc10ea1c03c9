/*
 * Hosts a series page built from several fragments that share one SeriesViewModel scoped to this
 * activity. onCreate seeds the model's seasonUrl from the intent only once, so a recreated
 * activity keeps its loaded state. It then attaches the image, header and extras fragments,
 * reusing any that the FragmentManager already holds under their tags. Observers on the model set
 * the toolbar title, show the tech notifier for the series guid, report errors as a red snackbar,
 * and add the content fragment the first time firstProgramIsOneOff is false. The companion
 * launchers send TV devices to TVActivity and open this activity everywhere else.
 */
package com.quanero.android.seriespage

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Menu
import butterknife.BindView
import com.google.android.gms.cast.framework.CastButtonFactory
import com.quanero.android.BaseApplication
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.custom_views.ExpandedTitleCollapsingToolbarLayout
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.leanback.TVActivity
import com.quanero.android.technotifier.TechNotifierFragment
import se.quanero.android.R

class SeriesActivity : BaseActivity() {

    @BindView(R.id.toolbar)
    protected lateinit var toolbar: Toolbar

    @BindView(R.id.toolbar_layout)
    protected lateinit var collapsingToolbar: ExpandedTitleCollapsingToolbarLayout

    /**
     * Ensures the content fragment is added at most once per activity instance; the flag is not
     * saved, so it starts false again after recreation.
     */
    private var contentAdded: Boolean = false

    override fun getLayoutResId(): Int = R.layout.activity_series

    override fun getLogTag(): String = SeriesActivity::class.java.simpleName

    override fun getTrackingName(): String = "format page"

    override fun getStatusBarColor(): Int = R.color.abbey_dark_tone

    override fun useImmersiveStatus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The toolbar must be installed as the action bar before supportActionBar is non-null and
        // the up arrow can be enabled.
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The same typeface is applied to both states, so the title keeps its font while the
        // toolbar collapses and expands.
        val typeface = ResourcesCompat.getFont(this, R.font.oduda_semi_bold)
        collapsingToolbar.setCollapsedTitleTypeface(typeface)
        collapsingToolbar.setExpandedTitleTypeface(typeface)

        val seriesModel = ViewModelProviders.of(this).get(SeriesViewModel::class.java)
        seriesModel.errorState.observe(this, Observer {
            // The Boolean may be null; comparing with true makes null and false both do nothing.
            if (true == it) {
                showErrorMessage(R.string.error_content_unavailable)
            }
        })

        // The ViewModel outlives a configuration change, so a value already present is kept and
        // the intent extra is not applied again.
        if (seriesModel.seasonUrl.value == null) {
            //data is initialized with series url here
            seriesModel.seasonUrl.value = intent.getStringExtra("SERIES_PAGE_URL")
        }

        //Set top fragment
        val imageFragment = supportFragmentManager.findFragmentByTag("SeriesImageFragment") as SeriesImageFragment? ?:
        SeriesImageFragment.newInstance(intent.getStringExtra("SERIES_LOWRES_IMAGE"))
        // Each lookup returns the fragment restored by the FragmentManager after recreation;
        // otherwise a new instance is created.
        val headerFragment = supportFragmentManager.findFragmentByTag("SeriesHeaderFragment")
                as SeriesHeaderFragment? ?: SeriesHeaderFragment.newInstance()
        val seriesFragment = supportFragmentManager.findFragmentByTag("SeriesContentFragment")
                as SeriesContentFragment? ?: SeriesContentFragment.newInstance(false)
        val seriesExtrasFragment = supportFragmentManager.findFragmentByTag("SeriesExtrasFragment")
                as SeriesExtrasFragment? ?: SeriesExtrasFragment.newInstance()
        // The content fragment is deliberately not added here; adding it waits for the
        // firstProgramIsOneOff observer below.
        addFragment(imageFragment, R.id.series_image_container)
        addFragment(headerFragment, R.id.series_header_container)
        addFragment(seriesExtrasFragment, R.id.series_extra_container)

        seriesModel.headerItem.observe(this, Observer {
            // A null header clears the title and passes a null guid on to the tech notifier.
            toolbar.title = it?.seriesHeader?.title

            showTechNotifier(it?.seriesHeader?.guid)
        })
        //At the biginning initialize SeriesContentFragment with info that no program had been selected yet
        //it might be changed further
        seriesModel.firstProgramIsOneOff.observe(this, Observer {

            // Only an explicit false adds the fragment, never null. For the values null, true,
            // false, false, it is added on the first false, and contentAdded stops the second
            // false from adding it again.
            if (!contentAdded && false == it) {
                addFragment(seriesFragment, R.id.series_content_container)
                contentAdded = true
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_format, menu)

        // The cast button is set up whenever casting is enabled for this activity, but it is shown
        // only if the application reports Chromecast as enabled.
        if (isCastEnabled) {
            val mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(applicationContext,
                    menu, R.id.media_route_menu_item)

            mediaRouteMenuItem.isVisible = BaseApplication.getInstance().isChromecastEnabled()
        }

        // Returning true makes the inflated menu visible.
        return true
    }

    private fun addFragment(fragment: BaseFragment, id: Int) {
        // replace removes whatever fragment occupies the container. commit is asynchronous, so the
        // fragment is attached later, not during this call.
        supportFragmentManager.beginTransaction().replace(id, fragment,
                fragment.fragmentName).commit()
    }

    override fun showErrorMessage(messageResId: Int) {
        val spannable = SpannableStringBuilder()
        spannable.append(getString(messageResId))
        // The red colour span covers the whole message, from 0 to its length.
        spannable.setSpan(ForegroundColorSpan(Color.RED), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or replaced; it is
        // anchored to the activity's content root.
        Snackbar.make(findViewById(android.R.id.content), spannable, Snackbar.LENGTH_INDEFINITE).show()
    }

    private fun showTechNotifier(guid: String?) {
        TechNotifierFragment.showForGuid(supportFragmentManager, R.id.root, guid)
    }

    companion object {

        /**
         * On TV only the page URL is forwarded, and the low-res image is dropped; lowResImage
         * defaults to an empty string.
         */
        fun launch(activity: Activity, pageUrl: String, lowResImage: String? = "") {
            if (DeviceUtils.isTelevision(activity.applicationContext)) {
                TVActivity.startSeriesPage(activity, pageUrl)
            } else {
                val intent = Intent(activity, SeriesActivity::class.java)
                intent.putExtra("SERIES_PAGE_URL", pageUrl)
                intent.putExtra("SERIES_LOWRES_IMAGE", lowResImage)
                activity.startActivity(intent)
            }
        }

        /**
         * Same as launch, but it also adds SERIES_SEASON_ID. The TV path forwards only the page
         * URL.
         */
        fun launchWithSeasonId(activity: Activity, pageUrl: String, seasonId: Long, lowResImage: String?) {

            if (DeviceUtils.isTelevision(activity.applicationContext)) {
                TVActivity.startSeriesPage(activity, pageUrl)
            } else {
                val intent = Intent(activity, SeriesActivity::class.java)
                intent.putExtra("SERIES_PAGE_URL", pageUrl)
                intent.putExtra("SERIES_LOWRES_IMAGE", lowResImage)
                intent.putExtra("SERIES_SEASON_ID", seasonId)
                activity.startActivity(intent)
            }
        }

        fun launchBySlug(activity: Activity, slug: Long, lowResImage: String?) {

            // Builds the page URL by substituting the slug into the "seriesPage" template, matched
            // case-sensitively. If that template is absent the result is null, and an empty string
            // is passed on instead.
            val seriesUrl = BaseApplication.getInstance().contentApiUrls["seriesPage"]
                    ?.replace("{slug}", slug.toString(), false)

            if (DeviceUtils.isTelevision(activity.applicationContext)) {
                TVActivity.startSeriesPage(activity, seriesUrl ?: "")
            } else {
                // launch checks for TV again, but this branch is reached only on non-TV devices.
                launch(activity, seriesUrl ?: "", lowResImage)
            }
        }

        fun launchBySlugWithSeason(activity: Activity, slug: Long, seasonId: Long, lowResImage: String?) {


            val seriesUrl = BaseApplication.getInstance().contentApiUrls["seriesPage"]
                    ?.replace("{slug}", slug.toString(), false)

            if (DeviceUtils.isTelevision(activity.applicationContext)) {
                TVActivity.startSeriesPage(activity, seriesUrl ?: "")
            } else {
                launchWithSeasonId(activity, seriesUrl ?: "", seasonId, lowResImage)
            }
        }
    }
}
