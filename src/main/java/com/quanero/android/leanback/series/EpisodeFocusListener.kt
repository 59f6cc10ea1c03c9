/*
 * Combines focus and row-selection callbacks into one listener type for episode cards.
 */
package com.quanero.android.leanback.series

import android.view.View
import com.quanero.android.leanback.OnRowSelectedListener

abstract class EpisodeFocusListener : View.OnFocusChangeListener, OnRowSelectedListener
