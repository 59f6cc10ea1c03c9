/*
 * Builds the header of a series page from the activity-scoped SeriesViewModel. It shows the title,
 * the summary with an optional highlighted label, the channel and theme logos, a horizontal season
 * list, a sponsor ad and a favourite toggle. setupView must run first: it fetches the shared view
 * model, sets up the list and the toggle, and then registers the LiveData observers that drive
 * every later update. Taps on the toggle or a season go back into the view model, and its
 * favourite and season state flows back through the observers.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.airbnb.lottie.LottieAnimationView
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.custom_views.ChannelLogoView
import com.quanero.android.common.data.rest.dto.Season
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.contentpage.ThemePageActivity
import com.quanero.android.data.resource.Resource
import com.quanero.android.formatpage.FormatSponsorAdManager
import com.quanero.android.formatpage.SponsorAdLoader
import com.quanero.android.login.LoginActivityContainer
import com.quanero.android.videoplayer.ad.models.Freewheel
import se.quanero.android.R

/**
 * Carries no arguments; all content arrives through the view model shared with the host activity.
 */
class SeriesHeaderFragment : BaseFragment() {
    private lateinit var viewModel: SeriesViewModel
    /**
     * Stays null until the first header emission while the activity is alive, and is never rebuilt
     * after that.
     */
    private var seasonAdapter: SeasonAdapter? = null
    /**
     * Set on the first tap of the favourite toggle and not cleared afterwards. It decides whether
     * state changes animate.
     */
    private var favouriteClicked = false
    @BindView(R.id.series_favorite_toggle) protected lateinit var favouriteToggle: LottieAnimationView
    @BindView(R.id.series_channel_logo) protected lateinit var channelLogoView: ChannelLogoView
    @BindView(R.id.series_seasons_recyclerview) protected lateinit var seasonRecyclerView: RecyclerView
    @BindView(R.id.series_title) protected lateinit var titleView: TextView
    @BindView(R.id.format_theme_logo) protected lateinit var themeLogo: ImageView
    @BindView(R.id.format_description) protected lateinit var seasonDescription: TextView
    @BindView(R.id.format_sponsorlogo_container) protected lateinit var sponsorLogo: ViewGroup
    @BindView(R.id.seasons_container) protected lateinit var seasonContainer: ViewGroup
    @BindView(R.id.series_season_label) protected lateinit var seasonsTitle: TextView
    @BindView(R.id.series_season_spacer) protected lateinit var seasonSpacer: View

    override fun getFragmentName() = "SeriesHeaderFragment"

    override fun getContentViewId() = R.layout.fragment_series_header

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setupView(rootView: View, savedInstanceState: Bundle?) {
        // Scoped to the activity, so this fragment shares one SeriesViewModel with anything else
        // in it. Needs the fragment to be attached.
        viewModel = ViewModelProviders.of(activity!!).get(SeriesViewModel::class.java)

        seasonRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Despite its name this is the child's layout position, compared with the last
                // adapter index. With 3 seasons, position 2 gets the screen margin on its right,
                // and positions 0 and 1 get the default gap.
                val adapterItemCount = parent.getChildLayoutPosition(view)
                if (adapterItemCount == (seasonAdapter?.itemCount ?: 0) - 1) {
                    // Add padding to the item for the last item
                    outRect.right = resources.getDimension(R.dimen.activity_horizontal_margin).toInt()
                } else {
                    // For all other items, use default spacing between items instead
                    outRect.right = resources.getDimension(R.dimen.default_spacing).toInt()
                }
            }
        })
        seasonRecyclerView.isNestedScrollingEnabled = false

        favouriteToggle.setOnClickListener { favouriteView ->
            favouriteClicked = true
            // The toggle's current isSelected, which is the state before this tap, goes to the
            // view model. The UI only changes later, through the favoriteState observer.
            if (utils.isLoggedIn()) {
                val isSelected = favouriteToggle.isSelected
                val action = if (isSelected) "favourite deselect" else "favourite select"
                gaTracker.trackClick("click", "format page", action)
                viewModel.toggleFavorite(isSelected)
            } else {
                // Signed-out users get an upsell dialog instead. Each of the three buttons reports
                // its own label to the tracker before acting.
                AlertDialog.Builder(favouriteView.context)
                    .setTitle(R.string.login_favourite_button_upsell_title)
                    .setMessage(R.string.login_favourite_button_upsell_message)
                    .setPositiveButton(R.string.login_favourite_button_upsell_create_account) { dialog, which ->
                        gaTracker.trackFavouritesUpsell("create account")
                        LoginActivityContainer.startCheckIfUserExists(activity)
                    }
                    .setNegativeButton(R.string.login_favourite_button_upsell_login) { dialog, which ->
                        gaTracker.trackFavouritesUpsell("login")
                        LoginActivityContainer.start(activity)
                    }
                    .setNeutralButton(R.string.login_favourite_button_upsell_cancel) { dialog, which ->
                        gaTracker.trackFavouritesUpsell("close")
                        dialog.dismiss()
                    }
                    .create().show()
            }
        }
        observeViewModel()
    }

    private fun observeViewModel() {
        // Runs on each header emission. Title, description and logos are rebound every time, but
        // the season list is built only once.
        viewModel.headerItem.observe(this, Observer { item ->
            val seriesHeader = item?.seriesHeader
            titleView.text = seriesHeader?.title
            bindSeasonDescription(seriesHeader?.summary, seriesHeader?.contextualLabel)
            channelLogoView.loadLogo(seriesHeader?.channelId?.toInt())
            val theme = seriesHeader?.theme
            // The theme logo is shown and made clickable only when resizeUrl returns a URL. The
            // click falls back to empty strings when the link or theme id is missing.
            ImageLoader.resizeUrl(theme?.images?.logo?.url, resources.displayMetrics.widthPixels, 0)?.let {
                themeLogo.visibility = View.VISIBLE
                ImageLoader.loadWithPlaceholder(it, themeLogo)
                themeLogo.setOnClickListener {
                    ThemePageActivity.start(
                        context = context!!,
                        url = item?.pageLinks?.themePage?.href ?: "",
                        trackingName = theme?.id ?: "")
                }
            }

            // Setup season data
            activity?.takeIf { !it.isFinishing }?.let {
                if (seasonAdapter == null) {
                    // A season already chosen in the view model takes priority over the header's
                    // default season.
                    val seasonId = viewModel.seasonId.value ?: item?.seriesHeader?.seasonId
                    val seasons = item?.seriesHeader?.seasons
                    setupSeasonAdapter(seasonId, seasons)
                }
            }
        })

        viewModel.freewheel.observe(this, Observer {
            // Only a successful Freewheel resource triggers a sponsor ad load. Each success builds
            // a new manager.
            if (it?.status == Resource.ResourceStatus.SUCCESS) {
                showSponsorAd(it.data)
            }
        })

        viewModel.loadingState.observe(this, Observer { isLoading ->
            seasonAdapter?.setLoading(isLoading ?: false)
        })

        // Applied only on success and while the activity is not finishing. Null data counts as not
        // favourited.
        viewModel.favoriteState.observe(this, Observer { state ->
            if (state?.status == Resource.ResourceStatus.SUCCESS) {
                activity?.takeIf { !it.isFinishing }?.apply {
                    applyFavouriteState(state.data == true)
                }
            }
        })

        // When a program is selected, the season container and list are hidden. A null flag keeps
        // them visible.
        viewModel.firstProgramIsOneOff.observe(this, Observer { selected ->
            seasonContainer.visibility = if (selected == true) View.GONE else View.VISIBLE
            seasonRecyclerView.visibility = if (selected == true) View.GONE else View.VISIBLE
        })
    }

    private fun setupSeasonAdapter(seasonId: Long?, seasons: List<Season>?) {
        // A missing season id becomes -1L before it reaches the adapter.
        seasonAdapter = SeasonAdapter(seasonId ?: -1L, object : SeasonAdapter.SeasonSelectionListener {
            override fun onSeasonSelected(id: Long) {
                viewModel.selectSeason(id)
            }
        })
        seasonRecyclerView.adapter = seasonAdapter
        seasonAdapter?.setSeasons(seasons)
        val itemCount = seasonAdapter?.itemCount ?: 0
        // The title, list and spacer are hidden together when there are no seasons.
        seasonsTitle.visibility = if (itemCount < 1) View.GONE else View.VISIBLE
        seasonRecyclerView.visibility = if (itemCount < 1) View.GONE else View.VISIBLE
        seasonSpacer.visibility = if (itemCount < 1) View.GONE else
            View.VISIBLE
        // Only scroll when the selected season is not the first one
        val indexOfSelected = seasonAdapter?.getSelectedIndex() ?: 0
        // Scrolls only for an index from 1 to itemCount-1. With 5 seasons and index 3 selected it
        // scrolls to 3, while index 0 or any out-of-range index leaves the list where it is.
        if (indexOfSelected in 1..(itemCount - 1)) {
            seasonRecyclerView.scrollToPosition(indexOfSelected)
        }
    }

    /**
     * The series summary is required: without it the whole view is hidden, even if a contextual
     * label exists. The label is appended on a new line and styled bold and orange.
     */
    private fun bindSeasonDescription(seriesDescription: String?, seasonDesc: String?) {
        if (TextUtils.isEmpty(seriesDescription)) {
            seasonDescription.visibility = View.GONE
            return
        }
        seasonDescription.visibility = View.VISIBLE
        val sb = StringBuilder()
        sb.append(seriesDescription)
        var start = -1
        var end = -1
        if (!TextUtils.isEmpty(seasonDesc)) {
            sb.append(" \n")
            // For the summary "Abc" the separator brings the length to 5, so a label "New" spans 5
            // to 8. Because the summary is non-empty, start is always above 0 whenever a label is
            // appended.
            start = sb.length
            sb.append(seasonDesc)
            end = sb.length
        }
        val orange = ResourcesCompat.getColor(resources, R.color.neworange, context!!.theme)
        val spannable = SpannableString(sb)
        if (start > 0 && end > 0) {
            spannable.setSpan(ForegroundColorSpan(orange), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        seasonDescription.text = spannable
    }

    private fun showSponsorAd(freewheel: Freewheel?) {
        val manager = FormatSponsorAdManager()
        manager.loadSponsorAd(activity, freewheel, object : SponsorAdLoader.SponsorAdCallback {
            override fun onAdContainerReady(adSpot: ViewGroup?) {
                // The callback can arrive after the fragment has lost its context, in which case
                // nothing is attached or played.
                if (context == null) return
                attachSponsorLogo(adSpot)
                // Playback starts only after the ad view has been added to the container.
                manager.play()
            }
        })
    }

    private fun attachSponsorLogo(adSpot: ViewGroup?) {
        // A null ad spot hides the sponsor container. Otherwise the container is shown and the
        // spot put in it.
        sponsorLogo.visibility = if (adSpot != null) View.VISIBLE else View.GONE
        if (adSpot != null) {
            // A new season's header brings a new ad, which replaces the earlier one.
            sponsorLogo.removeAllViews()
            sponsorLogo.addView(adSpot)
        }
    }

    private fun applyFavouriteState(favouriteSelected: Boolean) {
        // Acts only when the requested state differs from the toggle's, so repeated emissions of
        // the same value do nothing.
        if (favouriteSelected != favouriteToggle.isSelected) {
            favouriteToggle.progress = 0f
            favouriteToggle.cancelAnimation()
            favouriteToggle.isSelected = favouriteSelected
            val stateDescriptionId = if (favouriteSelected) {
                // A selected state after a user tap uses the "selected" animation. A selected
                // state without a tap, such as on first load, uses the "loading" one.
                if (favouriteClicked) R.string.lottie_favorite_selected else R.string.lottie_favorite_loading
            } else R.string.lottie_favorite_unselected
            val stateDescription = getString(stateDescriptionId)
            // Deselection animates only after the user has tapped, so an unfavourited initial
            // state just sets isSelected. The string resource's value is passed to setAnimation as
            // the animation name.
            if (favouriteSelected || favouriteClicked) {
                favouriteToggle.setAnimation(stateDescription)
                favouriteToggle.playAnimation()
            }
        }
    }

    companion object {
        fun newInstance(): SeriesHeaderFragment {
            return SeriesHeaderFragment()
        }
    }

}
