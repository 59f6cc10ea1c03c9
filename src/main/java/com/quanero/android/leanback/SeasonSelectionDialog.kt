/*
 * Shows a list of seasons as radio buttons in a dialog, reports the picked season id to a listener
 * and then closes itself. Factory.create turns Season objects into (id, title) pairs and supplies
 * the localised prompt. onCreate builds one radio button per pair and uses the pair's id as the
 * button's view id, so the checked-id callback yields the season id directly.
 */
package com.quanero.android.leanback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.quanero.android.common.data.rest.dto.Season
import com.quanero.android.common.ui.setTextOrHide
import se.quanero.android.R

class SeasonSelectionDialog(
        context: Context,
        private val title: String?,
        private val selections: List<Pair<Int, String>>,
        private val selectedId: Int?,
        private val onSeasonSelectedListener: OnSeasonSelectedListener) : Dialog(context) {

    /**
     * Notified with the id of the season that was picked in the dialog.
     */
    interface OnSeasonSelectedListener {
        fun onSeasonSelected(seasonId: Int)
    }

    companion object Factory {
        fun create(context: Context,
                   list: List<Season>,
                   selectedId: Int?,
                   onSeasonSelectedListener: OnSeasonSelectedListener):
                SeasonSelectionDialog {

            val selections = list.map { season ->
                val guid = season.guid.toInt()
                // Falls back from the title to the season number as text, then to an empty string;
                // a season with a null title and number 3 is shown as "3".
                val title = season.title ?: season.number?.toString() ?: ""
                Pair(guid, title)
            }
            val prompt = context.getString(R.string.format_season_title)
            return SeasonSelectionDialog(context, prompt, selections, selectedId, onSeasonSelectedListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tv_selection_dialog)
        findViewById<TextView>(R.id.selection_title).setTextOrHide(title)
        val radioGroup = findViewById<RadioGroup>(R.id.selection_group)
        selections.forEach { selection ->
            val radioButtonView = LayoutInflater.from(context)
                    .inflate(R.layout.tv_selector_radio_button, radioGroup, false)
            val radioButton = radioButtonView as RadioButton
            radioButton.id = selection.first
            radioButton.text = selection.second
            radioGroup.addView(radioButton)
            // Focus goes to the preselected season, so the D-pad starts on the current choice.
            if (selection.first == selectedId)
                radioButton.requestFocus()
        }
        // The preselection is checked before the listener is attached, so it never triggers the
        // callback; without a selectedId no button is checked.
        selectedId?.also { radioGroup.check(it) }
        radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup1: RadioGroup?, i: Int) {
                // The checked id is a season id, because each button's id was set from its pair.
                onSeasonSelectedListener.onSeasonSelected(i)
                dismiss()
            }

        })
    }

}
