/*
 * Shows an upsell block: a header, a text and a create-account button above a RecyclerView of the
 * block's programs. The list adapter is supplied at construction and attached once in init. Each
 * bind only replaces the adapter's items, so one adapter serves every bind of this holder. On
 * tablets the text is centred, the button is half the screen width and the header uses the
 * semi-bold font. create builds a VideoContentAdapter from the given viewType and inflates the
 * upsell layout.
 */
package com.quanero.android.contentpage.blocks

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import se.quanero.android.R as ViewIds
import com.quanero.android.common.custom_views.CustomFontTextView
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.contentpage.BlockViewHolder
import com.quanero.android.contentpage.ContentAdapter
import com.quanero.android.contentpage.adapters.ContentPageAdapter
import com.quanero.android.contentpage.adapters.VideoContentAdapter
import se.quanero.android.R

class UpsellBlockViewHolder(
        rootView: View,
        private val adapter: ContentPageAdapter<*, ProgramObject>,
        contentListener: ContentAdapter.ContentListener
) : BlockViewHolder(rootView, contentListener) {

    private val blockList: RecyclerView = rootView.findViewById(R.id.block_list)
    /**
     * These three views use ids from the R class imported as ViewIds. The list uses the
     * se.quanero.android R class.
     */
    private val continueWatchingUspHeader: CustomFontTextView = rootView.findViewById(ViewIds.id.startpage_item_collection_header)
    private val continueWatchingUspText: CustomFontTextView = rootView.findViewById(ViewIds.id.startpage_login_continue_watching_usp)
    private val createAccountButton: CustomFontTextView = rootView.findViewById(ViewIds.id.startpage_login_create_account_button)

    init {
        // Tablet adjustments run once per holder, not on each bind.
        if(DeviceUtils.isTablet(rootView.context.applicationContext)) {
            (continueWatchingUspText.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
            (createAccountButton.layoutParams as LinearLayout.LayoutParams).width = itemView.context.resources.displayMetrics.widthPixels / 2
            continueWatchingUspHeader.typeface = CustomFontTextView.getOdudaSemiBoldTypeface(itemView.context)
        }
        blockList.adapter = adapter
    }

    override fun bind(block: Block, blockIndex: Int) {
        // A block without programs clears the list with an empty list, so items from an earlier
        // bind do not remain.
        adapter.setItems(block.programWrapper?.programList ?: listOf(), block.gaTrackingName)
        // The click listener is set again on every bind and always reports the label "create
        // account".
        createAccountButton.setOnClickListener { listener?.onStartPageClicked("create account") }
        // Scrolls the inner list to the position given as blockIndex.
        blockList.scrollToPosition(blockIndex)
    }

    /**
     * Reports the inner list's first visible item position. This requires the list's layout
     * manager to be a LinearLayoutManager, or the cast throws.
     */
    override fun getScrollPosition(): Int = (blockList.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    companion object {
        // viewType is not used by this holder. It is only passed on to the VideoContentAdapter.
        fun create(parent: ViewGroup, viewType: Int, contentListener: ContentAdapter.ContentListener): UpsellBlockViewHolder {
            return createWithAdapter(parent,
                    VideoContentAdapter(parent.context, contentListener, viewType),contentListener)
        }

        private fun createWithAdapter(parent: ViewGroup,
                                      adapter: ContentPageAdapter<*, ProgramObject>,
                                      contentListener: ContentAdapter.ContentListener): UpsellBlockViewHolder {
            return UpsellBlockViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.upsell_block_list, parent, false), adapter,
                    contentListener)
        }
    }
}
