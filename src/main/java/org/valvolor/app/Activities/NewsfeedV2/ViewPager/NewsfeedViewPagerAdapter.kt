/*
 * Serves ViewPager2 pages straight from a supplied fragment list; the page count and the fragment
 * at each position both come from that list, so page order is list order.
 */
package org.valvolor.app.Activities.NewsfeedV2.ViewPager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class NewsfeedViewPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle, val list: ArrayList<Fragment>) :
    FragmentStateAdapter(fm, lifecycle) {
    override fun getItemCount(): Int = list.size
    override fun createFragment(position: Int): Fragment = list[position]
}
