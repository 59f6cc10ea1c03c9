/*
 * Hosts the TV screens in one activity. onCreate picks a fragment from the intent, either from a
 * deep-link Uri or from a TVPage extra set by the companion helpers, then gives it a background
 * and arguments and shows it. Next the link is handed to DeepLinkViewModel, whose result opens a
 * series page or starts playback. New intents only feed the view model, so the fragment on screen
 * stays.
 */
package com.quanero.android.leanback

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.Logger
import com.quanero.android.common.ui.openVideo
import com.quanero.android.data.resource.Resource
import com.quanero.android.deeplink.DeepLinkType
import com.quanero.android.deeplink.DeepLinkViewModel
import com.quanero.android.leanback.recommendation.util.PageUri
import com.quanero.android.leanback.series.SeriesFragment
import com.quanero.android.leanback.startpage.TVMainFragment
import se.quanero.android.R
import javax.inject.Inject

class TVActivity : FragmentActivity() {

    private lateinit var deepLinkViewModel : DeepLinkViewModel
    @Inject protected lateinit var userService : LoginSession
    @Inject protected lateinit var googleAnalyticsIHelper : AnalyticsTracker


    /**
     * Page names from links are uppercased and looked up by constant name, so these names are also
     * the page names a link can carry.
     */
    enum class TVPage { MAIN, LOGIN, AGE_RESTRICTION, SERIES_PAGE, CATEGORY_DETAILS }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first because the deep-link observer reads userService and the tracker.
        BaseApplication.getInstance().component.inject(this)
        setContentView(R.layout.activity_main_tv)

        deepLinkViewModel = ViewModelProviders.of(this).get(DeepLinkViewModel::class.java)

        // Choosing the fragment and its arguments both read intent.data, so they must run before
        // handleIntent clears the link.
        val fragment: Fragment = getRequestedFragment(intent.data)
        // Series pages get a gradient, login and age confirmation keep the layout's background,
        // and everything else gets the main colour.
        when (fragment) {
            is ContentBrowseFragment -> findViewById<View>(R.id.main_frame)?.setBackgroundResource(R.color.tv_main_background_color)
            is SeriesFragment -> findViewById<View>(R.id.main_frame)?.setBackgroundResource(R.drawable.tv_series_page_background_gradient)
            is LoginFragment, is AgeConfirmFragment -> {}
            else -> findViewById<View>(R.id.main_frame)?.setBackgroundResource(R.color.tv_main_background_color)
        }

        // A link's page URL goes under the same EXTRA_PAGE_URL key the helpers use. Otherwise the
        // launch bundle is passed on whole, and without one the fragment gets no arguments.
        if (intent.data != null){
            val bundle = Bundle()
            bundle.putString("EXTRA_PAGE_URL", PageUri.getPageUrl(intent.data!!))
            fragment.arguments = bundle
        } else {
            fragment.arguments = intent.getBundleExtra(EXTRA_BUNDLE)
        }

        supportFragmentManager.beginTransaction()
                .replace(R.id.main_frame, fragment)
                .commit()

        // Handle the initial intent.
        handleIntent(intent)
        // Only SUCCESS results act. SERIES opens a new series page with the URL stored in the
        // SERIES bundle, or "" if none, and PLAYER plays the ProgramObject stored in the PLAYER
        // bundle. Other types, such as SIGNUP and RESETPASS, are only logged.
        deepLinkViewModel.linkResult.observe(this, Observer { result ->
            if (result?.status == Resource.ResourceStatus.SUCCESS)
                when(result.data){
                    DeepLinkType.SERIES -> startSeriesPage(this, DeepLinkType.SERIES.value.getString("bundle_link_key", ""))
                    DeepLinkType.PLAYER ->
                    {
                        val program = DeepLinkType.PLAYER.value.getParcelable<Parcelable>("bundle_program_key") as ProgramObject
                        program.openVideo(this, userService.isLoggedIn(), googleAnalyticsIHelper)
                    }
                    else -> Logger.errorFormat("TVActivity", "do nothing! we couldn't resolve the deeplink")
                }
            })
    }

    /**
     * Only the link is forwarded here; the fragment on screen is not replaced.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // If obtained new intent then update with new state.
        if (intent != null)
            handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // Nothing happens without data. Clearing the data and the activity's intent means the same
        // link is not read from the intent again.
        intent.data?.let {
            deepLinkViewModel.handleUri(intent.data)
            intent.data = null
            setIntent(null)
        }
    }

    /**
     * A Uri with no path segments gives the main page. Otherwise the page is uppercased and
     * matched to a TVPage, so "series_page" becomes SERIES_PAGE and a SeriesFragment; a null page,
     * or a web deep link's segment that names no TVPage ("tema/sommar"), falls back to MAIN. Without a Uri, EXTRA_PAGE decides; with neither, the main page is
     * shown.
     */
    private fun getRequestedFragment(uri: Uri?): Fragment =
        when  {
            uri != null ->
                if (uri.pathSegments.isEmpty())
                    TVMainFragment()
                else
                    when (PageUri.getPage(uri)?.toUpperCase()?.let { page -> TVPage.values().firstOrNull { it.name == page } } ?: TVPage.MAIN) {
                        TVPage.LOGIN -> LoginFragment()
                        TVPage.AGE_RESTRICTION -> AgeConfirmFragment()
                        TVPage.SERIES_PAGE -> SeriesFragment()
                        TVPage.CATEGORY_DETAILS -> ContentBrowseFragment()
                        TVPage.MAIN -> TVMainFragment()
                    }

            intent.hasExtra(EXTRA_PAGE) ->
                when (intent.getSerializableExtra(EXTRA_PAGE) as TVPage) {
                    TVPage.LOGIN -> LoginFragment()
                    TVPage.AGE_RESTRICTION -> AgeConfirmFragment()
                    TVPage.SERIES_PAGE -> SeriesFragment()
                    TVPage.CATEGORY_DETAILS -> ContentBrowseFragment()
                    TVPage.MAIN -> TVMainFragment()
                }

            else -> TVMainFragment()
        }


    companion object{
        /**
         * Each helper wraps its data in a bundle that onCreate hands to the chosen fragment as
         * arguments; program may be null here.
         */
        fun startLogin(context: Context, program: ProgramObject? = null){
            val bundle = Bundle()
            bundle.putParcelable("EXTRA_PLAY_PROGRAM", program)
            launch(context, TVPage.LOGIN, bundle)
        }

        fun startAgeRestriction(context: Context, programObject: ProgramObject){
            val bundle = Bundle()
            bundle.putParcelable("EXTRA_PLAY_PROGRAM", programObject)
            launch(context, TVPage.AGE_RESTRICTION, bundle)
        }

        fun startSeriesPageFromProgram(context: Context, programObject: ProgramObject) {
            val bundle = Bundle()
            // A program without a link opens the series page with an empty URL.
            bundle.putString("EXTRA_PAGE_URL", programObject.links?.series?.href ?:"")
            launch(context, TVPage.SERIES_PAGE, bundle)
        }

        fun startSeriesPage(context: Context, pageUrl:String){
            val bundle = Bundle()
            bundle.putString("EXTRA_PAGE_URL", pageUrl)
            launch(context, TVPage.SERIES_PAGE, bundle)
        }

        fun startCategoryDetails(context: Context, pageUrl: String){
            val bundle = Bundle()
            bundle.putString("EXTRA_PAGE_URL", pageUrl)
            launch(context, TVPage.CATEGORY_DETAILS, bundle)
        }

        /**
         * Starts a new TVActivity on every call, with the page and bundle under the keys that
         * getRequestedFragment and onCreate read.
         */
        private fun launch(context: Context, page: TVPage, bundle: Bundle){
            val intent = Intent(context, TVActivity::class.java)
            intent.putExtra(EXTRA_PAGE, page)
            intent.putExtra(EXTRA_BUNDLE, bundle)
            context.startActivity(intent)
        }

        private const val EXTRA_PAGE = "EXTRA_PAGE"
        private const val EXTRA_BUNDLE = "EXTRA_BUNDLE"
    }
}
