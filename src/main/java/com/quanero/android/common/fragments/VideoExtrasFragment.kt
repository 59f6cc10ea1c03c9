/*
 * Shows the related clips ("extras") of one program and starts playback when the user taps one.
 * newInstance stores the ProgramObject in the fragment's arguments. onActivityCreated reads that
 * program's link from the arguments, passes it to the view model and observes the related-clips
 * state. Each successful result goes to bindExtras, which either hides the section or fills the
 * list with an adapter whose clicks reach playExtra. The host activity must implement Listener,
 * which onAttach checks before any of this runs; playExtra later asks the host for its login
 * state.
 */
package com.quanero.android.common.fragments

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import butterknife.BindView
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.custom_views.CustomFontTextView
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.models.PlaybackType
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.PlayerNavigator
import com.quanero.android.common.ui.getAgeRating
import com.quanero.android.common.ui.getLoginRequiredImageUrl
import com.quanero.android.common.ui.getLoginRequiredMessage
import com.quanero.android.common.ui.isLoginRequired
import com.quanero.android.data.resource.Resource
import com.quanero.android.episodepage.EpisodeExtrasAdapter
import com.quanero.android.videoplayer.exoplayer.ContentPlayerViewModel
import se.quanero.android.R

class VideoExtrasFragment : BaseFragment() {

	companion object {
		private var argumentsKey = "ARGUMENTS_PROGRAM_OBJECT"
		private val TAG = VideoExtrasFragment::class.java.simpleName

		/**
		 * Callers should create the fragment through this method, because onActivityCreated reads
		 * the program only from the argument bundle under argumentsKey, and arguments are restored
		 * when the fragment is recreated.
		 */
		fun newInstance(programObject: ProgramObject): VideoExtrasFragment {
			val bundle = Bundle()
			bundle.putParcelable(argumentsKey, programObject)
			val fragment = VideoExtrasFragment()
			fragment.arguments = bundle
			return fragment
		}
	}

	@BindView(R.id.video_extras_container)
	protected lateinit var extrasContainer: View

	@BindView(R.id.video_extras_recyclerview)
	protected lateinit var recyclerView: RecyclerView

	@BindView(R.id.video_extras_title)
	protected lateinit var titleView: CustomFontTextView

	override fun getContentViewId() = R.layout.fragment_video_extras

	/**
	 * Assigned in onAttach, which runs before onActivityCreated, so the listener is set before any
	 * click can reach playExtra.
	 */
	private lateinit var listener: Listener

	private lateinit var episodePageViewModel: ContentPlayerViewModel

	override fun getFragmentName() = TAG

	override fun setupView(root: View, savedInstanceState: Bundle?) {
		// Nothing here for now
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// ViewModelProviders.of(this) scopes the view model to this fragment rather than to the
		// activity, so it outlives configuration changes but is not shared with sibling fragments.
		episodePageViewModel = ViewModelProviders.of(this).get(ContentPlayerViewModel::class.java)

		// If any step of this safe-call chain is missing, the result is null. Because `.let` is
		// called without `?.`, the block still runs and setPayableContentUrl receives null in that
		// case.
		arguments?.getParcelable<ProgramObject?>(argumentsKey)
				?.links
				?.programLink
				?.href
				?.let {
					episodePageViewModel.setPayableContentUrl(it)
				}

		// The observer is tied to this fragment's lifecycle. Only a non-null resource with SUCCESS
		// status reaches bindExtras; any other status leaves the current views unchanged.
		episodePageViewModel.relatedClipsState.observe(this, Observer<Resource<List<ProgramObject>>> { resource ->
			if (resource != null && resource.status == Resource.ResourceStatus.SUCCESS) {
				bindExtras(resource.data)
			}
		})
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onAttach(context: Context?) {
		super.onAttach(context)
		// Checking here makes a host that does not implement Listener fail as soon as it attaches
		// the fragment, not later on the first tap.
		if (context !is Listener) {
			throw IllegalArgumentException("activity must implement: " + VideoExtrasFragment::class.java.simpleName + "." + Listener::class.java.simpleName)
		} else {
			listener = context
		}
	}

	private fun bindExtras(extras: List<ProgramObject>?) {
		// An empty list hides the whole section, title included, instead of showing an empty list.
		if (extras!!.isEmpty()) {
			extrasContainer.visibility = View.GONE
		} else {
			extrasContainer.visibility = View.VISIBLE

			// The bold typeface is applied to the title only on tablets; phones keep the layout's
			// own typeface.
			if (DeviceUtils.isTablet(context)) {
				titleView.setOdudaBoldTypeface(context)
			}

			// Every successful emission builds a new adapter and layout manager, which replace the
			// ones from any earlier result.
			val extrasAdapter = EpisodeExtrasAdapter(context, object : EpisodeExtrasAdapter.OnExtraClickListener {
				override fun onItemClick(it: ProgramObject) = playExtra(it)
			})
			extrasAdapter.setItems(extras)
			recyclerView.adapter = extrasAdapter
			recyclerView.layoutManager = LinearLayoutManager(context)
		}
	}

	private fun playExtra(extra: ProgramObject) {
		// The tracking event is sent before navigation starts, so it is recorded even though the
		// player then takes over.
		gaTracker.trackVideoClick(extra.getLinkHref(), "episode page", "extraMaterial")

		// The two login arguments come from different sources: the host Listener and mUserService.
		PlayerNavigator.openVideo(
				activity,
				extra.getGuidAsLong(),
				-1L,
				extra.links?.programLink?.href,
				listener.isCastSessionActive(),
				extra.isLoginRequired(),
				extra.getLoginRequiredMessage(),
				extra.getLoginRequiredImageUrl(),
				utils.isLoggedIn(),
				PlaybackType.DEFAULT,
				extra.getAgeRating(),
				gaTracker
		)
	}

	/**
	 * The host activity must implement this; onAttach enforces it.
	 */
	interface Listener {
		fun isCastSessionActive(): Boolean
	}
}
