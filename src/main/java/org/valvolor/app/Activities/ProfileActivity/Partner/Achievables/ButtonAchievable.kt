/*
 * An achievable that stands for a button row, carrying a label and a kind, either goal action or
 * need. Its achievableType is fixed at 4, so the adapter shows it with the button holder whatever
 * its kind, and its controls are always reported as disabled.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import org.valvolor.api.Models.Achievable

class ButtonAchievable(val buttonLabel: String, val achievableListButtonType: Int) : Achievable {

    companion object {
        const val GOAL_ACTION_BUTTON = 0
        const val NEED_BUTTON = 1
        fun getGoalActionButton(label: String): ButtonAchievable {
            return ButtonAchievable(label, GOAL_ACTION_BUTTON)
        }

        fun getNeedButton(label: String): ButtonAchievable {
            return ButtonAchievable(label, NEED_BUTTON)
        }
    }

    val isGoalActionButton: Boolean
        get() = achievableListButtonType == GOAL_ACTION_BUTTON

    val isNeedActionButton: Boolean
        get() = achievableListButtonType == NEED_BUTTON



    override val achievableType: Int
        get() = 4


    override fun areControlsEnabled(): Boolean {
        return false
    }


}
