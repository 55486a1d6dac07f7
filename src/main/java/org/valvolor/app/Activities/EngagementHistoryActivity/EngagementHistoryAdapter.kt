/*
 * Supplies the two pager pages and their titles from one TABS array, so a position maps to the
 * same fragment and label. Following is at position 0 and Nearby Notifications at 1.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import org.valvolor.app.Activities.EngagementHistoryActivity.Following.FollowingFragment
import org.valvolor.app.Activities.EngagementHistoryActivity.NearbyNotifications.NearbyNotificationsFragment

class EngagementHistoryAdapter(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
    companion object {
        const val NEARBY_NOTIFICATIONS_TAB = "Nearby Notifications"
        const val FOLLOWING_TAB = "Following"
        val TABS = arrayOf(FOLLOWING_TAB, NEARBY_NOTIFICATIONS_TAB)
    }

    override fun getItemCount(): Int {
        return TABS.size
    }

    override fun createFragment(position: Int): Fragment {
        // Picks the fragment by tab name, not by index, so reordering TABS moves pages and titles
        // together; an out-of-range position throws in TABS[position] before the else branch is
        // reached.
        return when(TABS[position]) {
            FOLLOWING_TAB -> FollowingFragment()
            NEARBY_NOTIFICATIONS_TAB -> NearbyNotificationsFragment()
            else -> throw ArrayIndexOutOfBoundsException()
        }
    }

    fun getTitles(position: Int) = TABS[position]
}
