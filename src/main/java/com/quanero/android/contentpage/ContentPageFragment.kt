/*
 * Shows a scrollable list of content blocks loaded from a URL held in the fragment's arguments.
 * The companion factories put the page type, URL and tracking name into that bundle, and the
 * lifecycle methods read them back. onActivityCreated connects a ContentAdapter to a
 * ContentPageViewModel, starts the load, and observes the block list, the load state and three
 * per-block results. Blocks named favorites, continueWatching and recommendations-user-specific
 * are kept on the view model, so later results can replace them in the adapter by id. The hosting
 * activity hears about the first theme block and the finished page if it implements the nested
 * listener interfaces.
 */
package com.quanero.android.contentpage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import butterknife.BindView

import com.quanero.android.BaseApplication
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.Theme
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.Logger
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus
import com.quanero.android.technotifier.TechNotifierFragment

import se.quanero.android.R

class ContentPageFragment: BaseFragment() {

    // region View binds
    @BindView(R.id.contentpage_progressbar)
    protected lateinit var loadingView: View

    @BindView(R.id.contentpage_root_list)
    protected lateinit var contentList: RecyclerView
    // endregion

    private var pageType: ContentPageType?      = null
    private var viewModel: ContentPageViewModel?= null

    override fun getFragmentName(): String {
        // Reads the tracking name stored by newInstance; arguments!! throws if the fragment was
        // built without a factory.
        return arguments!!.getString(EXTRA_PAGE_TRACKING_NAME)
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_content_page
    }

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the argument is absent. pageType!! in onActivityCreated relies on
        // this having been set first.
        pageType = arguments!!.getSerializable(EXTRA_PAGE_TYPE) as ContentPageType
        contentList.layoutManager = LinearLayoutManager(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Reuses the view model if this instance already holds one; ViewModelProviders scopes it
        // to this fragment.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(ContentPageViewModel::class.java)
        }

        // Navigation tracking uses the tracking name stored in the arguments.
        // The remove buttons below are deliberately no-ops.
        val contentListener = object: ContentNavigator(getFragmentName()),
                ContentAdapter.ContentListener {
            override val activity: BaseActivity? get() {
                val currentActivity = this@ContentPageFragment.activity
                // Returns null while detached or finishing, so navigation never receives a dying
                // activity.
                return if (currentActivity != null && !currentActivity.isFinishing)
                    this@ContentPageFragment.activity as BaseActivity else null
            }
            override val tracker: AnalyticsTracker get() = gaTracker
            override val userService: LoginSession get() = this@ContentPageFragment.utils

            override fun onRemoveVideoClicked(programObject: ProgramObject) = Unit
            override fun onRemoveSeriesClicked(programObject: ProgramObject) = Unit
        }
        val contentAdapter = ContentAdapter(contentListener)
        contentList.adapter = contentAdapter

        // The flag is true only for the START page.
        viewModel?.loadPage(arguments!!.getString(EXTRA_PAGE_URL), pageType == ContentPageType.START)
        // Each emission replaces every block in the adapter, and a null list becomes empty.
        // Remembered blocks are assigned only when logged in; otherwise earlier values stay.
        viewModel?.mediator?.removeObservers(this)
        viewModel?.mediator?.observe(this, object: Observer<List<Block>?> {
            override fun onChanged(blocks: List<Block>?) {
                Logger.debugFormat(getFragmentName(), "blocks fetched:\n%s", blocks.toString())
                loadingView.visibility = View.GONE
                contentAdapter.setBlocks(blocks.orEmpty())
                // Resets on every emission, so each new list reports its own first theme block.
                // For example, [theme A, favorites, theme B] calls onThemeChanged(A) only, and
                // favoritesItem is set if logged in.
                var themeShown = false
                blocks?.forEach {
                    if (it.name == "favorites" && utils.isLoggedIn) {
                        viewModel?.setFavoritesItem(it)
                    }
                    else if (it.name == "continueWatching" && utils.isLoggedIn) {
                        viewModel?.setProgressItem(it)
                    }
                    else if (it.name == "recommendations-user-specific" && utils.isLoggedIn) {
                        viewModel?.setRecommendationItem(it)
                    }

                    // update the theme once on page load
                    if (activity is ThemeListener && it.type == "theme" && !themeShown) {
                        (activity as ThemeListener).onThemeChanged(it.theme!!)
                        themeShown = true
                    }
                }
                // notify the listener that the page was loaded
                val currentActivity = activity
                // A null pageType is reported as START.
                if (currentActivity != null && !currentActivity.isFinishing && activity is ContentPageListener) {
                    (activity as ContentPageListener).onContentPageSelected(pageType ?: ContentPageType.START)
                }
            }
        })
        // LOADING shows the spinner, and ERROR and SUCCESS hide it. A null or other status leaves
        // it unchanged.
        viewModel?.loadState?.removeObservers(this)
        viewModel?.loadState?.observe(this, object: Observer<ResourceStatus?> {
            override fun onChanged(status: ResourceStatus?) {
                if (status == ResourceStatus.LOADING) {
                    loadingView.visibility = View.VISIBLE
                }
                else if (status == ResourceStatus.ERROR) {
                    loadingView.visibility = View.GONE
                }
                else if (status == ResourceStatus.SUCCESS) {
                    loadingView.visibility = View.GONE
                }
            }
        })

        viewModel?.progressResult?.removeObservers(this)
        viewModel?.progressResult?.observe(this, object: Observer<Resource<Block>?> {
            override fun onChanged(result: Resource<Block>?) {
                // Updates run only once the result is no longer loading and the matching block has
                // been captured from the page. A null result passes this check, and its null data
                // goes to updateBlock as is.
                if (result?.status != ResourceStatus.LOADING && viewModel?.getProgressItem() != null) {
                    contentAdapter.updateBlock(viewModel?.getProgressItem()?.id!!, result?.data)
                }
            }
        })
        // Same rule as the progress result, keyed by the favorites block id.
        viewModel?.favoritesResult?.removeObservers(this)
        viewModel?.favoritesResult?.observe(this, object: Observer<Resource<Block>?> {
            override fun onChanged(result: Resource<Block>?) {
                if (result?.status != ResourceStatus.LOADING && viewModel?.getFavoritesItem() != null) {
                    contentAdapter.updateBlock(viewModel?.getFavoritesItem()?.id!!, result?.data)
                }
            }
        })
        // Same rule again, for the user-specific recommendations block.
        viewModel?.recommendationResult?.removeObservers(this)
        viewModel?.recommendationResult?.observe(this, object: Observer<Resource<Block>?> {
            override fun onChanged(result: Resource<Block>?) {
                if (result?.status != ResourceStatus.LOADING && viewModel?.getRecommendationItem() != null) {
                    contentAdapter.updateBlock(viewModel?.getRecommendationItem()?.id!!, result?.data)
                }
            }
        })
        // Called after all observers are attached.
        viewModel?.registerReceivers()

        showTechNotifier(pageType)
    }

    override fun onResume() {
        super.onResume()
        gaTracker.trackScreenView(arguments?.getString(EXTRA_PAGE_TRACKING_NAME))
    }

    private fun showTechNotifier(type: ContentPageType?) {
        // Places the notifier for this page type into R.id.main_content of the child fragment
        // manager; a null type is passed through.
        TechNotifierFragment.showForSection(childFragmentManager, R.id.main_content, type)
    }

    // region Factory
    companion object {
        private const val EXTRA_PAGE_TYPE = "EXTRA_PAGE_TYPE"
        private const val EXTRA_PAGE_URL = "EXTRA_PAGE_URL"
        private const val EXTRA_PAGE_TRACKING_NAME = "EXTRA_PAGE_TRACKING_NAME"

        val sportFragmentTag: String   = ContentPageType.SPORT.fragmentTag
        val startFragmentTag: String   = ContentPageType.START.fragmentTag

        /**
         * The URL is looked up by configKey in the application's content API map, and a missing
         * key yields an empty URL.
         */
        fun createSportFragment(): ContentPageFragment = newInstance(ContentPageType.SPORT,
                BaseApplication.getInstance().getContentApiUrls().get(ContentPageType.SPORT.configKey).orEmpty(),
                ContentPageType.SPORT.trackingName)
        fun createStartFragment(): ContentPageFragment = newInstance(ContentPageType.START,
                BaseApplication.getInstance().getContentApiUrls().get(ContentPageType.START.configKey).orEmpty(),
                ContentPageType.START.trackingName)
        /**
         * OTHER pages take the caller's URL and tracking name, because the enum's OTHER fields are
         * empty.
         */
        fun createOtherFragment(url: String, trackingName: String): ContentPageFragment = newInstance(ContentPageType.OTHER, url, trackingName)

        /**
         * The tracking name is stored for getFragmentName and onResume to read.
         */
        private fun newInstance(type: ContentPageType, url: String, trackingName: String): ContentPageFragment {
            val args = Bundle()
            args.putSerializable(EXTRA_PAGE_TYPE, type)
            args.putString(EXTRA_PAGE_URL, url)
            args.putSerializable(EXTRA_PAGE_TRACKING_NAME, trackingName)
            val f = ContentPageFragment()
            f.arguments = args
            return f
        }
    }
    // endregion

    enum class ContentPageType(
        val configKey: String,
        val techNotifierPage: String,
        val fragmentTag: String,
        val trackingName: String
    ) {
        /**
         * fragmentTag joins a prefix with the class simple name, e.g. "SportsContentPageFragment".
         */
        SPORT("sportPage", "sport",
                "Sports" + ContentPageFragment::class.java.simpleName, "sport"),
        START("startPage", "start",
                "Start" + ContentPageFragment::class.java.simpleName, "start"),
        /**
         * All fields are empty, so this entry has no config key and no tag.
         */
        OTHER("", "", "", "")
    }

    /**
     * An activity implementing this receives the first theme block of each loaded page.
     */
    interface ThemeListener {
        fun onThemeChanged(theme: Theme)
    }

    /**
     * An activity implementing this is told which page type loaded, but only while it is attached
     * and not finishing.
     */
    interface ContentPageListener {
        fun onContentPageSelected(type: ContentPageType)
    }
}
