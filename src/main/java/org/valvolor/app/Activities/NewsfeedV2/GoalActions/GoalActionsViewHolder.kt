/*
 * Renders one goal action card: the person's photo and first name, the total bonus, the goal and
 * styled action step text, and a bottom row showing whether the current user has staked. bind
 * reads everything from the GoalAction, with getBeaconHolder choosing the person shown. It also
 * sets click handlers that either open that person's profile or ask the listener to open the stake
 * sheet. The companion holds the dp sizes the section holder uses for card width, plus the money
 * formatting shared by the labels.
 */
package org.valvolor.app.Activities.NewsfeedV2.GoalActions

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.text.DecimalFormat
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_newsfeed_v2_goal_actions_card.view.*
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

class GoalActionsViewHolder(itemView: View, val listener: GoalActionsViewHolderListener) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {

    private val context: Context = itemView.context

    override val containerView: View
        get() = itemView

    fun bind(content: GoalAction) {

        // Goal Holder Profile picture
        val beaconHolder = getBeaconHolder(content)

        // If the photo cannot be loaded, the placeholder profile drawable is shown instead.
        Glide
            .with(context)
            .load(beaconHolder?.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(containerView.goalActionProfilePicture)

        containerView.goalActionProfilePicture.setOnClickListener {
            openProfile(beaconHolder)
        }

        // Contributions
        val totalContributions = getTotalGoalContributions(content)

        // Hidden first because a recycled card may still show the bonus of a previous item; it is
        // shown again only for a nonzero total.
        containerView.totalBonusAddedToGoalNewsFeed.visibility = View.GONE

        if (totalContributions != 0.0f) {
            containerView.totalBonusAddedToGoalNewsFeed.visibility = View.VISIBLE
            containerView.totalBonusAddedToGoalNewsFeed.text =
                "${getDisplayAmount(
                    getTotalGoalContributions(content)
                )} bonus added"
        }

        // Other texts
        containerView.goalHolderName.text = beaconHolder?.firstName ?: ""
        containerView.goalActionGoalLabel.text = "Goal: ${getGoalActionLabel(content)}"
        containerView.goalActionActionStepLabel.text = getActionStepLabel(content)

        updateBottomGroup(content)

        // Handle clicks
        containerView.goalActionCard.setOnClickListener {
            cardClicked(content, beaconHolder)
        }
    }

    private fun getGoalActionLabel(content: GoalAction): String {
        return content.goal?.description ?: ""
    }

    private fun getActionStepLabel(content: GoalAction): SpannableString {
        val text = "Action Step: ${content.description}"

        val spannable = SpannableString(text)

        val blueColor = context.resources.getColor(R.color.dark_blue)
        // For "Action Step: Run" the first ':' is at index 11, so start is 12 and the span covers
        // " Run", the description with its leading space, leaving the prefix unstyled.
        val start = text.indexOf(':') + 1 // starting index of the text we want to style
        val end = text.length

        spannable.setSpan(
            ForegroundColorSpan(blueColor),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val boldTypeFace = Typeface.createFromAsset(context.assets, "fonts/manrope-bold.otf")
        val customTypefaceSpan = CustomTypefaceSpan(boldTypeFace)

        spannable.setSpan(customTypefaceSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannable
    }

    private fun updateBottomGroup(goalAction: GoalAction) {

        // A missing stake counts as 0, so the card offers "Add a stake"; a stake of 0 gives the
        // same result.
        val userStake = if (goalAction.userStake == null) 0.0f else goalAction.userStake.amount

        if (userStake > 0.0f) {
            containerView.goalActionBottomLabel.text = "${getDisplayAmount(userStake)} stake added"
            containerView.goalActionBottomIcon.text = "check"
            containerView.goalActionBottomIcon.setTextColor(context.resources.getColor(R.color.green))
        } else {
            containerView.goalActionBottomLabel.text = "Add a stake"
            containerView.goalActionBottomIcon.text = "arrow-right"
            containerView.goalActionBottomIcon.setTextColor(context.resources.getColor(R.color.purple0))
        }
    }

    private fun openProfile(beaconHolder: BeaconHolder?) {
        beaconHolder?.let {
            AppNavigator.getInstance()
                .goToProfile(context, beaconHolder)
        }
    }

    private fun cardClicked(goalAction: GoalAction, beaconHolder: BeaconHolder?) {
        val userStake = goalAction.userStake

        // With no stake yet, the listener opens the stake sheet for this card's adapter position,
        // but only when a person is known. Any existing stake, even of 0, sends the tap to that
        // person's profile instead.
        if (userStake == null) {
            beaconHolder?.let {
                listener.openGoalStakeFragment(beaconHolder, goalAction, adapterPosition)
            }
        } else {
            openProfile(beaconHolder)
        }
    }

    private fun getTotalGoalContributions(goalAction: GoalAction) : Float {

        val userSessionData = UserSessionData(context)

        val userStake = if (goalAction.userStake == null) 0.0f else goalAction.userStake.amount

        // Only pending payments made by other users count, then the user's own stake is added: a
        // stake of 10 with payments of 5 from someone else and 7 from the session user gives 15.
        val opponentPayments = goalAction.relations.pendingPayments.filter {
            it.paymentMethod.userId != userSessionData.userID
        }

        var totalOpponentContributions = 0.0f

        opponentPayments.forEach {
            totalOpponentContributions += it.amount
        }

        return totalOpponentContributions + userStake
    }


    interface GoalActionsViewHolderListener {
        fun openGoalStakeFragment(beaconHolder: BeaconHolder, goalAction: GoalAction, adapterPosition: Int)
    }

    companion object {

        private val ROUNDED_DECIMAL = DecimalFormat("#,##0.00")

        /**
         * Sizes in dp that the section holder converts to pixels to derive the card width: the
         * screen width less this margin, with the min and max widths as bounds.
         */
        const val MARGIN_RIGHT_IN_DP = 80f
        const val MIN_WIDHT_IN_DP = 260f
        const val MAX_WIDHT_IN_DP = 300f

        /**
         * Prefers the goal's holder and falls back to the homeless person in its relations; null
         * when neither is set.
         */
        fun getBeaconHolder(goalAction: GoalAction) : BeaconHolder? {
            return goalAction.holder ?: goalAction.relations?.homeless
        }

        /**
         * Formats with thousands separators and two decimals, then drops a ".00" ending: 1234.5
         * gives "$1,234.50" and 1200 gives "$1,200".
         */
        fun getDisplayAmount(amount: Number): String {
            return "$" + ROUNDED_DECIMAL.format(amount)
                .removeSuffix(".00")
        }
    }
}
