/*
 * Serves a list of prebuilt fragments to a pager; each position returns the stored instance, and
 * the page count is the list's current size.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionPager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class RedemptionPagerAdapter(var fragmentsPages: ArrayList<Fragment>, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return fragmentsPages[position]
    }

    override fun getCount(): Int {
        return fragmentsPages.size
    }
}
