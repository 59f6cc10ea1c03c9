/*
 * Leanback search screen that sends typed or spoken queries to a SearchViewModel and shows the
 * results as a single row of series cards. Each query change clears the row adapter and sets the
 * view-model query. The observer registered in onCreate adds a headed row once a successful
 * result arrives. When audio recording isn't granted, speech input goes to the system recognizer
 * intent, and its outcome returns through onActivityResult. The host activity calls hasResults and
 * focusSearchBar to steer focus.
 */
package com.quanero.android.leanback.search

import android.Manifest
import android.app.Activity
import android.app.Application
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v17.leanback.app.SearchSupportFragment
import android.support.v17.leanback.widget.ArrayObjectAdapter
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.ListRowPresenter
import android.support.v17.leanback.widget.ObjectAdapter
import android.text.TextUtils
import android.view.View

import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.Logger
import com.quanero.android.data.resource.Resource
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.TitledItemAdapter
import com.quanero.android.leanback.startpage.TVSeriesCardPresenter
import com.quanero.android.search.SearchViewModel

import se.quanero.android.R

class TVSearchFragment : SearchSupportFragment(), SearchSupportFragment.SearchResultProvider {

    private lateinit var searchViewModel: SearchViewModel
    private lateinit var rowAdapter: ArrayObjectAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchViewModel = ViewModelProviders.of(this).get(SearchViewModel::class.java)
        val rowPresenter = ListRowPresenter(0, false)
        rowPresenter.shadowEnabled = false
        rowAdapter = ArrayObjectAdapter(rowPresenter)
        // Only a SUCCESS status with non-null data adds a row; loading and error states add
        // nothing. An empty list still adds a row, headed with the no-result text.
        searchViewModel.results.observe(this, Observer {
            val programObjects = it?.data
            if (it?.status == Resource.ResourceStatus.SUCCESS && programObjects != null) {
                val cardPresenter = TVSeriesCardPresenter(searchViewModel.getApplication<Application>(), true)
                val headerItem = if (programObjects.isEmpty()
                ) {
                    HeaderItem(getString(R.string.search_no_result))
                } else {
                    // The header puts the view model's current query into the
                    // tv_search_result_text format.
                    HeaderItem(String.format(
                            getString(R.string.tv_search_result_text), searchViewModel.query))
                }

                rowAdapter.add(
                        ListRow(headerItem, TitledItemAdapter(programObjects, cardPresenter))
                )
            }
        })
        // Without RECORD_AUDIO the internal speech recognizer can't be used,
        // so recognition is handed over to the recognizer intent instead
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            // Request code 0x10 here must equal SPEECH_RECOGNITION_CODE, which onActivityResult
            // checks. On a device with no recognizer, the failure is only logged.
            setSpeechRecognitionCallback {
                try {
                    startActivityForResult(recognizerIntent, 0x10)
                } catch (e: ActivityNotFoundException) {
                    Logger.error("TVSearchFragment", "ActivityNotFoundException", e)
                }
            }
        }
        // Every clicked item must be a ProgramObject with a series link href, because the cast
        // and !! throw otherwise.
        setOnItemViewClickedListener { _, item, _, _ ->
            TVActivity.startSeriesPage(requireContext(), (item as ProgramObject).links?.series?.href!!)
        }
        // Set searchFragment's result provider to show the search result
        setSearchResultProvider(this)
    }

    /**
     * Asks the package manager whether this app's own package holds the permission.
     */
    private fun hasPermission(permission: String): Boolean {
        val packageManager = requireContext().packageManager
        return packageManager.checkPermission(permission, requireContext().packageName) == PackageManager.PERMISSION_GRANTED
    }

    override fun getResultsAdapter(): ObjectAdapter = rowAdapter

    /**
     * Clears the row adapter on every change, but sets the query only for non-empty text, so
     * clearing the box sends no new query.
     */
    override fun onQueryTextChange(newQuery: String): Boolean {
        rowAdapter.clear()
        if (!TextUtils.isEmpty(newQuery)) {
            searchViewModel.setQuery(newQuery)
        }
        return true
    }

    /**
     * Needs the fragment's view to exist because of !!. Returns whether the search bar accepted
     * focus.
     */
    fun focusSearchBar(): Boolean {
        return view!!
                .findViewById<View>(R.id.lb_search_bar)
                .requestFocus()
    }

    /**
     * True when the row adapter holds at least one row.
     */
    fun hasResults(): Boolean {
        return rowAdapter.size() > 0
    }

    /**
     * Submitting adds nothing, because queries are already sent as the text changes.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result of the recognizer intent started by the speech recognition callback
        if (requestCode == TVSearchFragment.SPEECH_RECOGNITION_CODE) {
            // A true second argument to setSearchQuery submits the recognized text as well as
            // filling it in.
            if (resultCode == Activity.RESULT_OK) {
                // If we have good results, pass it to the searchFragment for processing
                setSearchQuery(data, true)
            } else {
                // If we don't get good results (someone cancelled or error) we will focus
                // the microphone (if it exists) so that clicking it will try again
                if (!hasResults()) {
                    // The safe calls make this do nothing when the view or the speech orb is
                    // absent.
                    view?.findViewById<View>(R.id.lb_search_bar_speech_orb)?.requestFocus()
                }
            }
        }
    }

    companion object {
        /**
         * Must match the literal request code passed to startActivityForResult in onCreate.
         */
        private const val SPEECH_RECOGNITION_CODE = 0x10
    }
}
