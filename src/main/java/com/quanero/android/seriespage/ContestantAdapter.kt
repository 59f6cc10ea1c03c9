/*
 * Lists program items as contestant cards, each showing a title, synopsis, clip duration and a
 * landscape image. The init block fixes one image size for all cards, and every bind loads the
 * image at that size. Unless showAll is set, at most four items are shown. Clicks go to the
 * episode click listener with the bound position and program.
 */
package com.quanero.android.seriespage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.ProgramObject
import com.quanero.android.common.ui.DeviceUtils
import com.quanero.android.common.ui.ImageLoader
import se.quanero.android.R

class ContestantAdapter(private val context: Context,
                        imageWidth: Int,
                        private val showAll: Boolean,
                        private val listener: EpisodeAdapter.OnEpisodeClickListener) : RecyclerView.Adapter<ContestantAdapter.ContestantViewHolder>() {
    private val imageWidth: Int
    private val imageHeight: Int
    private var items: List<ProgramObject> = arrayListOf()

    init {
        // On tablets the given width is halved, so 800 becomes 400.
        this.imageWidth = if (DeviceUtils.isTablet(BaseApplication.getInstance())) (imageWidth / 2) else imageWidth
        // Height keeps a 16:9 ratio, so a width of 640 gives 360.
        this.imageHeight = (this.imageWidth / (16f / 9f)).toInt()
    }

    fun setItems(value: List<ProgramObject>) {
        items = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ContestantViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.contestant_item, parent, false)
        return ContestantViewHolder(v)
    }

    override fun getItemCount(): Int {
        // Without showAll, a list of 7 items shows only the first 4, while a list of 3 shows all
        // 3.
        return if (showAll || items.size <= 4) {
            items.size
        } else {
            4
        }
    }

    override fun onBindViewHolder(holder: ContestantViewHolder, position: Int) {
        val program = items[position]
        holder.title.text = program.title
        // Missing synopsis or duration data leaves these text views empty through the safe calls.
        holder.description.text = program.synopsis?.text
        holder.clipDuration.text = program.video?.duration?.displayText

        val imageUrl = program.images?.landscape?.url
        ImageLoader.loadResizedDefault(imageUrl, imageWidth, imageHeight, holder.image)

        // The position is captured at bind time and passed along with the program.
        holder.itemView.setOnClickListener { listener.onEpisodeClick(position, program) }
    }

    fun isShowingAll(): Boolean {
        // Returns true exactly when getItemCount already covers every item.
        return showAll || items.size <= 4
    }

    class ContestantViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.contestant_title)
        val clipDuration: TextView = view.findViewById(R.id.contestant_clip_duration)
        val description: TextView = view.findViewById(R.id.contestant_description)
        val image: ImageView = view.findViewById(R.id.contestant_image)
    }
}
