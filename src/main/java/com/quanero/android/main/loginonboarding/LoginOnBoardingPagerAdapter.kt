/*
 * Supplies the four onboarding pages in a fixed order: news, favourites, create account, finish.
 * Each adapter builds its page instances once, and getItem returns the same instance for a
 * position. A position outside 0 to 3 throws.
 */
package com.quanero.android.main.loginonboarding

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.ViewGroup

class LoginOnBoardingPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val newsFragment = LoginOnBoardingNewsFragment()
    private val favouritesFragment = LoginOnBoardingFavouritesFragment()
    private var createAccountFragment = LoginOnBoardingCreateAccountFragment()
    private var finishFragment = LoginOnBoardingFinishFragment()
    private var listener: LoginOnBoardingFragment.LoginOnBoardingListener? = null

    private val fragments = arrayOf<Fragment>(newsFragment, favouritesFragment, createAccountFragment, finishFragment)

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position)
        when (fragment) {
            is LoginOnBoardingCreateAccountFragment -> { createAccountFragment = fragment; fragment.setListener(listener) }
            is LoginOnBoardingFinishFragment -> { finishFragment = fragment; fragment.setListener(listener) }
        }
        return fragment
    }

    /**
     * Only the create-account and finish pages take the listener. Passing null clears it on both.
     */
    fun setListener(listener: LoginOnBoardingFragment.LoginOnBoardingListener?) {
        this.listener = listener
        createAccountFragment.setListener(listener)
        finishFragment.setListener(listener)
    }
}
