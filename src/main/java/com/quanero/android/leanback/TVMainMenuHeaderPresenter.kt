/*
 * Renders the row headers of the TV main menu. Each header gets an icon and label chosen by
 * comparing the row's header id with TVMainFragment section ids. Its text and icon colours switch
 * between unfocused and focused as the header's select level changes. New view holders start in
 * the unfocused colour, which matches select level 0 before the first change arrives.
 */
package com.quanero.android.leanback

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.Row
import android.support.v17.leanback.widget.RowHeaderPresenter
import android.support.v4.content.ContextCompat
import android.support.v7.content.res.AppCompatResources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanero.android.leanback.startpage.TVMainFragment
import se.quanero.android.R

class TVMainMenuHeaderPresenter : RowHeaderPresenter() {

    /**
     * The title starts in the unfocused colour, and the view is made focusable so the header can
     * take D-pad focus.
     */
    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(
                R.layout.tv_header_item, null)

        val tv = TVMenuViewHolder(view)

        parent?.context?.let {
            val notFocusedColour = ContextCompat.getColor(it, R.color.tv_light_text_unfocused)
            tv.titleView.setTextColor(notFocusedColour)
        }
        tv.view?.isFocusable = true
        tv.view?.isSelected = false
        return tv
    }

    /**
     * The item must be a Row and the holder a TVMenuViewHolder, or the casts throw. Any header id
     * other than sport, settings or all programs falls through to the start-page icon and label.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        val headerItem = (item as Row).headerItem
        val vh = viewHolder as TVMenuViewHolder
        val view = viewHolder.view
        when {
            headerItem.id == TVMainFragment.SectionType.SPORT_PAGE.id -> {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(view.context, R.drawable.ic_tv_sport), null, null, null)
                vh.titleView.text = view.context.getString(R.string.navigation_sports)
            }
            headerItem.id == TVMainFragment.SectionType.SETTINGS.id -> {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(view.context, R.drawable.ic_tv_account), null, null, null)
                vh.titleView.text = view.context.getString(R.string.navigation_settings)
            }
            headerItem.id == TVMainFragment.SectionType.ALL_PROGRAMS.id -> {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(view.context, R.drawable.ic_tv_all_programs), null, null, null)
                vh.titleView.text = view.context.getString(R.string.navigation_programs)
            }
            else -> {
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(view.context, R.drawable.ic_tv_explore), null, null, null)
                vh.titleView.text = view.context.getString(R.string.navigation_startpage)
            }
        }

    }

    /**
     * A null holder returns at once. Select level 0 gives the unfocused colour; any other level,
     * for example 0.5 during the transition animation, gives the focused colour at once.
     */
    override fun onSelectLevelChanged(viewHolder: RowHeaderPresenter.ViewHolder?) {
        val vh = viewHolder as TVMenuViewHolder? ?: return
        val view = vh.view
        view?.let {
            parentSelected -> parentSelected.context?.let {
            context ->
            val color = ContextCompat.getColor(context, if (vh.selectLevel == 0f) R.color.tv_light_text_unfocused else R.color.tv_light_text_focused)
            vh.titleView.setTextColor(color)
            // Every non-null compound drawable, in practice the left icon set in onBindViewHolder,
            // is tinted with SRC_IN so the icon takes exactly the text colour.
            vh.titleView.compoundDrawables.filter(({
                it != null
            })).forEach { it.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        }
        }
    }

    /**
     * The label view is looked up once, when the holder is created, and reused on every bind and
     * select-level change.
     */
    class TVMenuViewHolder(view: View) : RowHeaderPresenter.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.header_label)

    }
}
