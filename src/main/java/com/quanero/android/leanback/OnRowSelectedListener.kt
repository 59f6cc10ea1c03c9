/*
 * Implemented by the focus listeners of TV cards so that row presenters can tell every card in a
 * row whether that row is selected: a selected row hides the cards' dim overlay (true), any other
 * row shows it (false).
 */
package com.quanero.android.leanback

interface OnRowSelectedListener {
    fun setNonFocusOverlayHidden(hidden: Boolean)
}
