/*
 * Renders settings menu tiles for a Leanback grid and turns each SettingItem into a label. Every
 * tile comes from one layout, is made focusable and recolours its text view when focus changes.
 * The login label reads the injected LoginSession at bind time, and the debug flags are read from
 * the application, so a label only changes when its tile is bound again.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.Presenter
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanero.android.BaseApplication
import com.quanero.android.common.session.LoginSession
import com.quanero.android.common.ui.chooseValue
import com.quanero.android.leanback.SettingItem
import se.quanero.android.R

class SettingsPresenter(private val userService: LoginSession) : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val tile = LayoutInflater.from(parent?.context).inflate(R.layout.tv_menu_item, parent, false)
        tile.isSelected = false
        tile.isFocusable = true
        tile.isFocusableInTouchMode = true
        // Attached once per created tile, the listener looks up the text view on each focus change
        // and picks the background and text colour resources by hasFocus.
        tile.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val tv = v.findViewById<TextView>(R.id.menu_text)
            tv.setBackgroundResource(chooseValue(hasFocus, R.color.tv_settings_tile_color_focused, R.color.tv_settings_tile_color_unfocused))
            val textColor = chooseValue(hasFocus, R.color.tv_focused_text_color, R.color.tv_setting_tile_unfocused_text_color)
            tv.setTextColor(ContextCompat.getColor(v.context, textColor))
        }
        return Presenter.ViewHolder(tile)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // The item must be a SettingItem and the tile root a TextView, otherwise the casts throw.
        val settingsItem = item as SettingItem
        val application = BaseApplication.getInstance()
        // LOG_IN_OUT shows logout or login text depending on the current session. The three debug
        // types print the current value, e.g. "Api environment: STAGING". Every other type,
        // including STATIC_PAGE and VERSION, shows the item's stored title.
        val text = when (settingsItem.type) {
            SettingsFragment.SettingType.LOG_IN_OUT -> {
                if (userService.isLoggedIn) application.getString(R.string.myviafree_logout) else application.getString(R.string.myviafree_login_button_text)
            }
            SettingsFragment.SettingType.API_ENVIRONMENT -> String.format("Api environment: %s", application.apiEnvironment.name)
            SettingsFragment.SettingType.DEBUG_VIDEO -> String.format("Debug video: %s", application.isDebugBuild.toString())
            SettingsFragment.SettingType.SKIP_ADS -> String.format("Skip ads: %s", application.isPreviewBuild.toString())
            else -> settingsItem.title
        }
        (viewHolder?.view as TextView).text = text
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {

    }
}
