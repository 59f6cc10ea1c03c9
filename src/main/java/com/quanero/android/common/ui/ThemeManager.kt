/*
 * Keeps an in-memory list of themes and writes the whole list as JSON to default shared
 * preferences on every save. Also builds theme page URLs from the current environment and the
 * device type.
 */
package com.quanero.android.common.ui

import android.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quanero.android.BaseApplication
import com.quanero.android.common.data.rest.dto.Theme
import java.util.ArrayList

object ThemeManager {

    /**
     * This subclass keeps the ArrayList<Theme> element type for Gson despite erasure.
     */
    class ThemeListTypeToken: TypeToken<ArrayList<Theme>>()
    const val THEME_IDS_KEY = "ThemeIds"

    private val themes = ArrayList<Theme>()
    fun saveTheme(theme: Theme) {
        // A theme already in the list is added again; the key is rewritten with the full in-memory
        // list.
        themes.add(theme)
        val prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
        val listType = ThemeListTypeToken().type
        val listStr = Gson().toJson(themes, listType)
        prefs.edit().putString(THEME_IDS_KEY, listStr).apply()
    }

    fun buildThemeUrl(themeId: String, testVariant: String): String {
        val app = BaseApplication.getInstance()
        val apiEnvironment = app.apiEnvironment
        val baseUrl = apiEnvironment.quaneroContentBaseUrl
        val device = if (DeviceUtils.isTelevision(app)) "androidtv" else "android"

        // Country is fixed to "se"; for example, themeId "x" with variant "a" on a TV gives
        // base/quanero-content/v1/se/page/theme/x?device=androidtv&testVariant=a.
        val url = String.format(
            "%s/quanero-content/v1/%s/page/theme/%s?device=%s&testVariant=%s",
            baseUrl,
            "se",
            themeId,
            device,
            testVariant
        )

        return url
    }
}
