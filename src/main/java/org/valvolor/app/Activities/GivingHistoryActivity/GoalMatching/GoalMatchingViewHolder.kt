/*
 * Binds one goal-matching row that pairs a pending payment with its beacon holder. It switches
 * between the active and inactive groups, fills the name, goal, amount and action-step texts,
 * wires the click handlers and loads the profile photo. Row state and every action go through
 * GoalMatchingViewHolderCallback, and actions report only the row index, so the owner resolves
 * which item was hit. The companion's amount formatter is shared by all instances.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PendingPayment
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.GivingHistoryActivity.DotConnectorsViewHolderContent
import org.valvolor.app.R

class GoalMatchingViewHolder(
    itemView: View,
    val listener: GoalMatchingViewHolderCallback
) : DotConnectorsViewHolderContent<Pair<PendingPayment, BeaconHolder>>(itemView),
    LayoutContainer {
    override val containerView: View?
        get() = itemView
    override var contentView: View = itemView.findViewById(R.id.goalStakesMainContent)

    companion object {
        private val ROUNDED_DECIMAL = DecimalFormat("#,##0.00")

        fun getDisplayAmount(amount: Number): String {
            // Formats with thousands grouping and two decimals, then drops a trailing ".00": 1234
            // gives "$1,234", and 12.5 gives "$12.50".
            return "\$${ROUNDED_DECIMAL.format(amount)}".removeSuffix(".00")
        }
    }

    interface GoalMatchingViewHolderCallback {
        fun onCancelLabelClick(itemIndex: Int)
        fun checkIsPendingPaymentActive(payment: PendingPayment): Boolean
        fun onInfoIconClick(itemIndex: Int)
        fun onPendingPaymentReactivateClick(itemIndex: Int)
    }

    override fun bind(
        context: Context,
        item: Pair<PendingPayment, BeaconHolder>,
        isLast: Boolean
    ) {
        super.bind(context, item, isLast)

        val pendingPayment = item.first
        val beaconHolder = item.second

        // Render based on pending payment active state
        if (listener.checkIsPendingPaymentActive(pendingPayment)) {
            containerView?.findViewById<ConstraintLayout>(R.id.goalStakesStakeIsActiveGroup)!!.visibility =
                View.VISIBLE
            containerView?.findViewById<LinearLayout>(R.id.goalStakesStakeIsInactiveGroup)!!.visibility =
                View.GONE
        } else {
            containerView?.findViewById<ConstraintLayout>(R.id.goalStakesStakeIsActiveGroup)!!.visibility =
                View.GONE
            containerView?.findViewById<LinearLayout>(R.id.goalStakesStakeIsInactiveGroup)!!.visibility =
                View.VISIBLE
        }

        // Render name
        containerView?.findViewById<TextViewWithTypeface>(R.id.goalStakesNameView)!!.text = beaconHolder.firstName

        // Render goal text
        containerView?.findViewById<TextViewWithTypeface>(R.id.goalStakesGoalLabel)!!.text = context.getString(R.string.giving_history_goal_matching_goal_label, pendingPayment.goalAction.goal?.description)

        // Render completion text
        containerView?.findViewById<TextViewWithTypeface>(R.id.goalStakesCompletionLabel)!!.text = context.getString(R.string.giving_history_goal_matching_completion_label, getDisplayAmount(pendingPayment.amount), beaconHolder.firstName)

        // Render action step text
        containerView?.findViewById<TextViewWithTypeface>(R.id.goalStakesActionStepLabel)!!.text = getActionStepText(context, pendingPayment)

        // Bind callbacks
        containerView?.findViewById<ImageView>(R.id.goalStakesInfoIcon)!!.setOnClickListener { listener.onInfoIconClick(adapterPosition) }
        containerView?.findViewById<TextViewWithTypeface>(R.id.goalStakesCancelLabel)!!.setOnClickListener { listener.onCancelLabelClick(adapterPosition) }
        // The whole inactive group is the reactivate tap target, so reactivation is reachable only
        // while that group is shown.
        containerView?.findViewById<LinearLayout>(R.id.goalStakesStakeIsInactiveGroup)!!.setOnClickListener { listener.onPendingPaymentReactivateClick(adapterPosition) }

        // Render beacon profile image
        Glide
            .with(context)
            .load(beaconHolder.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(containerView?.findViewById<CircleImageView>(R.id.goalStakesProfileImage)!!)
    }

    /**
     * Styles everything after the first ':' purple and bold. "Step: Run 5k" styles " Run 5k". With
     * no colon, indexOf returns -1, so the spans start at 0 and cover the whole string.
     */
    private fun getActionStepText(context: Context, pendingPayment: PendingPayment) : Spannable{
        // Render action step label and text
        val boldFont = Typeface.createFromAsset(
            context.assets,
            "fonts/manrope-bold.otf"
        )
        val fontString = context.getString(R.string.giving_history_goal_matching_action_step, pendingPayment.goalAction.description)
        val spanString = SpannableString(fontString)
        spanString.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.purple0)),
            fontString.indexOf(':') + 1,
            fontString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spanString.setSpan(
            CustomTypefaceSpan(boldFont),
            fontString.indexOf(':') + 1,
            fontString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spanString
    }
}
