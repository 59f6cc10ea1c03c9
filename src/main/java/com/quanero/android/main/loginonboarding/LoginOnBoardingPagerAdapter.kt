/*
 * Supplies the four onboarding pages in a fixed order: news, favourites, create account, finish.
 * Each adapter builds its page instances once, and getItem returns the same instance for a
 * position. A position outside 0 to 3 throws.
 */
package com.quanero.android.main.loginonboarding

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class LoginOnBoardingPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val newsFragment = LoginOnBoardingNewsFragment()
    private val favouritesFragment = LoginOnBoardingFavouritesFragment()
    private val createAccountFragment = LoginOnBoardingCreateAccountFragment()
    private val finishFragment = LoginOnBoardingFinishFragment()

    private val fragments = arrayOf<Fragment>(newsFragment, favouritesFragment, createAccountFragment, finishFragment)

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Only the create-account and finish pages take the listener. Passing null clears it on both.
     */
    fun setListener(listener: LoginOnBoardingFragment.LoginOnBoardingListener?) {
        createAccountFragment.setListener(listener)
        finishFragment.setListener(listener)
    }
}
