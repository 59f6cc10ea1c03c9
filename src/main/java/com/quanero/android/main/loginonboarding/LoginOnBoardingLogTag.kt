/*
 * Gives one shared log tag, the simple name of LoginOnBoardingFragment.
 */
package com.quanero.android.main.loginonboarding

object LoginOnBoardingLogTag {
    private val TAG = LoginOnBoardingFragment::class.java.simpleName

    val tag: String
        get() = TAG
}
