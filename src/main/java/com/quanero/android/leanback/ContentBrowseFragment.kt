/*
 * Shows a page's content as a three-column grid of series cards, and can sit inside a browse
 * fragment through its main fragment adapter. onCreate creates the view model, sets up the grid
 * presenter and starts loading the page named by EXTRA_PAGE_URL. It also registers a handler that
 * casts each item it receives to ProgramObject and opens that program's series page. Each list of
 * blocks the view model emits is filtered and walked: header blocks set the badge image or title,
 * and series blocks set the grid's adapter.
 */
package com.quanero.android.leanback

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v17.leanback.app.BrowseSupportFragment
import android.support.v17.leanback.app.VerticalGridSupportFragment
import android.support.v17.leanback.widget.OnItemViewClickedListener
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowPresenter
import android.support.v17.leanback.widget.VerticalGridPresenter
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.ImageLoader
import com.quanero.android.common.ui.hasAnyContent
import com.quanero.android.common.ui.isHeaderItem
import com.quanero.android.contentpage.ContentPageViewModel
import com.quanero.android.leanback.startpage.TVSeriesCardPresenter
import se.quanero.android.R

class ContentBrowseFragment : VerticalGridSupportFragment(), BrowseSupportFragment.MainFragmentAdapterProvider {
    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<ContentBrowseFragment> = mainFragmentAdapter

    private val mainFragmentAdapter = BrowseSupportFragment.MainFragmentAdapter(this)
    private lateinit var viewModel: ContentPageViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before loadPage, which observes this view model.
        viewModel = ViewModelProviders.of(this).get(ContentPageViewModel::class.java)

        gridPresenter = VerticalGridPresenter(0, true)

        gridPresenter.numberOfColumns = 3
        gridPresenter.shadowEnabled = false
        loadPage()

        prepareEntranceTransition()
        setOnItemViewClickedListener(object : OnItemViewClickedListener {
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
                val programObject = item as ProgramObject
                // Items are always cast to ProgramObject; a missing series link fails the
                // non-null assertion.
                TVActivity.startSeriesPage(requireContext(), programObject.links?.series?.href!!)
            }
        })
    }

    private fun loadPage() {
        val pageUrl = arguments?.getString("EXTRA_PAGE_URL")!!

        // Bound to this fragment's lifecycle; blocks flagged hidden, and blocks that have no
        // content and are not header items, are dropped.
        viewModel.mediator.observe(this, Observer<List<Block>?> { blocks ->
            blocks?.filter { !it.isHidden && (it.hasAnyContent() || it.isHeaderItem()) }?.forEach {
                addRowFromContent(it)
            }
        })

        viewModel.loadPage(pageUrl)
    }

    private fun addRowFromContent(content: Block) {
        when (content.type) {
            "channel-header",
            "category-header" -> {
                // Falls back from the channel image to the secondary channel image, then to an
                // empty string.
                val imageUrl = content.channel?.images?.imageUrl?.url ?: content.secondaryChannel?.images?.imageUrl?.url ?: ""

                // Only the height is constrained, to the browse title icon height.
                val url = ImageLoader.resizeUrl(imageUrl, 0, resources.getDimensionPixelOffset(R.dimen.lb_browse_title_icon_height))

                ImageLoader.loadIntoTarget(url, context, object : SimpleTarget<Drawable>() {
                    override fun onLoadCleared(drawable: Drawable?) {

                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        this@ContentBrowseFragment.badgeDrawable = resource
                    }
                })

                // The channel title is used as text only when the URL is empty.
                if (url.isEmpty()) {
                    title = (content.channel?.title ?: content.secondaryChannel?.title) ?: ""
                }
            }

            "series-by-channel",
            "series-by-category" -> {
                val programs = content.programWrapper?.programList ?: emptyList()
                // Each series block replaces the adapter, so if several arrive the last one is
                // shown; missing programs give an empty grid.
                adapter = TitledItemAdapter(programs, TVSeriesCardPresenter(requireContext(), showInfoField = true))
                startEntranceTransition()
            }
        }
    }

}
