/*
 * Shows the series header image and, for a logged-in viewer with saved progress, a
 * continue-watching overlay with an episode still, title and animated progress bar. setupView
 * loads a low-resolution image from the arguments, then observes the activity-scoped
 * SeriesViewModel. The header block sets the series image, the groups block fills the episode
 * list, the playback-progress pair drives updateNextEpisode, and the selected-program flag toggles
 * the one-off play button. The views are shared between these observers, so the button's
 * visibility depends on which LiveData value arrived last.
 */
package com.quanero.android.seriespage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import butterknife.BindView

import com.quanero.android.BaseApplication
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.animation.ContinueWatchingAnimation
import com.quanero.android.common.animation.ProgressBarAnimation
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.data.rest.dto.StreamProgress
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.getAgeRating
import com.quanero.android.common.ui.isLoginRequired
import com.quanero.android.common.ui.isOneOff
import com.quanero.android.common.ui.setTextOrHide

import se.quanero.android.R

class SeriesImageFragment : BaseFragment() {

    /**
     * Building through newInstance puts the image URL in the arguments, which setupView reads with
     * a non-null assertion.
     */
    companion object Factory {
        private const val ARG_LOW_RES_IMG = "ARG_LOW_RES_IMG"

        fun newInstance(lowResImageUrl: String?): SeriesImageFragment {
            val args = Bundle()
            args.putString(ARG_LOW_RES_IMG, lowResImageUrl)

            val fragment = SeriesImageFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @BindView(R.id.format_play_image)
    protected lateinit var playBtn: ImageView
    @BindView(R.id.format_image_continue_watching_wrapper)
    protected lateinit var nextEpisodeWrapper: ViewGroup
    @BindView(R.id.format_page_video_progress)
    protected lateinit var nextEpisodeProgress: ProgressBar
    @BindView(R.id.format_page_next_episode)
    protected lateinit var nextEpisodeText: TextView
    @BindView(R.id.format_image)
    protected lateinit var seriesImageView: ImageView
    @BindView(R.id.format_continue_watching_episode_image)
    protected lateinit var continueWatchingEpisodeImage: ImageView
    @BindView(R.id.format_image_continue_watching_text)
    protected lateinit var continueWatchingTitle: TextView
    @BindView(R.id.oneoff_play_button)
    protected lateinit var oneOffPlayButton: ImageView

    /**
     * Both sizes are fixed once, when the fragment is constructed, from the application's display
     * metrics; height is 9/16 of width, so 1080 px wide gives 607 px after truncation.
     */
    private val screenWidth: Int
    private val imageHeight: Int
    /**
     * Assigned in setupView to either the tablet or phone overlay view, so it must not be read
     * before setupView runs.
     */
    private lateinit var continueWatchingOverlay: View

    /**
     * Series and episodes start null and are filled by ViewModel observers; every reader handles
     * null.
     */
    private var series: Block? = null
    private var episodes: List<ProgramObject>? = null
    /**
     * Becomes true after the first full overlay animation, so later progress updates only animate
     * the bar.
     */
    private var progressAnimated: Boolean = false

    init {
        val baseApplication: BaseApplication = BaseApplication.getInstance()
        val resources: Resources = baseApplication.resources
        screenWidth = resources.displayMetrics.widthPixels
        imageHeight = (screenWidth * 0.5625f).toInt()
    }

    override fun setupView(rootView: View?, savedInstanceState: Bundle?) {
        val lowResImageUrl = arguments!!.getString(ARG_LOW_RES_IMG)
        // The tablet and phone layouts each contain their own overlay view, picked here by device
        // type.
        val overlayResId = if (DeviceUtils.isTablet(BaseApplication.getInstance()))
            R.id.continue_watching_overlay_tablet else R.id.continue_watching_overlay_phone
        continueWatchingOverlay = rootView!!.findViewById(overlayResId)

        ImageLoader.loadResized(lowResImageUrl,
                screenWidth,
                imageHeight,
                seriesImageView,
                R.drawable.placeholder_16_9)

        // Scoping to the activity means this fragment receives the same ViewModel instance as
        // other fragments of that activity.
        val viewModel: SeriesViewModel = ViewModelProviders.of(activity!!).get(SeriesViewModel::class.java)
        viewModel.headerItem.observe(this, Observer<Block> { headerItemBlock ->
            series = headerItemBlock
            updateSeriesImage()
        })

        viewModel.groupsItem.observe(this, Observer<Block> { groupsBlock ->
            val episodeGroupBlock = groupsBlock?.programWrapper?.blocks?.firstOrNull {
                it.type == "group-episodes"
            }

            episodes = episodeGroupBlock?.programWrapper?.programList
        })

        viewModel.playbackProgress.observe(this, Observer<Pair<StreamProgress?, ProgramObject?>> {
            resumePlayback ->
            updateNextEpisode(resumePlayback ?: Pair<StreamProgress?, ProgramObject?>(null, null))
        })

        viewModel.firstProgramIsOneOff.observe(this, Observer {
            showPlayButton ->
            val showButton = showPlayButton == true && continueWatchingOverlay.visibility != View.VISIBLE

            oneOffPlayButton.visibility = if (showButton) View.VISIBLE else View.INVISIBLE

            if (showButton) {
                oneOffPlayButton.setOnClickListener {
                    // Plays the first episode in the list; the season id falls back to -1 when no
                    // header has arrived.
                    val episode = episodes?.firstOrNull()
                    if (episode != null) {
                        PlayerNavigator.openVideo(activity,
                                episode.getGuidAsLong(),
                                series?.seriesHeader?.seasonId ?: -1,
                                episode.links?.programLink?.href,
                                (activity as BaseActivity).isCastSessionActive(),
                                episode.isLoginRequired(),
                                episode.video?.loginRequired?.message,
                                episode.video?.loginRequired?.image?.url,
                                utils.isLoggedIn(),
                                PlaybackType.DEFAULT,
                                episode.getAgeRating(),
                                gaTracker)
                    }
                }
            }
        })
    }

    /**
     * Requires a logged-in user and both a progress and an episode; otherwise it hides the overlay
     * and shows only the series image.
     */
    private fun updateNextEpisode(resumePlayback: Pair<StreamProgress?, ProgramObject?>) {
        if (!utils.isLoggedIn() || resumePlayback.first == null || resumePlayback.second == null) {
            nextEpisodeWrapper.visibility = View.INVISIBLE
            continueWatchingOverlay.visibility = View.INVISIBLE
            continueWatchingEpisodeImage.visibility = View.INVISIBLE

            // A one-off program still gets its play button when there is no progress to resume.
            if (resumePlayback.second?.isOneOff() == true) {
                oneOffPlayButton.visibility = View.VISIBLE
            }
            updateSeriesImage()
            return
        }

        // show continue watching overlay
        oneOffPlayButton.visibility = View.INVISIBLE
        continueWatchingOverlay.visibility = View.VISIBLE
        nextEpisodeWrapper.visibility = View.VISIBLE
        continueWatchingEpisodeImage.visibility = View.VISIBLE

        // On tablets the series image stays visible beside the overlay, so it is refreshed here;
        // phones skip this.
        if (DeviceUtils.isTablet(BaseApplication.getInstance())) {
            updateSeriesImage()
        }


        val streamProgress = resumePlayback.first!!
        val episode = resumePlayback.second!!

        nextEpisodeWrapper.visibility = View.VISIBLE

        // One-off programs have no episode title to show, so the text is removed from layout.
        if (resumePlayback.second?.isOneOff() == true) {
            nextEpisodeText.visibility = View.GONE
        } else {
            nextEpisodeText.setTextOrHide(episode.combinedTitle ?: episode.title)
        }

        playBtn.setOnClickListener {
            // A stored position of exactly 0 is tracked as a new start; any other value, including
            // null, counts as a resume.
            val clickEvent: String = if (streamProgress.position == 0L) "continue watching new" else "continue watching resume"
            gaTracker.trackAuthenticationClick("format page", clickEvent)
            PlayerNavigator.openVideo(
                    activity,
                    episode.getGuidAsLong(),
                    -1,
                    episode.links?.programLink?.href,
                    (activity as BaseActivity).isCastSessionActive(),
                    episode.isLoginRequired(),
                    episode.video?.loginRequired?.message,
                    episode.video?.loginRequired?.image?.url,
                    utils.isLoggedIn(),
                    PlaybackType.DEFAULT,
                    episode.getAgeRating(),
                    gaTracker)
        }

        updateEpisodeImage(episode)
        updateProgressBar(streamProgress)
    }

    /**
     * Tablets use a fixed dimension for the width, phones the full window width; the height then
     * follows 16:9.
     */
    private fun updateEpisodeImage(episode: ProgramObject) {
        val width: Int

        if (DeviceUtils.isTablet(BaseApplication.getInstance())) {
            width = resources.getDimension(R.dimen.format_continue_watching_tablet_img_width).toInt()
        } else {
            width = activity!!.window.decorView.width
        }
        // 16:9 aspect ratio
        val height = (width / 1.7777778f).toInt()

        val imageUrl = ImageLoader.resizeUrl(episode.images?.primary?.url, width, height)
        ImageLoader.loadWithDrawable(imageUrl, continueWatchingEpisodeImage, continueWatchingEpisodeImage.drawable)
    }

    private fun updateProgressBar(streamProgress: StreamProgress) {
        // Null position counts as 0 and null duration as 1, which avoids dividing by zero. For
        // example, 300 of 1200 gives 25 percent.
        val position = streamProgress.position ?: 0L
        val duration = streamProgress.duration ?: 1L
        val progressPct = ((position.toDouble() / duration) * 100).toInt()

        // The first call animates the whole overlay together with the title, text and bar up to
        // the percentage; later calls animate only the bar, from its current progress to the new
        // value.
        if (!progressAnimated) {
            val nextEpisodeViews = arrayOf<View>(continueWatchingTitle,
                    nextEpisodeText,
                    nextEpisodeProgress)

            val animation = ContinueWatchingAnimation(
                    continueWatchingOverlay,
                    playBtn,
                    nextEpisodeProgress,
                    nextEpisodeViews,
                    progressPct)

            nextEpisodeWrapper.startAnimation(animation)
            progressAnimated = true
        } else {
            nextEpisodeProgress.startAnimation(ProgressBarAnimation(nextEpisodeProgress, progressPct, nextEpisodeProgress.progress))
        }
    }

    private fun updateSeriesImage() {
        // The header's page link is resized to the same screen-wide 16:9 size used for the
        // low-resolution image, and the current drawable is passed to the loader together with the
        // new URL.
        val url = ImageLoader.resizeUrl(series?.pageLinks?.link?.href, screenWidth, imageHeight)
        ImageLoader.loadWithDrawable(url, seriesImageView, seriesImageView.drawable)
    }

    override fun getContentViewId(): Int = R.layout.seriespage_image

    override fun getFragmentName(): String = "SeriesImageFragment"

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
