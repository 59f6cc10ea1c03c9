/*
 * Shows a series' programs under tabs, one tab per block in the groups element of the
 * `SeriesViewModel` shared with the host activity. Each groups emission rebuilds `tabMap` and the
 * tab row, and `showBlock` then puts the chosen block into either a `ContestantAdapter` grid or
 * the `EpisodeAdapter` list. The selected tab's text is kept in `viewModel.selectedTabName` and passed to
 * and from `EpisodeListActivity` through code 982 (request code out, result code back). The header
 * element supplies `seriesCode` and `seasonId`, which are used when opening episodes, the player
 * and the full list.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Build.VERSION_CODES.LOLLIPOP
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.util.Pair
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import butterknife.BindView

import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.custom_views.CustomFontTextView
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.Logger
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.getAgeRating
import com.quanero.android.common.ui.getLoginRequiredImageUrl
import com.quanero.android.common.ui.getLoginRequiredMessage
import com.quanero.android.common.ui.isLoginRequired
import com.quanero.android.data.resource.Resource
import com.quanero.android.data.resource.Resource.ResourceStatus
import com.quanero.android.episodepage.EpisodeActivity
import com.quanero.android.formatpage.EpisodeListActivity

import se.quanero.android.R

class SeriesContentFragment : BaseFragment(), EpisodeAdapter.OnEpisodeClickListener {

    @BindView(R.id.episode_list_recyclerview)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.episodes_container)
    lateinit var container: View
    @BindView(R.id.format_clip_tabs)
    lateinit var tabsLayout: TabLayout
    @BindView(R.id.format_clip_tabs_spacer)
    lateinit var episodeDivider: View
    @BindView(R.id.episode_list_show_all)
    lateinit var showAllView: View

    /**
     * Set from the header's guid; it stays null until the header arrives, and navigation then
     * falls back to -1.
     */
    private var seriesCode: String? = null
    /**
     * Season id from the header, sent to `EpisodeListActivity`; null until the header arrives.
     */
    private var seasonId: Long? = null
    private lateinit var viewModel: SeriesViewModel
    /**
     * Maps tab text to block; if two blocks have the same title, the later one replaces the
     * earlier in the map while both tabs are still created.
     */
    private val tabMap = HashMap<String, Block>()
    private lateinit var episodeAdapter: EpisodeAdapter
    /**
     * Built the first time a grid block is shown, then reused.
     */
    private var gridAdapter: ContestantAdapter? = null

    override fun getFragmentName(): String = "SeriesContentFragment"

    override fun getContentViewId(): Int = R.layout.formatpage_episode_list

    override fun setupView(view: View, savedInstanceState: Bundle?) {
        // Scoped to the host activity, so `selectedTabName` and the other LiveData survive this fragment's
        // view being recreated.
        viewModel = ViewModelProviders.of(activity!!).get(SeriesViewModel::class.java)

        val context = context!!
        // Defaults to false when there are no arguments or the flag is absent.
        val showAll = arguments?.getBoolean("ARGUMENTS_SHOW_ALL", false) ?: false
        episodeAdapter = EpisodeAdapter(context, showAll, this)
        recyclerView.layoutManager = LinearLayoutManager(this.context)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = episodeAdapter

        viewModel.headerItem.observe(this, Observer<Block> { headerElement  ->
            seriesCode = headerElement?.seriesHeader?.guid
            seasonId = headerElement?.seriesHeader?.seasonId
        })

        val args = arguments
        // Applies the argument only while `selectedTabName` is unset, so a tab chosen earlier is not
        // overwritten; a null or empty argument (as passed by `newInstance(showAll)`) is ignored.
        if(viewModel.selectedTabName.value == null){
            if (args != null) {
                val preSelectedTab = args.getString("ARGUMENTS_PRE_SELECTED_TAB")
                if (preSelectedTab != null && !preSelectedTab.isEmpty()) {
                    viewModel.selectedTabName.value = arguments?.getString("ARGUMENTS_PRE_SELECTED_TAB")
                }
            }
        }

        viewModel.groupsItem.observe(this, Observer<Block>  { groupsElement ->
            val newMap = HashMap<String, Block>()
            val newTabs = ArrayList<TabLayout.Tab>()
            // A null element or null block list yields an empty map, which leads to
            // `showBlock(null)` below.
            val blocks: List<Block>? = groupsElement?.programWrapper?.blocks
            blocks?.let{
                for (block in blocks) {
                    // A block with no title gets an empty tab label and the empty key.
                    val displayText = block.title ?: ""
                    newMap[displayText] = block
                    val newTab = tabsLayout.newTab()
                    newTab.text = displayText
                    newTabs.add(newTab)
                }
            }

            // Keep the current tabs when the same tabs arrive with the same first program
            if (!newMap.isEmpty()) {
                val newTabNames = newMap.keys
                val oldTabNames = tabMap.keys
                if (newTabNames == oldTabNames) {
                    // The first entry in `HashMap` iteration order, which need not be the first
                    // tab shown.
                    val firstKey = newMap.entries.iterator().next().key
                    val firstNewProgram = newMap[firstKey]?.programWrapper?.programList?.firstOrNull()?.guid
                    val firstOldProgram = tabMap[firstKey]?.programWrapper?.programList?.firstOrNull()?.guid
                    if (firstNewProgram.equals(firstOldProgram)) {
                        return@Observer
                    }
                }
            }

            // The map and tab row are replaced wholesale, so stale tabs never stay next to new
            // ones.
            tabMap.clear()
            tabsLayout.clearOnTabSelectedListeners()
            tabsLayout.removeAllTabs()
            tabMap.putAll(newMap)

            if (!newTabs.isEmpty()) {
                for ((index, tab) in newTabs.withIndex()) {
                    tabsLayout.addTab(tab)
                    // `&&` binds tighter than `||`. With `selectedTabName` set to "Season 2", only the tab
                    // whose text is "Season 2" is selected; with `selectedTabName` null, tab 0 is
                    // selected. If no tab text matches a non-null `selectedTabName`, no block is shown.
                    if (viewModel.selectedTabName.value != null && tab.text == viewModel.selectedTabName.value
                            || viewModel.selectedTabName.value == null && index == 0) {
                        tab.select()
                        showBlock(tabMap[tab.text])
                    }
                }
            } else {
                showBlock(null)
            }

            // Runs after the tabs are added, because it styles the tab views that exist at that
            // moment.
            applyTabFonts()
            // Clearing first keeps exactly one copy of `tabSelectedListener` attached across
            // repeated emissions.
            tabsLayout.clearOnTabSelectedListeners()

            tabsLayout.addOnTabSelectedListener(tabSelectedListener)
        })

        viewModel.streamProgressMap.observe(this, Observer<Resource<MutableMap<String, StreamProgress>>> { resource ->
            if(resource?.status == ResourceStatus.SUCCESS) {
                episodeAdapter.setStreamProgresses(resource?.data ?: emptyMap())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 982 matches the request code used when starting `EpisodeListActivity` in `showBlock`.
        if (requestCode == 982){
            val selectedTab = data?.getStringExtra("RESULT_TAB_SELECTED")
            if(selectedTab != null){
                for(index in 0 until tabsLayout.tabCount){
                    val tab = tabsLayout.getTabAt(index)
                    if(tab?.text == selectedTab){
                        viewModel.selectedTabName.value = selectedTab
                        // Selecting the tab fires `tabSelectedListener`, which shows its block; a
                        // name that matches no current tab changes nothing.
                        tab?.select()
                        break
                    }
                }
            }
        }
    }

    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Looks the block up by the tab text; an unknown label passes null, which shows an
            // empty list.
            showBlock(tabMap[tab?.text])
            viewModel.selectedTabName.value =  tab?.text?.toString()
            val intent = Intent().apply {
                putExtra("RESULT_TAB_SELECTED", tab?.text?.toString())
            }
            // Reports the chosen tab to whatever started the host activity, using 982 as the
            // result code, the same number `onActivityResult` checks.
            activity?.setResult(982, intent)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    fun showBlock(block: Block?) {
        // Reattaches the list adapter before the branch, so `isShowingAll` below sees whichever
        // adapter the branch leaves attached.
        recyclerView.adapter = episodeAdapter
        // Blocks with these two group ids are shown as a grid; all others go to the episode list.
        if (block?.groupId == "group-1" || block?.groupId == "group-2") {
            if (gridAdapter == null) {
                val metrics = DisplayMetrics()
                val activity = activity!!
                val windowManager = activity.windowManager
                windowManager.defaultDisplay.getMetrics(metrics)
                // The screen width in pixels is passed to `ContestantAdapter` along with the
                // show-all flag.
                val screenWidthPx = metrics.widthPixels
                val context = context!!
                val showAll = arguments?.getBoolean("ARGUMENTS_SHOW_ALL", false) ?: false
                gridAdapter = ContestantAdapter(context, screenWidthPx, showAll, this)
            }
            // Two columns on tablets, one otherwise.
            if(DeviceUtils.isTablet(this.context!!.applicationContext))
                recyclerView.layoutManager = GridLayoutManager(this.context, 2)
            else
                recyclerView.layoutManager = GridLayoutManager(this.context, 1)
            gridAdapter!!.setItems(block?.programWrapper?.programList ?: emptyList())
            recyclerView.adapter = gridAdapter
        } else {
            val programs = block?.programWrapper?.programList
            // `seriesCode` goes to the adapter together with the programs; a null block passes
            // null programs.
            episodeAdapter.setEpisodes(programs, seriesCode)
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = episodeAdapter
        }
        // The divider is hidden only when no block is shown, for example when the groups element
        // had no blocks.
        episodeDivider.visibility = if (block != null) View.VISIBLE else View.GONE
        showAllView.visibility = if (isShowingAll()) View.GONE else View.VISIBLE
        // Replaces the listener on each call, so it always reads the tabs and selection current at
        // click time.
        showAllView.setOnClickListener {
            val tabNames = ArrayList<String?>()
            for(index in 0 until tabsLayout.tabCount){
                tabNames.add(tabsLayout.getTabAt(index)?.text.toString())
            }
            // Sends the season URL (or "" if unset), `seasonId` (or -1), the selected tab's text
            // and every tab name. The result comes back to `onActivityResult` with code 982.
            val intent = EpisodeListActivity.createIntent(context!!,
                    viewModel.seasonUrl.value ?: "",
                    seasonId?.toLong() ?: -1,
                    tabsLayout.getTabAt(tabsLayout.selectedTabPosition)?.text.toString(),
                    tabNames)
            startActivityForResult(Intent(intent), 982)
        }
    }

    /**
     * The last argument is true when the episode's format id differs from this page's
     * `seriesCode`.
     */
    override fun onEpisodeTransition(sharedViewElements: MutableList<Pair<View, String>>, episodeItem: ProgramObject, thumbnailUrl: String) {
        val episode = episodeItem.episode
        val intent = EpisodeActivity.createIntent(context,
                episodeItem,
                thumbnailUrl,
                episode?.formatId != seriesCode)

        val animation = createTransitionBundle(sharedViewElements)
        // A null bundle (before Lollipop, or if building it failed) falls back to a plain start
        // with no shared-element transition.
        if (animation != null)
            startActivity(intent, animation)
        else
            startActivity(intent)
    }

    override fun onEpisodeClick(position: Int, video: ProgramObject) {
        gaTracker.trackVideoClick(video.getLinkHref(), "format page", "episodes")
        // A null `seriesCode` is sent as -1. The login state is read from both the host
        // `BaseActivity` and `mUserService`, together with the video's login-required message,
        // image and age rating.
        PlayerNavigator.openVideo(activity,
                video.getGuidAsLong(),
                seriesCode?.toLong() ?: -1,
                video.links?.programLink?.href,
                (activity!! as BaseActivity).isCastSessionActive(),
                video.isLoginRequired(),
                video.getLoginRequiredMessage(),
                video.getLoginRequiredImageUrl(),
                utils.isLoggedIn(),
                PlaybackType.DEFAULT,
                video.getAgeRating(),
                gaTracker)
    }

    /**
     * Progress is shown only for logged-in users.
     */
    override fun shouldShowProgress(): Boolean {
        return utils.isLoggedIn()
    }

    /**
     * Adds the status bar and navigation bar backgrounds to the caller's list when those views
     * exist, so they join the scene transition under the standard window transition names. Any
     * exception while building the options is logged and null is returned.
     */
    private fun createTransitionBundle(sharedViewElements: MutableList<Pair<View, String>>?): Bundle? {
        var animation: Bundle? = null
        if (sharedViewElements != null && Build.VERSION.SDK_INT >= LOLLIPOP) {
            val statusBar = activity!!.findViewById<View>(android.R.id.statusBarBackground)
            val navigationBar = activity!!.findViewById<View>(android.R.id.navigationBarBackground)
            if (statusBar != null) {
                val pair = android.support.v4.util.Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME)
                sharedViewElements.add(pair)
            }
            if (navigationBar != null) {
                val pair = android.support.v4.util.Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME)
                sharedViewElements.add(pair)
            }
            try {
                animation = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, *sharedViewElements.toTypedArray()).toBundle()
            }catch (e: Exception){
                Logger.logException(tag, e)
            }
        }
        return animation
    }

    private fun applyTabFonts() {
        // Expects the first child of `TabLayout` to be a strip holding one `ViewGroup` per tab.
        // Every `TextView` inside gets the bold typeface and has all-caps turned off.
        val slidingTabStrip = tabsLayout.getChildAt(0) as ViewGroup

        for (i in 0 until slidingTabStrip.childCount) {
            val tabContainer = slidingTabStrip.getChildAt(i) as ViewGroup

            for (j in 0 until tabContainer.childCount) {
                val tabChild = tabContainer.getChildAt(j)
                if (tabChild is TextView) {
                    tabChild.setTypeface(CustomFontTextView.getMtgSansBoldTypeface(tabsLayout.context))
                    tabChild.isAllCaps = false
                }
            }
        }
    }

    private fun isShowingAll(): Boolean {
        // Asks whichever adapter is currently attached to the list: the episode adapter if it is
        // attached, otherwise the grid adapter, or false when no grid adapter exists yet.
        return if (recyclerView.adapter == episodeAdapter) {
            episodeAdapter.isShowingAll()
        } else {
            gridAdapter?.isShowingAll() ?: false
        }
    }

    override fun onDestroyView() {
            super.onDestroyView()
    }

    companion object {

        fun newInstance(showAll: Boolean): SeriesContentFragment {
            return newInstance("", showAll)
        }

        /**
         * Both values go into the fragment's arguments, where `setupView` reads them back under
         * the same keys.
         */
        fun newInstance(preSelectedTab: String, showAll: Boolean): SeriesContentFragment {
            val args = Bundle()
            args.putString("ARGUMENTS_PRE_SELECTED_TAB", preSelectedTab)
            args.putBoolean("ARGUMENTS_SHOW_ALL", showAll)
            val fragment = SeriesContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
