/*
 * Supplies the browse header presenters, returning a new TVMainMenuHeaderPresenter for every item
 * whatever its type.
 */
package com.quanero.android.leanback.startpage

import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.PresenterSelector
import com.quanero.android.leanback.TVMainMenuHeaderPresenter

internal class MainPresenterSelector : PresenterSelector() {
    override fun getPresenter(item: Any?): Presenter {
        return TVMainMenuHeaderPresenter()
    }
}
