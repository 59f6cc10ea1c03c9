/*
 * Hosts the search fragment declared in the layout and routes the search key and left D-pad
 * presses to it. onCreate must run before either handler, since both dereference the fragment it
 * looks up.
 */
package com.quanero.android.leanback.search

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.KeyEvent

import se.quanero.android.R

class TVSearchActivity : FragmentActivity() {
    private var searchFragment: TVSearchFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_tv_search)
        searchFragment =
                supportFragmentManager.findFragmentById(R.id.search_fragment) as TVSearchFragment
    }

    /**
     * With results present, the search key opens a fresh search activity; otherwise it starts speech
     * recognition on the fragment. Returning true marks the request as handled.
     */
    override fun onSearchRequested(): Boolean {
        if (searchFragment!!.hasResults()) {
            startActivity(Intent(this, TVSearchActivity::class.java))
        } else {
            searchFragment!!.startRecognition()
        }
        return true
    }

    /**
     * Left on the D-pad pulls focus to the search bar only while there are no results, and the key
     * still goes on to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!searchFragment!!.hasResults()) {
                searchFragment!!.focusSearchBar()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
