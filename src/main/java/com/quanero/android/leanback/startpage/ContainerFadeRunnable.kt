/*
 * Fades a container back to full opacity; TVMainFragment posts it after a delayed margin change.
 */
package com.quanero.android.leanback.startpage

import android.widget.FrameLayout

internal class ContainerFadeRunnable internal constructor(private val container: FrameLayout) : Runnable {

    override fun run() {
        container.animate().alpha(1f)
    }
}
