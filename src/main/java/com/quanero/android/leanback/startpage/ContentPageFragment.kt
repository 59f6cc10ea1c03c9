/*
 * Builds a leanback start page as a list of rows from the blocks loaded for the URL passed in the
 * fragment's arguments. loadContent observes the view model's mediator; each emission clears
 * rowsAdapter and adds one row per block that passes the login and content filter, and createRow
 * picks the row class and card presenter by block type. Some block types get no row at once: they
 * are handed to the view model through setFavoritesItem, setProgressItem or setRecommendationItem.
 * The view model's three result LiveData later insert, refresh or remove a dedicated row
 * (FeatureBoxListRow, SeriesListRow or ContentRow) at an index the view model supplies. The three
 * adapters behind those rows are created on first use and then kept, so later results only swap
 * their items.
 */
package com.quanero.android.leanback.startpage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v17.leanback.app.RowsSupportFragment
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.ClassPresenterSelector
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.Row
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.findItem
import com.quanero.android.common.ui.hasAnyContent
import com.quanero.android.common.ui.isHeaderItem
import com.quanero.android.common.ui.isUserContent
import com.quanero.android.contentpage.ContentPageViewModel
import com.quanero.android.data.resource.Resource
import com.quanero.android.leanback.HorizontalRowPresenter
import com.quanero.android.leanback.TitledItemAdapter
import javax.inject.Inject

class ContentPageFragment : RowsSupportFragment() {

    /**
     * The one row list shown on screen, edited both by the mediator rebuild and by the three
     * update methods.
     */
    private val rowsAdapter = ArrayObjectAdapter()

    private lateinit var viewModel: ContentPageViewModel

    /**
     * Created lazily and then reused, so a row that is already shown wraps the same instance and
     * sees new items through setItems alone.
     */
    private var continueWatchingAdapter: TitledItemAdapter? = null
    private var favoritesAdapter: TitledItemAdapter? = null
    private var recommendationsAdapter: TitledItemAdapter? = null

    @Inject
    protected lateinit var userService: LoginSession

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before loadContent, because the block filter there reads userService.
        BaseApplication.getInstance().component.inject(this)

        // ProgramListRow rows get the feature box presenter and ListRow rows the horizontal row
        // presenter.
        val presenterSelector = ClassPresenterSelector().apply {
            addClassPresenter(ListRow::class.java, HorizontalRowPresenter())
            addClassPresenter(ProgramListRow::class.java, TVFeatureBoxRowPresenter())
        }

        rowsAdapter.setPresenterSelector(presenterSelector)

        adapter = rowsAdapter

        // Wraps a handler so that null emissions are dropped and only non-null resources reach it.
        fun <T> lifecycleObserver(handler: (Resource<T>) -> Unit) = Observer<Resource<T>> { it?.apply { handler(this) } }

        viewModel = ViewModelProviders.of(this).get(ContentPageViewModel::class.java)

        loadContent()

        // Only SUCCESS results are applied; any other status leaves the rows as they are.
        viewModel.favoritesResult.observe(this, lifecycleObserver {
            if (it.status == Resource.ResourceStatus.SUCCESS) {
                updateContinueWatchingRow(it)
            }
        })

        viewModel.progressResult.observe(this, lifecycleObserver {
            if (it.status == Resource.ResourceStatus.SUCCESS) {
                updateFavoritesRow(it)
            }
        })
        viewModel.recommendationResult.observe(this, lifecycleObserver {
            if (it.status == Resource.ResourceStatus.SUCCESS) {
                updateRecommendationRow(it)
            }
        })
        viewModel.registerReceivers()
    }

    /**
     * Returns null when a block gets no row now. For example, a "continueWatching" block matches
     * the second branch, createContinueAdapter hands it to the view model and returns null, so
     * nothing is added and the row comes later through favoritesResult.
     */
    private fun createRow(block: Block): Row? {
        return when {
            block.type == "feature-box" || block.type == "sport-feature-box" -> {
                ProgramListRow(ProgramBlockRow(block, TVFeatureBoxCardPresenter(context!!)))
            }
            // Only the first program decides; a null or empty program list is not true here and
            // falls through to the later checks.
            block.programWrapper?.programList?.let {
                it.firstOrNull()?.hasLink()
            } == true || block.type == "continueWatching" -> {
                val adapter = createContinueAdapter(block) ?: return null
                ListRow(
                        HeaderItem(block.title),
                        adapter
                )
            }
            block.type == "all-channels" || block.type == "all-categories" -> {
                // Channels win over categories; if both are null the row is still added, with no
                // items.
                val items = block.programWrapper?.channels ?: block.programWrapper?.categories ?: emptyList()
                ListRow(
                        HeaderItem(block.title),
                        TitledItemAdapter(items, CategoryCardPresenter(block.type))
                )
            }
            else -> {
                val adapter = createProgramAdapter(block) ?: return null
                ListRow(
                        HeaderItem(block.title),
                        adapter
                )
            }
        }
    }

    // Favorites and recommendations are loaded separately by the view model, so no adapter is built here.
    private fun createProgramAdapter(block: Block): TitledItemAdapter? {
        // The two user-specific types are handed to the view model and yield null, so createRow
        // adds no row for them.
        return when (block.type) {
            "favorites" -> {
                viewModel.setProgressItem(block)
                return null
            }
            "recommendations-user-specific" -> {
                viewModel.setRecommendationItem(block)
                return null
            }
            else -> {
                TitledItemAdapter(block.programWrapper?.programList ?: emptyList(), TVSeriesCardPresenter(context!!), block.type)
            }
        }
    }

    private fun createContinueAdapter(block: Block): TitledItemAdapter? {
        if (block.type == "continueWatching") {
            viewModel.setFavoritesItem(block)
            return null
        }
        // Only "catch-up-latest-episode" cards show the remaining time; every other type reaching
        // here shows none.
        val showTimeRemaining = block.type == "catch-up-latest-episode"

        val timeMode = if (showTimeRemaining) VideoCardPresenter.TimeDisplayMode.SHOW_TIME_REMAINING else VideoCardPresenter.TimeDisplayMode.DO_NOT_SHOW
        return TitledItemAdapter(block.programWrapper?.programList ?: ArrayList(), VideoCardPresenter(context!!, timeMode), block.type)
    }

    private fun updateFavoritesRow(programListData: Resource<Block>) {
        if (favoritesAdapter == null) {
            favoritesAdapter = TitledItemAdapter(ArrayList(), TVSeriesCardPresenter(context!!))
        }

        // A null resource body, null content or null programs all end up as null here.
        val data = programListData.data?.programWrapper?.programList

        // No programs removes a shown SeriesListRow instead of leaving a stale one.
        if (data.isNullOrEmpty()) {
            rowsAdapter.findItem<Any> { it is SeriesListRow }?.apply {
                rowsAdapter.remove(this)
            }
            return
        }

        favoritesAdapter?.setItems(data)

        // Already shown: the setItems call above was enough, so inserting again would duplicate
        // the row.
        if (rowsAdapter.findItem<Any> { it is SeriesListRow } != null) {
            return
        }

        // The row goes to another index when the feature box row is already shown.
        val position = chooseValue(rowsAdapter.findItem<Any> { it is FeatureBoxListRow } != null, viewModel.favoritesIndex, viewModel.continueWatchingIndex)
        // favoritesAdapter is non-null here, since it was set at the top of this method.
        rowsAdapter.add(position, SeriesListRow(favoritesAdapter!!, HeaderItem(viewModel.favoritesTitle)))

    }

    private fun updateContinueWatchingRow(listData: Resource<Block>) {
        if (continueWatchingAdapter == null) {
            continueWatchingAdapter = TitledItemAdapter(ArrayList(), VideoCardPresenter(context!!))
        }

        // Reads programsWithProgress, not programs as the other update methods do.
        val program = listData.data?.programWrapper?.programsWithProgress

        program ?: return

        // Unlike the other two updates, a null or empty result keeps any FeatureBoxListRow already
        // shown.
        if (program.isEmpty())
            return

        continueWatchingAdapter?.setItems(program)

        val featureBoxRow = rowsAdapter.findItem<Any> { it is FeatureBoxListRow }
        if (featureBoxRow == null) {
            // The feature box row is inserted only once, at continueWatchingIndex.
            rowsAdapter.add(viewModel.continueWatchingIndex, FeatureBoxListRow(continueWatchingAdapter!!, HeaderItem(viewModel.continueWatchingTitle)))
        }
    }

    private fun updateRecommendationRow(listData: Resource<Block>) {
        if (recommendationsAdapter == null) {
            recommendationsAdapter = TitledItemAdapter(ArrayList(), TVSeriesCardPresenter(context!!), "recommendations-user-specific")
        }

        val data = listData.data?.programWrapper?.programList

        if (data.isNullOrEmpty()) {
            // ContentRow marks the recommendations row; only its first match is removed.
            rowsAdapter.findItem<Any> { it is ContentRow }?.apply {
                rowsAdapter.remove(this)
            }
            return
        }

        recommendationsAdapter?.setItems(data)

        if (rowsAdapter.findItem<Any> { it is ContentRow } != null) {
            return
        }
        val pos = chooseValue(rowsAdapter.findItem<Any> { it is FeatureBoxListRow } != null, viewModel.recommendationsIndex, viewModel.continueWatchingIndex)
        // The header takes the title from userContent, which is null when userContent is missing.
        rowsAdapter.add(pos, ContentRow(recommendationsAdapter!!, HeaderItem(listData.data!!.userContent?.title)))
    }

    private fun loadContent() {
        // Throws if the arguments are null or hold no String under "EXTRA_URL"; newInstance sets
        // both.
        val url: String = arguments!!["EXTRA_URL"] as String
        viewModel.mediator.observe(this, Observer {
            // Clearing also drops rows the update methods added; each returns only on its
            // observer's next successful result.
            rowsAdapter.clear()
            it
                    ?.filter {
                        // A block flagged hidden is never shown; user-specific blocks are only
                        // shown to logged-in users.
                        !it.isHidden && if (it.isUserContent())
                            userService.isLoggedIn()
                        else
                            it.hasAnyContent() || it.isHeaderItem()
                    }
                    ?.forEach {
                        // Rows are appended in block order, and blocks for which createRow returns
                        // null leave no gap.
                        createRow(it)?.let { row -> rowsAdapter.add(row) }
                    }
        })
        // Loading starts only after the observer above is in place.
        viewModel.loadPage(url)
    }

    companion object Factory {
        /**
         * Stores the URL under the same key that loadContent reads.
         */
        fun newInstance(url: String): ContentPageFragment {
            val fragment = ContentPageFragment()
            val args = Bundle()
            args.putString("EXTRA_URL", url)
            fragment.arguments = args

            return fragment
        }
    }
}
