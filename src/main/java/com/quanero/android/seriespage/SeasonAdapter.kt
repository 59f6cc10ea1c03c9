/*
 * Shows a selectable list of seasons in which exactly one season, matched by its guid, is
 * highlighted and can show a loading spinner in place of its title. setSeasons replaces the data
 * and, when no selection was given, picks the last season. Tapping another season moves the
 * highlight, redraws all rows and reports the new guid to the listener. setLoading only redraws
 * the selected row, so it relies on selectedId matching a loaded season.
 */
package com.quanero.android.seriespage

import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.Season
import se.quanero.android.R

/**
 * A selectedId of -1 means "none chosen yet" and lets setSeasons default the selection.
 */
class SeasonAdapter(private var selectedId: Long, private val listener: SeasonSelectionListener) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {
    private val seasons = arrayListOf<Season>()
    private var loading = false

    inner class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.season_item_title)
        val loadingView: ProgressBar = itemView.findViewById(R.id.season_item_loading)
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
        // When nothing matches, the index passed here is -1.
        notifyItemChanged(getSelectedIndex())
    }

    fun setSeasons(list: List<Season>?) {
        seasons.clear()
        if (list != null) {
            seasons.addAll(list)
        }
        // Default to the last season in the list
        if (selectedId == -1L && seasons.size > 0) {
            // Only -1 triggers this default, so a selectedId of 0 stays unmatched and no row is
            // highlighted.
            selectedId = seasons[seasons.size - 1].guid
        }
        notifyDataSetChanged()
    }

    fun getSelectedIndex(): Int {
        // Ids of zero or below are never searched, and an id absent from the list also yields -1.
        if (selectedId > 0) {
            seasons.forEachIndexed { index, season ->
                if (season.guid == selectedId) {
                    return index
                }
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SeasonViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.formatpage_season_item, parent, false)
        val holder = SeasonViewHolder(v)

        // The spinner drawable is prepared once per holder here rather than on every bind.
        var wrapped = DrawableCompat.wrap(holder.loadingView.indeterminateDrawable)
        DrawableCompat.setTint(wrapped.mutate(), ContextCompat.getColor(parent.context, R.color.white))
        holder.loadingView.indeterminateDrawable = DrawableCompat.unwrap(wrapped)
        return holder
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, i: Int) {
        val season = seasons[i]
        val seasonNumber = season.number ?: 0
        val num = when {
            // A blank title falls back to the season number, e.g. empty title with tvSeasonNumber
            // 3 shows "3"; otherwise the title is shown as is, even if blank.
            TextUtils.isEmpty(season.title) && seasonNumber >= 1 -> seasonNumber.toString()
            else -> season.title
        }
        holder.title.text = num
        holder.itemView.isSelected = season.guid == selectedId

        // Only the selected row reacts to loading, hiding its title while keeping its space so the
        // row size does not change.
        if (selectedId == season.guid) {
            holder.title.visibility = if (loading) View.INVISIBLE else View.VISIBLE
            holder.loadingView.visibility = if (loading) View.VISIBLE else View.GONE
        } else {
            holder.title.visibility = View.VISIBLE
            holder.loadingView.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // Tapping the already selected season does nothing and does not notify the listener.
            if (selectedId != season.guid) {
                setSelectedId(season.guid)
                listener.onSeasonSelected(season.guid)
            }
        }
    }

    private fun setSelectedId(id: Long) {
        selectedId = id
        // A full refresh is used so that both the previously and the newly selected rows rebind
        // their highlight.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return seasons.size
    }

    interface SeasonSelectionListener {
        fun onSeasonSelected(seasonId: Long)
    }
}
