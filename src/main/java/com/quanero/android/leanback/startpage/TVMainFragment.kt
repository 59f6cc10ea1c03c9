/*
 * Shows the TV start screen as a browse fragment whose header column lists sections: start, sport
 * (optional), all programs and settings. Each section is a PageRow, and a factory keyed on the
 * header id builds its content fragment; start and sport get a ContentPageFragment loaded from a
 * content URL in application config. The fragment moves the content container's top margin
 * depending on the section and the focused row. It routes item clicks to playback, series pages or
 * category details, and forwards login-state broadcasts to the current page fragment. In onCreate,
 * injection comes before any use of the injected fields, and the factory is registered before the
 * sections are added.
 */
package com.quanero.android.leanback.startpage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.OnItemViewSelectedListener
import android.support.v17.leanback.widget.PageRow
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.CategoryChannel
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.openVideo
import com.quanero.android.contentpage.ContentPageFragment.ContentPageType
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.TitledItemAdapter
import com.quanero.android.leanback.allprograms.AllProgramsFragment
import com.quanero.android.leanback.search.TVSearchActivity
import se.quanero.android.R
import javax.inject.Inject

class TVMainFragment : BrowseSupportFragment(), OnItemViewClickedListener {

    /**
     * Filled by the inject call in onCreate; reading either lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject protected lateinit var userService: LoginSession
    @Inject protected lateinit var googleAnalyticsHelper: AnalyticsTracker

    /**
     * loginStateReceiver calls this on the current main fragment when that fragment implements it,
     * so page fragments can refresh after login or logout.
     */
    interface UserSessionStateChangedListener {
        fun onSessionStateChanged()
    }

    /**
     * Holds one PageRow per section; it is set as the browse adapter in onCreate and filled by
     * addSections.
     */
    private val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
    /**
     * Section label sent to trackFormatClickWithVariant. Only creating the sport or start page
     * changes it, so after opening all programs or settings it keeps the previous page's value.
     */
    private var currentSection = "start"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BaseApplication.getInstance().component.inject(this)

        // The receiver instance registered here is the one unregistered in onDestroy; context!!
        // throws if the fragment is not attached.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(loginStateReceiver,
                IntentFilter("broadcast.login.state_changed"))

        setupBrowseStyle()

        setupSearch()

        setAdapter(rowsAdapter)

        mainFragmentRegistry.registerFragment(PageRow::class.java, object : BrowseSupportFragment.FragmentFactory<Fragment>() {
            override fun createFragment(row: Any?): Fragment {
                // The id is the SectionType id given to the HeaderItem in addSection, so the page
                // is chosen by id rather than by adapter position.
                val sectionId = (row as Row).headerItem.id
                return when (sectionId) {
                    SectionType.SPORT_PAGE.id -> {
                        currentSection = "sport"
                        // view can still be null when the factory runs early, and then
                        // applyContainerTopMargin does nothing.
                        applyContainerTopMargin(view, true)
                        // A missing config key yields an empty URL rather than null.
                        ContentPageFragment.newInstance(BaseApplication.getInstance()
                                .contentApiUrls[ContentPageType.SPORT.configKey] ?: "")
                    }
                    SectionType.ALL_PROGRAMS.id -> {
                        applyContainerTopMargin(view, true)
                        AllProgramsFragment()
                    }
                    SectionType.SETTINGS.id -> {
                        applyContainerTopMargin(view, true)
                        SettingsFragment()
                    }
                    else -> {
                        currentSection = "start"
                        // The start page keeps the negative top margin (remove = false), unlike
                        // the other sections.
                        applyContainerTopMargin(view, false)
                        ContentPageFragment.newInstance(BaseApplication.getInstance()
                                .contentApiUrls[ContentPageType.START.configKey] ?: "")
                    }
                }
            }
        })
        addSections()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The start page is the initial section, so the container begins with the negative margin
        // applied.
        applyContainerTopMargin(view, false)
        return view
    }

    /**
     * Sets the dock's top margin to 0 when remove is true, or to minus lb_browse_rows_margin_top
     * otherwise. For example, with a 100 px dimension and remove false, topMargin becomes -100.
     */
    private fun applyContainerTopMargin(view: View?, remove: Boolean, animate: Boolean = true) {
        val container = view?.findViewById<FrameLayout>(R.id.browse_container_dock)
        if (container != null) {
            val lp = container.layoutParams as FrameLayout.LayoutParams
            val resources = container.context.resources
            val topPadding = if (remove) 0 else
                -resources.getDimensionPixelSize(R.dimen.lb_browse_rows_margin_top)
            // Skipped when the margin already matches, so repeated calls from focus changes cause
            // no blink or relayout.
            if (lp.topMargin != topPadding) {
                if (animate) {
                    // With animate, the container is hidden before the jump and faded back in 300
                    // ms later by ContainerFadeRunnable, so the shift is not seen.
                    container.alpha = 0f
                }
                lp.topMargin = topPadding
                container.layoutParams = lp
                if (animate) {
                    container.postDelayed(ContainerFadeRunnable(container), 300)
                }
            }
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; the fragment must still be attached here, or
        // context!! throws.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(loginStateReceiver)
        super.onDestroy()
    }

    override fun onAttachFragment(fragment: Fragment?) {
        super.onAttachFragment(fragment)

        if (fragment is ContentPageFragment) {
            // Only ProgramListRow focus keeps the negative margin; any other row removes it.
            // animate is false so that each focus move does not fade the container.
            fragment.setOnItemViewClickedListener(this)
            fragment.setOnItemViewSelectedListener(object : OnItemViewSelectedListener {
                override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                            item: Any?,
                                            rowViewHolder: RowPresenter.ViewHolder?,
                                            row: Row?) {
                    applyContainerTopMargin(view, row !is ProgramListRow , false)
                }
            })
        } else if (fragment is AllProgramsFragment) {
            // Clicks inside AllProgramsFragment are handled by this fragment's onItemClicked.
            fragment.setOnItemViewClickedListener(this)
        }
    }

    /**
     * Each id becomes a HeaderItem id and is matched in the page factory, so ids must stay unique.
     */
    internal enum class SectionType constructor(val id: Long) {
        START_PAGE(0),
        SPORT_PAGE(1),
        ALL_PROGRAMS(2),
        SETTINGS(3)
    }

    private fun setupBrowseStyle() {
        headersState = BrowseSupportFragment.HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
        brandColor = ContextCompat.getColor(context!!, R.color.tv_menu_color)
        titleView = null as View?
        // Every header item is drawn by TVMainMenuHeaderPresenter, whatever its type.
        setHeaderPresenterSelector(MainPresenterSelector())
    }

    private fun setupSearch() {
        searchAffordanceColor = ContextCompat.getColor(requireContext(), R.color.neworange)
        setOnSearchClickedListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(activity, TVSearchActivity::class.java))
            }
        })
        // The stop override attaches the same search action to titleViewAdapter when its argument
        // is true; the start override clears it when its argument is false. Both then call the base
        // implementation.
        setBrowseTransitionListener(object : BrowseSupportFragment.BrowseTransitionListener() {
            override fun onHeadersTransitionStop(withHeaders: Boolean) {
                if (withHeaders) {
                    val searchOrb = titleViewAdapter
                    if (searchOrb != null) {
                        searchOrb.setOnSearchClickedListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                startActivity(Intent(activity, TVSearchActivity::class.java))
                            }
                        })
                    }
                }
                super.onHeadersTransitionStop(withHeaders)
            }

            override fun onHeadersTransitionStart(withHeaders: Boolean) {
                if (!withHeaders) {
                    val searchOrb = titleViewAdapter
                    if (searchOrb != null) {
                        searchOrb.setOnSearchClickedListener(null)
                    }
                }
                super.onHeadersTransitionStart(withHeaders)
            }
        })
    }

    /**
     * Insertion order sets header order. Sport is added only when isAppSportsEnabled, so positions
     * can shift while ids stay fixed.
     */
    private fun addSections() {
        addSection(SectionType.START_PAGE)
        if (BaseApplication.getInstance().isAppSportsEnabled) {
            addSection(SectionType.SPORT_PAGE)
        }
        addSection(SectionType.ALL_PROGRAMS)
        addSection(SectionType.SETTINGS)
    }

    private fun addSection(section: SectionType) {
        val list = PageRow(HeaderItem(section.id, null))
        rowsAdapter.add(list)
    }

    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                               item: Any?,
                               rowViewHolder: RowPresenter.ViewHolder?,
                               row: Row?) {
        // Block items act only when named continueWatching, and items of other types are ignored.
        // A Pair uses its first element if it is a ProgramObject, otherwise its second element.
        when (item) {
            is Block -> if (item.name == "continueWatching") {
                TVActivity.startLogin(context!!)
            }
            is ProgramObject -> handleProgramClick(item, row)
            is Pair<*, *> -> {
                val obj = item.first as? ProgramObject ?: item.second as? ProgramObject
                if (obj != null) {
                    handleProgramClick(obj, row)
                }
            }
            is CategoryChannel -> {
                // Uses the primary link URL, then the secondary one, and falls back to an empty
                // string when both are null.
                val categoryPageUrl = item.links.primaryLink?.href ?: item.links.fallbackLink?.href
                TVActivity.startCategoryDetails(activity!!, categoryPageUrl ?: "")
            }
        }
    }

    private fun handleProgramClick(program: ProgramObject,
                                   row: Row?) {
        // Programs with a link play directly; the others are tracked with the row title and open
        // the series page.
        if (program.hasLink()) {
            program.openVideo(activity!!, userService.isLoggedIn, googleAnalyticsHelper, PlaybackType.DEFAULT)
        } else {
            val programRow = row as? ListRow
            val adapter = programRow?.adapter as? TitledItemAdapter
            // The title is empty unless the row is a ListRow backed by a TitledItemAdapter.
            val title = adapter?.title ?: ""

            googleAnalyticsHelper.trackFormatClickWithVariant(currentSection, title, program.title);

            TVActivity.startSeriesPageFromProgram(activity!!, program)
        }
    }

    /**
     * Declared as a property so that onCreate and onDestroy use the same instance; it is created
     * at construction, before onCreate runs.
     */
    private val loginStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (mainFragment != null && mainFragment is UserSessionStateChangedListener) {
                (mainFragment as UserSessionStateChangedListener).onSessionStateChanged()
            }
        }
    }
}
