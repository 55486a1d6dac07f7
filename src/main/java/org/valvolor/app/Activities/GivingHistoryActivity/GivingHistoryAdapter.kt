/*
 * Supplies the three giving history pages to ViewPager2, one fragment per entry of TABS, along
 * with the titles the activity's tab mediator shows. A position is first mapped to a title and the
 * title is then mapped to a fragment. The order of TABS therefore sets both the page order and the
 * tab order.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory.DonationHistoryFragment
import org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching.GoalMatchingFragment
import org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving.MonthlyGivingFragment

class GivingHistoryAdapter(
    activity: AppCompatActivity
) : FragmentStateAdapter(activity) {

    companion object {
        const val DONATION_HISTORY_TAB = "Donation History"
        const val MONTHLY_GIVING_TAB = "Monthly Giving"
        const val GOAL_MATCHING_TAB = "Goal Stakes"
        val TABS = arrayOf(DONATION_HISTORY_TAB, MONTHLY_GIVING_TAB, GOAL_MATCHING_TAB)
    }

    override fun getItemCount(): Int = TABS.size

    /**
     * The position is indexed into TABS before the when runs, so a position out of range throws
     * from the array. For example, position 1 gives "Monthly Giving", which gives
     * MonthlyGivingFragment.
     */
    override fun createFragment(position: Int): Fragment {
        return when (TABS[position]) {
            DONATION_HISTORY_TAB -> DonationHistoryFragment()
            MONTHLY_GIVING_TAB -> MonthlyGivingFragment()
            GOAL_MATCHING_TAB -> GoalMatchingFragment()
            else -> throw ArrayIndexOutOfBoundsException()
        }
    }

    /**
     * Uses the same index as createFragment, so each title matches its page.
     */
    fun getTitles(position: Int): String {
        return TABS[position]
    }
}
