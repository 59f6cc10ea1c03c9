/*
 * Shows a list of programs with two horizontal filter rows, one for category and one for channel,
 * and a summary label of the current filter. Taps on the filter rows are passed to
 * AllProgramsPageViewModel, which publishes the filtered program list back to the program adapter.
 * setupView creates the adapters and hides the list behind a progress bar. onActivityCreated then
 * observes the view model's categories, channels, status and programs, so the adapters must exist
 * before those observers fire. Scroll changes and program taps are passed to the host context when
 * it implements ProgramActionListener.
 */
package com.quanero.android.allprograms

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView

import com.quanero.android.allprograms.models.AllProgramsPageViewModel
import com.quanero.android.allprograms.models.FilterItem
import com.quanero.android.common.BaseFragment
import com.quanero.android.common.custom_views.RecyclerItemClickListener
import com.quanero.android.common.custom_views.StickyScrollList
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.Logger
import com.quanero.android.data.resource.Resource

import se.quanero.android.R

class AllProgramsFragment : BaseFragment(), ProgramsAdapter.ProgramClickListener {
    companion object {
        private val TAG = AllProgramsFragment::class.java.simpleName
        /**
         * Exposes the private TAG to callers; it is the same value that getFragmentName returns.
         */
        val tag get() = TAG

    }

    override fun getFragmentName() = TAG

    @BindView(R.id.all_programs_list) protected lateinit var allProgramsListView: StickyScrollList
    @BindView(R.id.allprograms_category_list) protected lateinit var categoryFilterList: RecyclerView
    @BindView(R.id.allprograms_channel_list) protected lateinit var channelFilterList: RecyclerView

    @BindView(R.id.allprograms_filter_icon) protected lateinit var filterButtonIcon: ImageView
    @BindView(R.id.allprograms_filter_text) protected lateinit var filterText: TextView
    @BindView(R.id.allprograms_filter_section) protected lateinit var filterSection: View
    @BindView(R.id.allprograms_progressbar) protected lateinit var progressBar: ProgressBar
    @BindView(R.id.no_content_textview) protected lateinit var noContentFoundLabel: TextView

    private lateinit var adapter: ProgramsAdapter
    private lateinit var categoryAdapter: FilterAdapter
    private lateinit var channelAdapter: FilterAdapter

    /**
     * Obtained in onActivityCreated; the filter click handlers use it through ?. so a tap before
     * that point changes only the adapter highlight.
     */
    private var viewModel: AllProgramsPageViewModel? = null

    /**
     * Kept on the fragment instance rather than the view, so setupFilterToggle restores the
     * expanded or collapsed state when the view is created again.
     */
    private var filterExpanded = false
    /**
     * Set only when the attached context implements ProgramActionListener, and cleared in onDetach
     * so that scroll and play callbacks after detach go nowhere.
     */
    private var listener: ProgramActionListener? = null

    /**
     * Builds the adapters before anything reads them: the observers in onActivityCreated and
     * updateFilterLabel both call into categoryAdapter and channelAdapter.
     */
    override fun setupView(view: View?, savedInstanceState: Bundle?) {
        setupFilterToggle(view)
        setupAdapter()
        setupCategoryFilter()
        setupChannelFilter()
        // hide ui elems while content is retrieved
        progressBar.visibility = View.VISIBLE
        allProgramsListView.visibility = View.GONE
        noContentFoundLabel.visibility = View.GONE

        allProgramsListView.setScrollPositionChangedListener(object : StickyScrollList.ScrollPositionChangedListener {
            override fun onScrollPositionChanged(newPosition: Int) {
                listener?.onScrollPositionChanged(newPosition)
            }
        })
        updateFilterLabel()
    }

    override fun onResume() {
        super.onResume()
        gaTracker.trackScreenView("all programs")
    }

    override fun onActivityCreated(savedInstance: Bundle?) {
        super.onActivityCreated(savedInstance)
        // Requested only once per fragment instance; ViewModelProviders scoped to this fragment
        // hands back the same view model across configuration changes.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(AllProgramsPageViewModel::class.java)
        }
        viewModel!!.apply {
            this.categories.removeObservers(this@AllProgramsFragment)
            this.categories.observe(this@AllProgramsFragment, Observer { items ->
                categoryAdapter.setItems(items)
                // Items are replaced before the selection is applied again, so the view model's
                // chosen category stays highlighted after a reload and the label matches it.
                categoryAdapter.setSelectedId(viewModel!!.getSelectedCategory()?.id)
                updateFilterLabel()
            })
            this.channels.removeObservers(this@AllProgramsFragment)
            this.channels.observe(this@AllProgramsFragment, Observer { items ->
                channelAdapter.setItems(items)
                channelAdapter.setSelectedId(viewModel!!.getSelectedChannel()?.id)
                updateFilterLabel()
            })
        }

        viewModel?.status?.removeObservers(this)
        viewModel?.status?.observe(this, Observer { status ->
            Logger.debugFormat(TAG, "Loading status updated [%s]", status?.name)
            // ERROR goes to showErrorMessage with the unavailable-content string; any other status,
            // including null, shows the progress bar unless the status is SUCCESS, which shows the
            // list instead.
            if (status == Resource.ResourceStatus.ERROR) {
                showErrorMessage(R.string.error_content_unavailable)
                progressBar.visibility = View.GONE
                noContentFoundLabel.setText(R.string.error_content_unavailable)
                noContentFoundLabel.visibility = View.VISIBLE
            } else {
                progressBar.visibility = if (status == Resource.ResourceStatus.SUCCESS) View.GONE else View.VISIBLE
                allProgramsListView.visibility = if (status == Resource.ResourceStatus.SUCCESS) View.VISIBLE else View.GONE
            }
        })
        // Each filter change in the view model emits a new list here, and the whole list is handed
        // to the adapter.
        viewModel?.programs?.removeObservers(this@AllProgramsFragment)
        viewModel?.programs?.observe(this@AllProgramsFragment, Observer { programs ->
            Logger.debugFormat(TAG, "Programs fetched/filtered: amount of programs to show is %s", programs?.size)
            adapter.setPrograms(programs)
        })
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context.let {  if(it is ProgramActionListener) listener = it  }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun setupFilterToggle(view: View?) {
        // Looked up directly rather than bound; if the container is absent, the arrow and section
        // still reflect filterExpanded but tapping does nothing.
        val filterButton: RelativeLayout? = view?.findViewById(R.id.allprograms_filter_button_container)

        filterButtonIcon.setImageResource(if (filterExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
        filterSection.visibility = if (filterExpanded) View.VISIBLE else View.GONE

        filterButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggles from the section's actual visibility and then records the result in
                // filterExpanded for later view re-creation.
                val show = filterSection.visibility == View.GONE
                filterButtonIcon.setImageResource(if (show) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down)
                filterSection.visibility = if (show) View.VISIBLE else View.GONE
                filterExpanded = show
            }
        })
    }

    private fun setupAdapter() {
        adapter = ProgramsAdapter(context, this)
        allProgramsListView.apply {
            setAdapter(this@AllProgramsFragment.adapter)
            setFastScrollEnabled(true)//draw fast scroller side bar.
            setDivider(null)
        }
    }

    private fun setupCategoryFilter() {
        val hLayoutMan = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        categoryFilterList.layoutManager = hLayoutMan

        categoryAdapter = FilterAdapter(context)
        categoryFilterList.adapter = categoryAdapter

        categoryFilterList.addOnItemTouchListener(
                RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // Tracks the tap, lets the view model refilter the programs, then
                        // highlights the item at once instead of waiting for the categories
                        // observer.
                        val category: FilterItem = categoryAdapter.getItemAt(position)
                        gaTracker.trackCategoryFilter(category.name)
                        viewModel?.setSelectedCategory(category)
                        categoryAdapter.setSelectedId(category.id)
                        updateFilterLabel()
                    }
                }))
    }

    private fun setupChannelFilter() {
        val hLayoutMan = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        channelFilterList.layoutManager = hLayoutMan

        channelAdapter = FilterAdapter(context)
        channelFilterList.adapter = channelAdapter

        channelFilterList.addOnItemTouchListener(
                RecyclerItemClickListener(context, object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // Same flow as the category row, applied to the channel filter.
                        val channel: FilterItem = channelAdapter.getItemAt(position)
                        gaTracker.trackChannelFilter(channel.name)
                        viewModel?.setSelectedChannel(channel)
                        channelAdapter.setSelectedId(channel.id)
                        updateFilterLabel()
                    }
                }))
    }

    /**
     * Builds a label such as "Category: Drama, Channel: TV3" with only the names in bold. Example
     * with a label of "Category" and the name "Drama": the text has length 15, so the end is 15
     * and the start is 15 - 5 = 10.
     */
    private fun updateFilterLabel() {
        val category: FilterItem? = categoryAdapter.getSelectedItem()
        val channel: FilterItem? = channelAdapter.getSelectedItem()
        var filterTxt = ""
        var myText: SpannableString? = null

        // -1 marks a part that was not built, so its bold span is skipped below.
        var myBoldCategoryTextStart = -1
        var myBoldCategoryTextEnd = -1
        var myBoldChannelstart = -1
        var myBoldChannelEnd = -1
        if (category != null && category.name != null) {
            val name = category.name
            //setup header
            val filterCategory = getString(R.string.allprograms_filter_category)
            filterTxt = String.format("%s: %s", filterCategory, name)

            myBoldCategoryTextEnd = filterTxt.length
            myBoldCategoryTextStart = myBoldCategoryTextEnd - name!!.length

        }

        // Channel (not always selected)
        if (channel != null && channel.name != null) {
            val name = channel.name
            val filterChannel = getString(R.string.allprograms_filter_channel)
            //prepend string with comma
            if (!TextUtils.isEmpty(filterTxt)) filterTxt += ", "

            // setup text
            filterTxt += String.format("%s: %s", filterChannel, name)

            // Measured after appending, so the positions index into the combined string.
            // Continuing the example, ", Channel: TV3" adds 14 characters: the end becomes 29 and
            // the start 26.
            myBoldChannelEnd = filterTxt.length
            myBoldChannelstart = myBoldChannelEnd - name!!.length
        }
        myText = SpannableString(filterTxt)
        //SET BOLD
        if (myBoldCategoryTextStart > 0) {
            myText.setSpan(StyleSpan(Typeface.BOLD), myBoldCategoryTextStart, myBoldCategoryTextEnd, 0)
        }
        if (myBoldChannelstart > 0) {
            myText.setSpan(StyleSpan(Typeface.BOLD), myBoldChannelstart, myBoldChannelEnd, 0)
        }
        filterText.text = myText
    }

    override fun onProgramClicked(formatId: String, thumbnailUrl: String) {
        // formatId is parsed as a Long, so a non-numeric id throws NumberFormatException before
        // the listener is reached; -1L is passed as the vodId.
        gaTracker.trackFormatClick("all programs", "formats");
        listener?.onSeriesSelected(formatId.toLong(), thumbnailUrl, -1L)
    }

    override fun getContentViewId() = R.layout.fragment_allprograms

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Implemented by the host context to receive scroll positions from the list and play requests
     * for tapped programs.
     */
    interface ProgramActionListener {
        fun onScrollPositionChanged(newPosition: Int)
        fun onSeriesSelected(assetId: Long, imageUrl: String, vodId: Long)
    }
}
