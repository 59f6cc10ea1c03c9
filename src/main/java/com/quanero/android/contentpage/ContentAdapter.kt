/*
 * Feeds a RecyclerView with the page's blocks. setBlocks filters and stores them, getItemViewType
 * maps each block's type string to an integer id, and createBlockViewHolder builds the matching
 * BlockViewHolder, giving each holder the shared ContentListener. updateBlock and removeBlocks
 * later change blocks by id. The login session, injected at construction, affects both filtering
 * and the continue-watching row. When a holder is recycled, its reported scroll position is stored by
 * position and passed back on the next bind at that position.
 */
package com.quanero.android.contentpage

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Block
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.Logger
import com.quanero.android.common.ui.hasAnyContent
import com.quanero.android.common.ui.isUserContent
import com.quanero.android.contentpage.blocks.CategoryBlockViewHolder
import com.quanero.android.contentpage.blocks.EmptyBlockViewHolder
import com.quanero.android.contentpage.blocks.FeatureBoxBlockVariantBViewHolder
import com.quanero.android.contentpage.blocks.FeatureItemViewHolder
import com.quanero.android.contentpage.blocks.FeaturedSeriesBlockViewHolder
import com.quanero.android.contentpage.blocks.ListBlockViewHolder
import com.quanero.android.contentpage.blocks.ProgramListBlockViewHolder
import com.quanero.android.contentpage.blocks.SportBlockViewHolder
import com.quanero.android.contentpage.blocks.UpsellBlockViewHolder
import se.quanero.android.R
import javax.inject.Inject

class ContentAdapter(private val listener: ContentListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter positions index this list directly, so every change to it is followed by a notify
     * call.
     */
    private val blocks = ArrayList<Block>()
    /**
     * Maps an adapter position to the scroll position last reported there; get returns 0 for positions
     * with no entry.
     */
    private val savedScrollPositions = SparseIntArray()

    /**
     * Filled by the injection in init, so it is set before setBlocks or getItemViewType can read
     * it.
     */
    @Inject
    internal lateinit var userService: LoginSession

    init {
        BaseApplication.getInstance().component.inject(this)
    }

    public override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBlockViewHolder(viewGroup, viewType)
    }

    public override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createBlockViewHolder, whose return type is BlockViewHolder, so
        // this cast holds.
        viewHolder as BlockViewHolder
        bindBlockViewHolder(viewHolder, position)
    }

    public override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        val blockViewHolder = viewHolder as BlockViewHolder
        recycleBlockViewHolder(blockViewHolder)
    }

    /**
     * Replaces the whole list and redraws everything.
     */
    fun setBlocks(objects: List<Block>) {
        blocks.clear()
        for (`object` in objects) {
            // A block flagged hidden is dropped; any other is kept if it has content or is user
            // content while logged in. For example, an empty user-content block is dropped when
            // logged out, but kept when logged in and then shown as BLOCK_EMPTY.
            if (!`object`.isHidden && (`object`.hasAnyContent() || userService.isLoggedIn && `object`.isUserContent())) {
                blocks.add(`object`)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * A non-null block with content is merged into every stored block with this id. A null or
     * empty block instead removes those blocks through removeBlocks.
     */
    fun updateBlock(id: String, block: Block?) {
        if (block != null && block.hasAnyContent()) {
            // Matches are collected first, and each one is then located by indexOf.
            val blocksToUpdate = ArrayList<Block>()

            for (item in blocks) {
                if (item.id == id) {
                    blocksToUpdate.add(item)
                }
            }

            for (blockToUpdate in blocksToUpdate) {
                val blockIndex = blocks.indexOf(blockToUpdate)
                val updateBlock = blocks[blockIndex]

                // isAutoUpdated, the loaded programs and, conditionally, userContent are copied;
                // every other field of the stored block keeps its old value.
                updateBlock.isAutoUpdated = block.isAutoUpdated
                updateBlock.programWrapper = block.programWrapper

                // A null or empty incoming title keeps the old userContent.
                if (block.userContent?.title?.isNotEmpty() == true) {
                    updateBlock.userContent = block.userContent
                }

                // Rebinds just this row with the changed fields.
                notifyItemChanged(blockIndex)
            }
        } else {
            removeBlocks(id)
        }
    }

    private fun removeBlocks(id: String) {
        // Matches are gathered before anything is removed, so the list is not changed while it is
        // being iterated.
        val blocksToDelete = ArrayList<Block>()

        for (item in blocks) {
            if (item.id == id) {
                blocksToDelete.add(item)
            }
        }

        for (blockToDelete in blocksToDelete) {
            // The index is looked up again after each earlier removal, because removeAt shifts
            // later positions down.
            val blockIndex = blocks.indexOf(blockToDelete)

            //If this is a userContent block, delete the programWrapper from the Block instead of removing it
            if (blockToDelete.isUserContent()) {
                blocks[blockIndex].programWrapper = null
                notifyItemChanged(blockIndex)
            } else {
                blocks.removeAt(blockIndex)
                notifyItemRemoved(blockIndex)
            }
        }
    }

    /**
     * Ids returned here are the ones passed to createBlockViewHolder, and they key RecyclerView's
     * holder reuse.
     */
    override fun getItemViewType(position: Int): Int {
        val block = blocks[position]

        // This check runs before the type switch, so a user-content block without content shows
        // the empty holder whatever its type.
        if (!block.hasAnyContent() && block.isUserContent()) {
            return BLOCK_EMPTY
        }

        // Several type strings share an id; for example "clips" and "clips-highlighted" both give
        // LIST_SMALL_VIDEO. "continueWatching" depends on login state at call time, and unknown
        // strings give EMPTY.
        return when (block.type) {
            "sport-feature-box" -> FEATURE_SPORT
            "clips" -> LIST_SMALL_VIDEO
            "feature-box" -> VARIANT_A
            "latest-episodes" -> PROGRAM_LIST_VERTICAL
            "clips-highlighted" -> LIST_SMALL_VIDEO
            "catch-up-latest-episode" -> LIST_VERTICAL_WIDE
            "editors-choice" -> LIST_VERTICAL
            "box-sets", "similar", "recommendations-series" -> LIST_HORIZONTAL_TEXT
            "theme" -> LIST_HORIZONTAL_VIDEO
            "seasonal-series" -> LIST_VERTICAL_TEXT
            "seasonal-video" -> LIST_VERTICAL_VIDEO
            "juicy-play" -> JUICY_PLAY
            "continueWatching" -> if (userService.isLoggedIn) LIST_SMALL_VIDEO_WITH_PROGRESS else LIST_SMALL_VIDEO_UNAUTHORIZED
            "favorites" -> LIST_VERTICAL_PROGRESS
            "group", "group-1", "group-2", "group-3" -> LIST_BONDI_VIDEO
            "recommendations-user-specific" -> LIST_HORIZONTAL_USER_RECOMMENDATIONS
            "theme-popular-series" -> LIST_VERTICAL_SERIES
            "theme-header" -> THEME_HEADER
            "theme-latest-episodes" -> PROGRAM_LIST_VERTICAL
            "sport-shows" -> LIST_HORIZONTAL_SPORT
            "sport-live" -> PROGRAM_LIST_HORIZONTAL
            "portrait" -> LIST_VERTICAL_CONTEXTUAL
            "all-channels" -> CATEGORY_CHANNELS
            "all-categories" -> CATEGORY_CATEGORIES
            "featured-series-by-category", "featured-series-by-channel" -> FEATURED_SERIES
            "series-by-category", "series-by-channel" -> GRID_ITEM
            else -> EMPTY
        }
    }

    /**
     * Each id is mapped to a factory. ListBlockViewHolder serves many ids, receiving the id itself
     * and sometimes a background colour or progress flag.
     */
    fun createBlockViewHolder(parent: ViewGroup, viewType: Int): BlockViewHolder {
        when (viewType) {
            FEATURE_SPORT -> return FeatureItemViewHolder.create(parent, listener)
            LIST_SMALL_VIDEO -> return SportBlockViewHolder.create(parent, listener)
            LIST_VERTICAL_CONTEXTUAL -> return ListBlockViewHolder.createContextual(parent, listener)
            LIST_HORIZONTAL_SPORT -> return ListBlockViewHolder.createHorizontal(parent, listener)
            PROGRAM_LIST_HORIZONTAL -> return ListBlockViewHolder.createDefault(parent, listener)
            // THEME_HEADER always gets ProgramListBlockViewHolder with the header flag set.
            // VARIANT_A gets it only on tablets and gets FeatureBoxBlockVariantBViewHolder on
            // phones.
            VARIANT_A, THEME_HEADER -> return if (viewType == THEME_HEADER || DeviceUtils.isTablet(parent.context)) {
                ProgramListBlockViewHolder.create(parent, listener, viewType == THEME_HEADER)
            } else {
                FeatureBoxBlockVariantBViewHolder.create(parent, listener)
            }
            PROGRAM_LIST_VERTICAL, LIST_VERTICAL_WIDE, JUICY_PLAY -> return ListBlockViewHolder.createVideo(parent, listener, viewType)
            LIST_VERTICAL, LIST_HORIZONTAL_TEXT, LIST_HORIZONTAL_VIDEO, LIST_HORIZONTAL_USER_RECOMMENDATIONS -> return ListBlockViewHolder.createFormat(parent, viewType, listener)
            LIST_VERTICAL_TEXT, LIST_VERTICAL_PROGRESS -> return ListBlockViewHolder.createFormat(parent, viewType, listener, R.color.offwhite)
            LIST_VERTICAL_VIDEO -> return ListBlockViewHolder.createVideo(parent, listener, viewType, R.color.offwhite)
            LIST_SMALL_VIDEO_WITH_PROGRESS -> return ListBlockViewHolder.createVideo(parent, listener, viewType, R.color.silver, true)
            LIST_SMALL_VIDEO_UNAUTHORIZED -> return UpsellBlockViewHolder.create(parent, viewType, listener)
            LIST_BONDI_VIDEO -> return ListBlockViewHolder.createBondiBlock(parent, listener, viewType)
            BLOCK_EMPTY -> return EmptyBlockViewHolder.create(parent)
            LIST_VERTICAL_SERIES, GRID_ITEM -> return ListBlockViewHolder.createGrid(parent, viewType, listener)
            CATEGORY_CHANNELS, CATEGORY_CATEGORIES -> return CategoryBlockViewHolder.create(parent, listener, viewType)
            FEATURED_SERIES -> return FeaturedSeriesBlockViewHolder.create(parent, listener)
            else -> return object : BlockViewHolder(View(parent.context), listener) {
                @SuppressLint("SetTextI18n")
                override fun bind(block: Block, scrollPosition: Int) {
                    Logger.logException("Unsupported block", Exception("Unsupported block: " + block.type))
                }

                override fun getScrollPosition(): Int = 0
            }
        }
    }

    fun recycleBlockViewHolder(viewHolder: BlockViewHolder) {
        // Recording happens after the base-class call, using the adapter position the holder still
        // reports at that moment.
        super.onViewRecycled(viewHolder)
        //BlockViewHolder can have different scroll positions depending on composition, so lets make a note of that one
        savedScrollPositions.put(viewHolder.adapterPosition, viewHolder.getScrollPosition())
    }

    override fun getItemCount(): Int {
        return blocks.size
    }

    /**
     * The scroll position comes from savedScrollPositions, so a first bind at a position gets 0. After a
     * holder that reported 7 is recycled at position 3, the next bind at 3 gets 7.
     */
    fun bindBlockViewHolder(viewHolder: BlockViewHolder, position: Int) {
        val block = blocks[position]

        viewHolder.bind(block, savedScrollPositions.get(position))

        // Only "sport-live" rows map to PROGRAM_LIST_HORIZONTAL. The safe cast skips the scroll if
        // that row's holder is not a ListBlockViewHolder.
        if (getItemViewType(position) == PROGRAM_LIST_HORIZONTAL) {
            (viewHolder as? ListBlockViewHolder)?.scrollToCurrent()
        }
    }

    /**
     * These ids must stay distinct from one another, because getItemViewType and
     * createBlockViewHolder match on them and RecyclerView pools holders by them.
     */
    companion object {

        //Data driven ContentAdapter, follow this order for consistency
        private const val LIST_HORIZONTAL_SPORT = 3
        private const val LIST_HORIZONTAL_TEXT = 9
        private const val LIST_HORIZONTAL_VIDEO = 10
        private const val LIST_HORIZONTAL_USER_RECOMMENDATIONS = 21
        private const val LIST_VERTICAL_CONTEXTUAL = 2
        private const val LIST_VERTICAL = 8
        private const val LIST_VERTICAL_SERIES = 20
        private const val LIST_VERTICAL_VIDEO = 12
        private const val LIST_VERTICAL_TEXT = 11
        private const val LIST_VERTICAL_PROGRESS = 16
        private const val LIST_SMALL_VIDEO = 1
        private const val LIST_SMALL_VIDEO_WITH_PROGRESS = 14
        private const val LIST_SMALL_VIDEO_UNAUTHORIZED = 15
        private const val LIST_BONDI_VIDEO = 17

        private const val PROGRAM_LIST_HORIZONTAL = 4
        private const val LIST_VERTICAL_WIDE = 7
        private const val PROGRAM_LIST_VERTICAL = 6
        private const val JUICY_PLAY = 13

        private const val VARIANT_A = 5

        private const val CATEGORY_CHANNELS = 22
        private const val CATEGORY_CATEGORIES = 23
        private const val FEATURED_SERIES = 24
        private const val GRID_ITEM = 25

        private const val FEATURE_SPORT = 0
        private const val BLOCK_EMPTY = 18
        private const val THEME_HEADER = 19
        /**
         * No branch in createBlockViewHolder handles this id, so such rows get the logging
         * placeholder holder.
         */
        private const val EMPTY = -1
    }

    /**
     * Callbacks that every block holder receives through the listener passed to the adapter;
     * ContentNavigator handles the navigation ones.
     */
    interface ContentListener {
        fun onRemoveVideoClicked(programObject: ProgramObject)

        fun onPlayClicked(item: ProgramObject, gaTrackingName: String)

        fun onSeriesClicked(item: ProgramObject, lowResImageUrl: String?, gaTrackingName: String)

        fun onStartPageClicked(gaTrackingName: String)

        fun onThemeClicked(themeUrl: String, gaTrackingName: String)

        fun onCategoryClicked(name: String, categoryUrl: String, componentName: String, gaTrackingName: String)

        fun onRemoveSeriesClicked(programObject: ProgramObject)

        // No-op implementation to override only the needed callbacks
        open class DefaultContentListener : ContentListener {
            override fun onRemoveVideoClicked(programObject: ProgramObject) {
            }

            override fun onPlayClicked(item: ProgramObject, gaTrackingName: String) {
            }

            override fun onSeriesClicked(item: ProgramObject, lowResImageUrl: String?, gaTrackingName: String) {
            }

            override fun onStartPageClicked(gaTrackingName: String) {
            }

            override fun onThemeClicked(themeUrl: String, gaTrackingName: String) {
            }

            override fun onCategoryClicked(name: String, categoryUrl: String, componentName: String, gaTrackingName: String) {
            }

            override fun onRemoveSeriesClicked(programObject: ProgramObject) {
            }
        }
    }
}
