/*
 * Runs the search screen. Each edit in the SearchView goes to SearchViewModel, whose results and
 * state LiveData drive the result list and the empty-text label. onCreate gets the view model
 * first and builds the adapter before observing, because the results observer writes into that
 * adapter. Tapping a result opens its series page.
 */
package com.quanero.android.search

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import com.quanero.android.common.BaseActivity
import com.quanero.android.common.ui.Logger
import com.quanero.android.data.resource.Resource
import com.quanero.android.seriespage.SeriesActivity
import se.quanero.android.R

class SearchActivity : BaseActivity(), SearchResultsAdapter.OnSearchItemClickListener {

    private lateinit var searchViewModel: SearchViewModel

    @BindView(R.id.search_empty_text)
    protected lateinit var emptyText: TextView

    private lateinit var searchAdapter: SearchResultsAdapter

    @BindView(R.id.discover_recyclerview)
    protected lateinit var searchList: RecyclerView

    @BindView(R.id.search_view)
    protected lateinit var searchView: SearchView

    override fun getLayoutResId() = R.layout.activity_search
    override fun getTrackingName() = "search page"

    override fun getLogTag() = "SearchActivity"

    override fun getStatusBarColor() = R.color.offwhite_dark_tone

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ViewModelProviders scopes the view model to this activity, so the query and results
        // survive configuration changes such as rotation.
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        setupSearchList()
        setupSearchView()
        setupListSpacing()
        observeViewModel()
    }

    override fun useImmersiveStatus() = true

    private fun observeViewModel() {
        // Only a SUCCESS result changes the list. LOADING and any other status are just logged, so
        // the previous items stay on screen.
        searchViewModel.results.observe(this, Observer { result ->
            if (result?.status == Resource.ResourceStatus.SUCCESS) {
                searchAdapter.setItems(result?.data)
                searchList.smoothScrollToPosition(0)
                val size = result?.data?.size ?: 0
                // A null data list counts as zero items and also shows the no-result text. The
                // state observer hides the label again on the next query edit.
                if (size == 0) {
                    emptyText.setText(R.string.search_no_result)
                    emptyText.visibility = View.VISIBLE
                }
            }
            else if (result?.status == Resource.ResourceStatus.LOADING) {
                Logger.debug(logTag, "loading")
            }
            else {
                Logger.debug(logTag, "error")
            }
        })

        // On every edit this fires before the matching results, because setQuery updates the state
        // before the query.
        searchViewModel.stateLiveData.observe(this, Observer { state ->
            if (state != null) {
                when (state) {
                    SearchViewModel.SearchState.OK -> {
                        emptyText.visibility = View.GONE
                    }
                    SearchViewModel.SearchState.EMPTY -> {
                        emptyText.visibility = View.GONE
                        // A blank query clears the list at once, because the results source for a
                        // blank query carries no data.
                        searchAdapter.setItems(null)
                    }
                }
            }
        })
    }

    private fun setupSearchList() {
        searchAdapter = SearchResultsAdapter(applicationContext, this)
        searchList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Hide the keyboard once the user scrolls down through the results
                if (searchView.hasFocus() && dy > 0) {
                    searchView.clearFocus()
                }
            }
        })
        searchList.layoutManager = SmoothScrollToItemTopLinearLayoutManager(applicationContext, null)
        searchList.adapter = searchAdapter
    }

    /**
     * OnSearchItemClickListener implementation.
     */
    override fun onItemClick(id: Long, thumbnailUrl: String, isPlayable: Boolean) {
        // Logs an analytics event, then opens the series page for the tapped item's id and
        // thumbnail.
        gaTracker.trackFormatClick("search", "formats")
        SeriesActivity.launchBySlug(this, id, thumbnailUrl)
    }

    private fun setupSearchView() {
        searchView.queryHint = getString(R.string.navigation_search)
        searchView.requestFocusFromTouch()
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit handling to the SearchView, since the search
                // already runs on every text change.
                return false
            }

            // Runs on every keystroke. Clearing the field sends an empty query, which switches the
            // state to EMPTY.
            override fun onQueryTextChange(newText: String?): Boolean {
                searchViewModel.setQuery(newText)

                return false
            }
        })
    }

    private fun setupListSpacing() {
        val spacing = resources.getDimension(R.dimen.format_horizontal_spacing)
        // When the spacing dimension is zero or negative, no margins or padding are applied.
        if (spacing > 0) {
            // Two spacings minus one shadow width, truncated to pixels and split evenly. For
            // example, spacing 8.5 and shadow 2 give 15, so the left and right margins are 7 each.
            val scaledSpace = (spacing * 2 - resources.getDimension(R.dimen.format_horizontal_shadow)).toInt()
            val params = searchList.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(scaledSpace / 2, 0, scaledSpace / 2, 0)

            val paddingDefault = resources.getDimensionPixelSize(R.dimen.default_spacing)
            searchList.setPadding(0, paddingDefault, 0, paddingDefault)
        }
    }
}
