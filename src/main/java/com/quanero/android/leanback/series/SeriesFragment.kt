/*
 * Builds a TV series details screen from a SeriesViewModel: onCreate injects services, installs a
 * row presenter per row class, attaches the background and then subscribes to the view model's
 * LiveData streams. The header stream fills the season list and adds the title and action rows
 * once. The group stream rebuilds the ListRow content rows, and the progress streams update the
 * play action and the episode row in place. Three actions share one SparseArrayObjectAdapter keyed
 * 0 for play, 1 for season choice and 2 for favorite, and each observer replaces its slot. Card
 * clicks and action clicks all end in openProgram, the season dialog or a view model call.
 */
package com.quanero.android.leanback.series

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v17.leanback.app.BackgroundManager
import android.support.v17.leanback.app.DetailsSupportFragment
import android.support.v17.leanback.widget.Action
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.ClassPresenterSelector
import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter
import android.support.v17.leanback.widget.DetailsOverviewRow
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.HorizontalGridView
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ObjectAdapter
import android.support.v17.leanback.widget.OnActionClickedListener
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v17.leanback.widget.SparseArrayObjectAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import android.text.TextUtils
import android.view.View
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.Season
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.statistics.ga.AnalyticsTracker
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.common.ui.forEachItem
import com.quanero.android.common.ui.openVideo
import com.quanero.android.common.ui.runIfElse
import com.quanero.android.leanback.BackgroundTarget
import com.quanero.android.leanback.SeasonSelectionDialog
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.TitledItemAdapter
import com.quanero.android.leanback.startpage.TVSeriesCardPresenter
import com.quanero.android.seriespage.SeriesViewModel
import javax.inject.Inject
import se.quanero.android.R

/**
 * Acts as its own card-click listener and as the season dialog's callback, so both paths share
 * seasons, currentSeason and actionsAdapter.
 */
class SeriesFragment : DetailsSupportFragment(), OnItemViewClickedListener, SeasonSelectionDialog.OnSeasonSelectedListener {

    /**
     * Field-injected in onCreate; userService is read only by openProgram, while the favorite and
     * startup logic use viewModel.isLoggedIn instead.
     */
    @Inject protected lateinit var userService: LoginSession
    @Inject protected lateinit var googleAnalyticsHelper: AnalyticsTracker

    private lateinit var backgroundManagerTarget: BackgroundTarget
    /**
     * Assigned in bindViewModel; onCreate reads isLoggedIn only after that call.
     */
    private lateinit var viewModel:SeriesViewModel

    private var backgroundManager: BackgroundManager? = null

    /**
     * Valid only after setupRowsPresenter has installed an ArrayObjectAdapter, and the cast throws
     * for any other adapter type. It calls super.getAdapter, so the getAdapter override below does
     * not recurse.
     */
    val rowsAdapter: ArrayObjectAdapter
        get() = super.getAdapter() as ArrayObjectAdapter

    /**
     * Holds the details row's buttons by slot id: 0 play, 1 season, 2 favorite. Calling set on an
     * occupied slot replaces that button, and items are ordered by key, so play sits leftmost
     * whenever it exists.
     */
    private val actionsAdapter = SparseArrayObjectAdapter()
    /**
     * Refilled from each header block and read by the season dialog and onSeasonSelected; empty
     * until the first header arrives.
     */
    private val seasons = ArrayList<Season>()

    /**
     * Set from the header's seasonId or from the dialog; stays null when no season guid matches.
     */
    private var currentSeason:Season? = null


    override fun getAdapter(): ObjectAdapter = rowsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before anything touches userService or googleAnalyticsHelper.
        BaseApplication.getInstance().component.inject(this)
        setOnItemViewClickedListener(this)
        setupRowsPresenter()
        // Runs before bindViewModel because the header observer calls backgroundManagerTarget, a
        // lateinit that would throw if it were still unset.
        setupBackgroundManager()
        bindViewModel()

        backgroundManagerTarget.loadBackground(null)
        // Logged-out users get a hollow favorite button at once, since favoriteState only fills
        // slot 2 when its resource carries data.
        if(!viewModel.isLoggedIn) {
            actionsAdapter.set(2, Action(
                    2.toLong(),
                    getString(R.string.formatpage_favorite),
                    null,
                    AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tv_heart_hollow)))
        }
    }

    private fun bindViewModel() {
        viewModel = ViewModelProviders.of(this).get(SeriesViewModel::class.java)

        // Each block replaces the season list wholesale; a null block or header empties it and
        // leaves currentSeason null.
        viewModel.headerItem.observe(this, Observer { block: Block? ->
            seasons.clear()

            block?.seriesHeader?.seasons?.let { seasons.addAll(it) }

            // For example, with seasonId 7 and seasons whose guids are 5, 7 and 9, the second
            // season becomes current.
            currentSeason = seasons.firstOrNull { it.guid == block?.seriesHeader?.seasonId }

            // The title and details rows are added only on the first header, with the details row
            // at index 1. Later headers change the seasons and background but never the title.
            if (rowsAdapter.size() == 0) {
                rowsAdapter.add(SeriesTitleRow(block?.seriesHeader?.title))
                rowsAdapter.add(createDetailsRowInstance())
            }

            backgroundManagerTarget.loadBackground(viewModel.getNextPageUrl())
        })

        // Only the second lambda does work, writing the season button into slot 1; on the other
        // branch any existing button stays as it is.
        viewModel.firstProgramIsOneOff.observe(this, Observer { selectedSingleProgram ->
            if (selectedSingleProgram != null) runIfElse(selectedSingleProgram,
                    {},
                    {
                        // For a title of "3" isDigitsOnly is true and the label reads the season
                        // prefix, a space, then 3. A title such as "Winter" gets ": " instead.
                        val classifier = currentSeason?.title?.let { chooseValue(TextUtils.isDigitsOnly(it), " ", ": ") }
                        actionsAdapter.set(1, Action(
                                1.toLong(),
                                "${getString(R.string.format_season_title)}${classifier}${currentSeason?.title}",
                                null,
                                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tv_menu)))
                    })

        })

        viewModel.playbackProgress.observe(this, Observer {
            // Only a pair whose second element is non-null produces a play button, labelled with
            // that entry's title.
            it?.second?.let { playbackProgress ->
                actionsAdapter.set(0, Action(
                        0.toLong(),
                        getString(R.string.tv_play_episode, playbackProgress.title),
                        null,
                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tv_series_page_play)))

                // After the button is placed, selection in the actions grid moves to position 0
                // after a delay; that position is play because slot 0 sorts first.
                activity?.findViewById<HorizontalGridView>(R.id.details_overview_actions)?.let { view ->
                    view.postDelayed({ view.setSelectedPosition(0) }, 200)
                }
            }
        })

        // A resource without data leaves the heart unchanged; true shows the solid heart and false
        // the hollow one.
        viewModel.favoriteState.observe(this, Observer { favoriteResource ->
            favoriteResource?.data?.let { favorite ->
                val imageResId = chooseValue(favorite, R.drawable.ic_tv_heart_solid,
                        R.drawable.ic_tv_heart_hollow)
                actionsAdapter.set(2, Action(
                        2.toLong(),
                        getString(R.string.formatpage_favorite),
                        null,
                        AppCompatResources.getDrawable(requireContext(), imageResId)))
            }
        })

        viewModel.groupItems.observe(this, Observer {
            // ListRows are gathered first and removed afterwards so the adapter is not changed
            // while forEachItem walks it. The details row, which is not a ListRow, keeps its
            // place.
            val currentRows = mutableListOf<ListRow>()

            rowsAdapter.forEachItem<Any> { item ->
                if (item is ListRow) {
                    currentRows.add(item)
                }
            }

            for (item in currentRows) {
                rowsAdapter.remove(item)
            }

            // Groups with a null isEpisodes are skipped. Episode groups use EpisodePresenter
            // inside a SeriesRowWithId, and all others use TVSeriesCardPresenter inside a
            // SeriesRow.
            it?.forEach { group ->
                group.isEpisodes?.let { isEpisodes ->
                    (chooseValue<Presenter>(isEpisodes,
                            EpisodePresenter(activity!!),
                            TVSeriesCardPresenter(context!!)))?.let { presenter ->

                        val headerItem = HeaderItem(group.title)
                        // A group with no programWrapper or programs still gets a row, backed by
                        // an empty list.
                        val items = group.programWrapper?.programList ?: ArrayList()
                        val titleItemAdapter = TitledItemAdapter(items,
                                presenter)
                        // The episode group's row gets id 56 so progress updates can find it
                        val id = chooseValue(group.type == "group-episodes", 56, -1).toLong()

                        // Non-episode rows carry no id. An episode group whose type is not
                        // "group-episodes" gets id -1, so episodeProgressList never reaches it.
                        val data = chooseValue<Row>(presenter is TVSeriesCardPresenter,
                                SeriesRow(headerItem, titleItemAdapter),
                                SeriesRowWithId(id, headerItem, titleItemAdapter))
                        rowsAdapter.add(data)
                    }

                }
            }
        })

        viewModel.episodeProgressList.observe(this, Observer {
            it?.let {
                // Each progress list replaces the whole item list of every row with id 56, not
                // single items.
                rowsAdapter.forEachItem<Any> { item ->
                    if (item is SeriesRowWithId && item.id == 56L) {
                        (item.adapter as TitledItemAdapter).setItems(it)
                    }
                }
            }
        })

        // The page URL from the fragment arguments is passed to seasonUrl last, once every
        // observer above is registered; a missing argument passes null.
        viewModel.seasonUrl.value = arguments?.getString("EXTRA_PAGE_URL")
    }

    override fun onResume() {
        super.onResume()
        // Reloads the background on each return to the foreground from the same URL source the
        // header observer uses.
        backgroundManagerTarget.loadBackground(viewModel.getNextPageUrl())
    }

    private fun setupRowsPresenter() {
        // Each row class gets its own presenter; SeriesRowWithId needs an entry alongside
        // SeriesRow so episode rows use SeriesEpisodesPresenter.
        val rowsPresenterLookup = ClassPresenterSelector().apply {
            addClassPresenter(DetailsOverviewRow::class.java, createActionPresenter())
            addClassPresenter(SeriesTitleRow::class.java, SeriesTitlePresenter())
            addClassPresenter(SeriesRow::class.java, SeriesRowPresenter())
            addClassPresenter(SeriesRowWithId::class.java, SeriesEpisodesPresenter())
        }
        setAdapter(ArrayObjectAdapter(rowsPresenterLookup))
    }

    private fun setupBackgroundManager() {
        backgroundManager = BackgroundManager.getInstance(activity)
        if (backgroundManager?.isAttached == false) {
            backgroundManager?.attach(activity?.window)
        }

        // backgroundManager!! holds because it was assigned from getInstance just above.
        backgroundManagerTarget = BackgroundTarget(BaseApplication.getInstance(), backgroundManager!!)
    }

    private fun createDetailsRowInstance(): Row {
        val detailsOverviewRow = DetailsOverviewRow(Any())
        // The row shares actionsAdapter, so every later set on a slot shows up in this row's
        // buttons without rebuilding the row.
        detailsOverviewRow.setActionsAdapter(actionsAdapter)
        return detailsOverviewRow
    }

    private fun createActionPresenter(): Presenter {
        // SeriesDetailsRowPresenter draws the description area and DetailsOverviewLogoPresenter
        // the logo of the full-width details row.
        val detailsPresenter = FullWidthDetailsOverviewRowPresenter(SeriesDetailsRowPresenter(), DetailsOverviewLogoPresenter())
        detailsPresenter.backgroundColor = ContextCompat.getColor(activity!!, R.color.tv_series_background_color)
        detailsPresenter.actionsBackgroundColor = ContextCompat.getColor(activity!!, R.color.tv_series_action_background_color)
        detailsPresenter.initialState = 0

        detailsPresenter.setOnActionClickedListener(object : OnActionClickedListener {
            override fun onActionClicked(action: Action) {
                when {
                    action.id == 1L -> {
                        context?.let {
                            // The dialog gets the shared season list and the current guid narrowed
                            // to Int, and it reports back through onSeasonSelected.
                            val seasonDialog = SeasonSelectionDialog.create(it, seasons, currentSeason?.guid?.toInt(), this@SeriesFragment)
                            seasonDialog.show()
                        }

                    }
                    action.id == 2L -> {
                        if(viewModel.isLoggedIn) {
                            // Reads the favorite state from the button itself. It counts as set
                            // when slot 2's icon shares its constantState with a freshly loaded
                            // solid heart, and as false when the slot is empty.
                            val isFavorite = actionsAdapter.lookup(2)?.let { favorite ->
                                (favorite as Action).icon.constantState ==
                                        AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tv_heart_solid)?.constantState
                            } ?: false
                            viewModel.toggleFavorite(isFavorite)
                        } else {
                            // Logged-out users are sent to the login page instead of toggling.
                            context?.let { TVActivity.startLogin(it) }
                        }
                    }
                    action.id == 0L -> {
                        // Play does nothing until the view model has a currentEpisode.
                        viewModel.currentEpisode?.let { openProgram(it) }
                    }
                }
            }
        })
        return detailsPresenter
    }

    override fun onItemClicked(viewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        // Items arrive either as a Pair whose first element is the program or as a bare
        // ProgramObject; anything else is ignored.
        val loadingProgram: ProgramObject? = when (item) {
            is Pair<*, *> -> {
                item.first as ProgramObject
            }
            is ProgramObject -> {
                item
            }
            else -> null
        }

        loadingProgram?.let { openProgram(it) }
    }

    private fun openProgram(program: ProgramObject) {
        // Programs with a link start playback with the login state and tracker; all others open as
        // a series page through TVActivity.
        if (program.hasLink()) {
            program.openVideo(activity!!,
                    userService.isLoggedIn,
                    googleAnalyticsHelper,
                    PlaybackType.DEFAULT)
        } else {
            TVActivity.startSeriesPageFromProgram(activity!!, program)
        }
    }

    override fun onSeasonSelected(seasonId: Int) {
        // Requires seasonId to match a guid in seasons, since the dialog draws from that same
        // list; first throws otherwise.
        val season = seasons.first { it.guid == seasonId.toLong() }

        currentSeason = season

        // Unlike the header observer, this label always puts ": " between the prefix and the
        // title, even for numeric titles.
        actionsAdapter.set(1, Action(
                1.toLong(),
                "${getString(R.string.format_season_title)}: ${currentSeason?.title}",
                null,
                AppCompatResources.getDrawable(requireContext(), R.drawable.ic_tv_menu)))

        // The view model is told last, after the local state and the button already show the new
        // season.
        viewModel.selectSeason(season.guid)
    }

    override fun onStop() {
        backgroundManager?.let { it.release() }
        super.onStop()
    }

    override fun onDestroy() {
        // Released here; onStop reaches the manager only through a null check.
        backgroundManager = null
        super.onDestroy()
    }

    override fun onSetDetailsOverviewRowStatus(presenter: FullWidthDetailsOverviewRowPresenter?,
                   viewHolder: FullWidthDetailsOverviewRowPresenter.ViewHolder?, position: Int, subposition: Int, headerOffset: Int) {
        super.onSetDetailsOverviewRowStatus(presenter, viewHolder, position, subposition, headerOffset)
        // Makes the description view non-focusable each time the overview row's status is set, so
        // D-pad focus cannot land on it.
        val overviewDescriptionView = activity?.findViewById<View>(R.id.details_overview_description)
        overviewDescriptionView?.isFocusable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
