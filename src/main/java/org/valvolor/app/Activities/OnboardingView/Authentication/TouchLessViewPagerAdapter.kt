/*
 * Serves a fixed list of fragments to a pager by position. The list is held by reference, so the
 * page count always follows its current size.
 */
package org.valvolor.app.Activities.OnboardingView.Authentication

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TouchLessViewPagerAdapter(private val fragments: ArrayList<Fragment>, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
