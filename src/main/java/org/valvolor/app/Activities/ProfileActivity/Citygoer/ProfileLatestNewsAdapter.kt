/*
 * Fills a RecyclerView with one goal-stake row per GoalAction. Each row is bound with the shared
 * profile, the view model and whether it is first or last. Each holder also gets the item listener
 * and a callback into removePendingPaymentFromGoalAction, so a row can drop the signed-in user's
 * pending payment and redraw only itself.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class ProfileLatestNewsAdapter(
    var goalActions: List<GoalAction>,
    var context: Context,
    var profile: BeaconHolder,
    var listener: ProfileLatestNewsFragment.LatestNewsItemListener?,
    var viewModel: ProfileViewModel
) : RecyclerView.Adapter<LatestNewsItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatestNewsItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile_goal_stake, parent, false)
        return LatestNewsItemViewHolder(
            view,
            listener,
            ::removePendingPaymentFromGoalAction
        )
    }

    override fun onBindViewHolder(holder: LatestNewsItemViewHolder, position: Int) {
        val goalAction = goalActions[position]
        val isLastItem: Boolean = position == itemCount - 1
        val isFirstItem: Boolean = position == 0
        holder.bind(
            goalAction = goalAction,
            beaconHolder = profile,
            context = context,
            viewModel  =  viewModel,
            isFirst = isFirstItem,
            isLast  = isLastItem
        )
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView only reuses a
     * holder for the same position; rows 0 and 1 never share a recycled view.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return goalActions.size
    }

    /**
     * Called by a holder with its adapter position. Only the first pending payment whose method
     * belongs to the session user is removed, and later ones by that user stay. The GoalAction is
     * changed in place, then only that row is rebound.
     */
    private fun removePendingPaymentFromGoalAction(adapterPosition: Int) {
        val sessionData = UserSessionData(context)
        val action = goalActions.get(adapterPosition)

        val earliestIndex = action.relations.pendingPayments.indexOfFirst {
            it.paymentMethod.userId == sessionData.getUserID()
        }
        action.relations.pendingPayments.removeAt(earliestIndex)
        notifyItemChanged(adapterPosition)
    }
}
