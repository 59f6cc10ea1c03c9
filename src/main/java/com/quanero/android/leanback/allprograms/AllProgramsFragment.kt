/*
 * Shows every program as a three-column grid of series cards inside a BrowseSupportFragment. All
 * setup happens in onCreate: the badge and title, the grid presenter, a click handler that opens a
 * program's series page, and an observer on the view model's program list. Each time the list
 * changes, a new TitledItemAdapter with a new TVSeriesCardPresenter replaces the grid adapter.
 */
package com.quanero.android.leanback.allprograms

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.app.VerticalGridSupportFragment
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v17.leanback.widget.VerticalGridPresenter
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import com.quanero.android.allprograms.models.AllProgramsPageViewModel
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.leanback.TVActivity
import com.quanero.android.leanback.TitledItemAdapter
import com.quanero.android.leanback.startpage.TVSeriesCardPresenter
import se.quanero.android.R

class AllProgramsFragment : VerticalGridSupportFragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<AllProgramsFragment> {
        return mainFragmentRegistry
    }

    /**
     * Built once when the fragment is constructed with this fragment, so the browse host always
     * gets the same adapter instance.
     */
    private val mainFragmentRegistry = BrowseSupportFragment.MainFragmentAdapter<AllProgramsFragment>(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = ViewModelProviders.of(this).get(AllProgramsPageViewModel::class.java)
        val resources = activity?.resources
        setBadgeDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_quanero_leanback_horizontal))
        // If the activity or its title_badge view is missing, params stays null and the resizing
        // below is skipped.
        val imageView = activity?.findViewById<ImageView>(R.id.title_badge)

        val params = imageView?.layoutParams
        if (params != null) {
            // Layout params are in pixels, so these sizes do not scale with screen density.
            params.width = 12
        }
        if (params != null) {
            params.height = 8
        }
        val titleBadge = activity?.findViewById<ImageView>(R.id.title_badge)
        // Assigning layoutParams again makes the badge view lay itself out with the changed size.
        titleBadge?.layoutParams = params
        setTitle(resources?.getString(R.string.app_name))
        setGridPresenter(VerticalGridPresenter(0, false))
        gridPresenter.numberOfColumns = 3
        gridPresenter.shadowEnabled = false
        prepareEntranceTransition()
        setOnItemViewClickedListener(object : OnItemViewClickedListener {
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?,
                                       rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                // A non-ProgramObject item fails this cast, and a program without a series link
                // throws before any navigation.
                val program = item as ProgramObject
                TVActivity.startSeriesPage(requireContext(), program.links?.series?.href
                        ?: throw NullPointerException())
            }
        })

        // The observer is bound to this fragment's lifecycle, so updates arrive only while the
        // fragment is active.
        model.programs.observe(this, object : Observer<List<ProgramObject>?> {
            override fun onChanged(t: List<ProgramObject>?) {
                onProgramsLoaded(t)
            }

            fun onProgramsLoaded(programs: List<ProgramObject>?) {
                // A null list shows an empty grid instead of keeping the old adapter.
                val actualPrograms = programs ?: emptyList<ProgramObject>()
                val context = requireContext()
                val presenter = TVSeriesCardPresenter(context, true)
                val adapter = TitledItemAdapter(actualPrograms, presenter)
                setAdapter(adapter)
                startEntranceTransition()
            }
        })
    }
}
