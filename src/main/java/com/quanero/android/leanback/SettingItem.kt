/*
 * Holds one settings entry: its setting type, a title that defaults to empty, and optional extra
 * data.
 */
package com.quanero.android.leanback

import com.quanero.android.leanback.startpage.SettingsFragment

data class SettingItem(
        val type: SettingsFragment.SettingType,
        val title: String = "",
        val extraData: Any? = null
)
