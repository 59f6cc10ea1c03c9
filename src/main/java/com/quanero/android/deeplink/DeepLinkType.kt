/*
 * What a deep link resolves to. Each constant carries one shared Bundle (value) in which the
 * resolver leaves what the screen needs: the resolved page link under "bundle_link_key" (for
 * RESETPASS the password token) and, for PLAYER, the program under "bundle_program_key".
 */
package com.quanero.android.deeplink

import android.os.Bundle

enum class DeepLinkType {
    SERIES,
    THEME,
    SPORT,
    SIGNUP,
    RESETPASS,
    PLAYER,
    UNRESOLVED;

    val value: Bundle = Bundle()
}
