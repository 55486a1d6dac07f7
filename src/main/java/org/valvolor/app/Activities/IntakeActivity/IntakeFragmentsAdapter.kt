/*
 * ViewPager2 adapter over a caller-supplied list of fragments. The page count is the list size,
 * and each position returns the very fragment instance stored there.
 */
package org.valvolor.app.Activities.IntakeActivity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.util.ArrayList

class IntakeFragmentsAdapter(
    fa: FragmentActivity,
    private val fragments: ArrayList<Fragment>
) :
    FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
