/*
 * Binds one team chat post into a RecyclerView row: optional image, sender and organization,
 * relative date, like and comment counts, type-based colors and, for nonprofit posts, a donation
 * card whose layout depends on the post's goal action or need and on what the current user has
 * paid or sent. bind is the only entry point; it stores the message, runs the setup helpers in a
 * fixed order and then wires click handlers that forward the message or need and a row position to
 * the listener. Rows are recycled, so each branch sets the text and visibility of every view it
 * uses instead of trusting layout defaults, and text colors captured at construction are put back
 * for non-system posts. The current user's amounts come from matching payment and donation user
 * ids against UserSessionData, which setupSenderGroup creates before setupLabels reads it. A like
 * tap shows a small spinner that stays until the next bind.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2Activity
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * One row holder per post; the listener may be null, and then like and comment taps are simply
 * dropped.
 */
class TeamChatPostViewHolder(override val containerView: View, val listener: TeamChatPostViewHolderListener?) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Set at the start of each bind; the like and comment handlers read it later, so a row must be
     * bound before it can be tapped.
     */
    lateinit var message: TeamMessage
    /**
     * Created again on every bind in setupSenderGroup; the contribution and encouragement helpers
     * compare against its userID, so they only work after that call.
     */
    lateinit var userSessionData : UserSessionData

    /**
     * These four colors are read once from the freshly inflated layout, before any bind has
     * changed them, so setupTextColor can restore them when a recycled row that showed a system
     * post is rebound to another type.
     */
    private val defaultMessageColor = containerView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).textColors
    private val defaultNameColor = containerView.findViewById<TextViewWithTypeface>(R.id.postNameLabel).textColors
    private val defaultCommentCountColor = containerView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).textColors
    private val defaultCommentDotColor = containerView.findViewById<IconTextView>(R.id.postCommentCountDot).textColors

    /**
     * Taken from the item view on each access, so it is the context the row was inflated with.
     */
    val context: Context
        get() = itemView.context

    /**
     * The default commentCountLimit of -1 is handed unchanged to TeamChatCommentAdapter, which
     * decides what it means; activity is used only to choose whether the comment list stays
     * visible.
     */
    fun bind(message: TeamMessage, commentCountLimit: Int = -1, activity: Activity) {
        this.message = message

        // The container is hidden when there is no image so a recycled row does not keep showing
        // the previous post's picture area.
        if (message.image != null) {
            itemView.findViewById<CardView>(R.id.postImageContainer).visibility = View.VISIBLE

            Glide.with(context).load(message.image).centerInside().into(itemView.findViewById<ImageView>(R.id.postImage))
        }
        else {
            itemView.findViewById<CardView>(R.id.postImageContainer).visibility = View.GONE
        }

        // Must come before setupLabels, because it creates userSessionData, which the contribution
        // checks in setupLabels read.
        setupSenderGroup(message)

        // setupCommentsRecyclerView can make the list visible, so the hide for these two screens
        // has to run after it.
        setupCommentsRecyclerView(message, commentCountLimit)
        if (activity is TeamChatActivity || activity is NewsfeedV2Activity){
            itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.GONE
        }


        // Sets the main text, the donation card and the counts, choosing the card layout from the
        // message type and its goal action or need.
        setupLabels(message)

        // Background first, then text colors, so system posts get readable text on their purple
        // card.
        setupBackgroundColor(message)
        setupTextColor(message)

        // Like color only depends on likedByMe and is set on every bind so recycled rows do not
        // keep the previous post's state.
        setupLikedTextColor(message)

        // setOnClickListener replaces the previous handler, so rebinding a recycled row leaves
        // only the handlers for the current post.
        itemView.findViewById<LinearLayout>(R.id.postCommentGroup).setOnClickListener {
            onCommentClicked()
        }

        // The pop-up gets the image of the message captured at this bind.
        itemView.findViewById<CardView>(R.id.postImageContainer).setOnClickListener{
            val popup = PopUpImageView()
            popup.showFullSizeImage(itemView, message.image)
        }

        itemView.findViewById<LinearLayout>(R.id.likeGroup).setOnClickListener {
            onLikeClicked()
        }

        // Ends the spinner that onLikeClicked starts; a rebind with fresh data is what restores
        // the like count and icon.
        setSmallLoading(false)
    }

    /**
     * The name falls back to "A samaritan" when the sender or its display name is null, and system
     * messages are then overwritten with "Team Announcement" whatever the sender is.
     */
    private fun setupSenderGroup(message: TeamMessage) {
        userSessionData = UserSessionData(context)
        itemView.findViewById<TextViewWithTypeface>(R.id.postNameLabel).text = message.sender?.displayName ?: "A samaritan"

        if (message.type == "SystemTeamMessage")
        {
            itemView.findViewById<TextViewWithTypeface>(R.id.postNameLabel).text = "Team Announcement"

        }

        //organization
        if (message.sender?.organization != null) {
            // A failed logo load shows the placeholder profile image instead of leaving the view
            // empty.
            Glide.with(context).load(message.sender?.organization?.logo).error(R.drawable.bh_placeholder_profile).into(itemView.findViewById<CircleImageView>(R.id.postOrganizationLogo))
            itemView.findViewById<TextViewWithTypeface>(R.id.postOrganizationNameLabel).text = message.sender?.organization?.name
            itemView.findViewById<CircleImageView>(R.id.postOrganizationLogo).visibility = View.VISIBLE
            itemView.findViewById<TextViewWithTypeface>(R.id.postOrganizationNameLabel).visibility = View.VISIBLE
        }
        else {
            // Both views are hidden together so a recycled row never shows an organization from an
            // earlier post.
            itemView.findViewById<CircleImageView>(R.id.postOrganizationLogo).visibility = View.GONE
            itemView.findViewById<TextViewWithTypeface>(R.id.postOrganizationNameLabel).visibility = View.GONE
        }
    }

    /**
     * Takes the first space-separated word of the message text itself, not a sender field; for
     * example "Sam is moving this week" gives "Sam".
     */
    private fun getBeaconHolderFirstName(message: TeamMessage): String {
        val full_name = message.message
        val name_split = full_name.split(" ")
        return name_split[0]
    }

    /**
     * Chooses which format* helper builds the row, then fills in the like and comment counts
     * shared by every type.
     */
    @SuppressLint("SetTextI18n")
    private fun setupLabels(message: TeamMessage) {
        // Weight 1 is applied to the three card icons on every bind, before any branch decides
        // whether they are shown.
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).setFontWeight(1)
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).setFontWeight(1)
        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).setFontWeight(1)

        // message.date is forced non-null here, so a post without a date cannot be bound.
        itemView.findViewById<TextViewWithTypeface>(R.id.postDateLabel).text = getDateFormatted(message.date!!)

        // Every type other than NonprofitTeamMessage is shown as a plain post with no donation
        // card.
        if (message.type != "NonprofitTeamMessage") formatRegularPosts(message)

        else{
            // Resets the card for nonprofit posts: the description shows and the completed marker
            // hides, and only the two formatCompleted helpers turn the marker back on.
            itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).visibility = View.VISIBLE
            itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedTeamChatText).visibility = View.GONE
            itemView.findViewById<IconTextView>(R.id.checkCompletedTeamChat).visibility = View.GONE
            // Cases are tried in a fixed order: an uncompleted one_time goal action, then a need
            // with a positive amount that is not completed, then a completed need, then a
            // completed action, otherwise a plain post. For example a goal action of another type
            // with status pending and no need ends as a plain post.
            val one_time_incomplete_action = ((message.goalAction != null) && (message.goalAction!!.actionType == "one_time") && (message.goalAction!!.status != "completed"))
            if (one_time_incomplete_action)
            {
                // Only the current user's pending payments count, so a goal that others funded
                // still shows the bonus buttons to this user.
                val one_time_incomplete_action_with_money = (totalGoalContribution(message.goalAction!!) > 0)
                if (one_time_incomplete_action_with_money){
                    //one_time incomplete action with money
                    formatDonatedGoal(message)
                }
                else{
                    //one_time incomplete action with no money
                    formatIncompleteGoal(message)
                }
            }
            else{
                // A need with amount 0 skips this branch and can only match the completed-need
                // check below.
                val one_time_incomplete_need = ( (message.need != null && message.need!!.amount > 0 && message.need!!.status !="completed"))
                if (one_time_incomplete_need)
                {
                    // Uses the matched amount of the user's first donation, so this user sees the
                    // donated layout only when that amount is above zero.
                    val one_time_incomplete_need_with_money = (totalNeedContribution(message.need!!) > 0)
                    if (one_time_incomplete_need_with_money)
                    {
                        //one_time incomplete need with money
                        formatDonatedNeed(message)
                    }
                    else{
                        //one_time incomplete need with no money
                        formatIncompleteNeed(message)
                    }
                    // This runs after the money check, so if the user has sent an encouragement
                    // the card always ends in the donated layout with its checkmark text replaced,
                    // whatever the branch above showed.
                    if (isMessagedSentForNeed(message))
                    {
                        formatDonatedNeed(message)
                        // Overwrites the "$X given" text that formatDonatedNeed has just set.
                        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).text = "message sent"
                    }

                }
                else{
                    // Reached both when there is no need and when the need has amount 0 or less.
                    val one_time_completed_need = ( (message.need != null && message.need!!.status == "completed"))
                    if (one_time_completed_need)
                    {
                        //one_time complete need
                        formatCompletedNeed(message)
                    }
                    else{
                        // A goal action reaches here when it is completed or is not one_time; only
                        // the completed case gets the completed layout.
                        val one_time_completed_action = ( (message.goalAction != null && message.goalAction!!.status == "completed"))
                        if (one_time_completed_action)
                        {
                            //one_time complete action
                            formatCompletedGoal(message)
                        }
                        else{
                            //one_time regular post
                            formatRegularPosts(message)
                        }

                    }

                }
            }
        }




        // The like count is drawn as a plain number without plurals.
        itemView.findViewById<TextViewWithTypeface>(R.id.likeCountLabel).text = "${message.likeCount}"

        // A null comment list counts as zero, and the plural resource gets the count both to pick
        // the form and as the format argument.
        val sizeCmt = message.comments?.size ?: 0
        itemView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).text = context.resources.getQuantityString(R.plurals.comment_count_label, sizeCmt, sizeCmt)

        // With no comments the dot and the count label are both hidden rather than showing zero.
        if (sizeCmt == 0){
            itemView.findViewById<IconTextView>(R.id.postCommentCountDot).visibility = View.GONE
            itemView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).visibility = View.GONE
        }
        else{
            itemView.findViewById<IconTextView>(R.id.postCommentCountDot).visibility = View.VISIBLE
            itemView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).visibility = View.VISIBLE
        }

        itemView.findViewById<TextViewWithTypeface>(R.id.postDateLabel).text = getDateFormatted(message.date!!)
    }

    /**
     * Shows an unpaid need: amount, progress bar and the give and message buttons, with the
     * checkmark hidden.
     */
    private fun formatIncompleteNeed(message: TeamMessage) {
        // The pattern has no grouping and at most one fraction digit, so 40.0 shows as "40" and
        // 12.5 as "12.5".
        val decimalFormat = DecimalFormat("###.#")
        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new need:"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.need!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE
        // Progress comes from the sum of given amounts over all donors, not only the current user.
        updateProgressBar(getCompletionPercentage(message.need!!))
        itemView.findViewById<TextViewWithTypeface>(R.id.needsItemAmountTeamChat).text = "$" + decimalFormat.format(message.need!!.amount)
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.VISIBLE

        // The same donate views read "give" here and "bonus" for goals, so the text is set every
        // time.
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).text = "give"
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.VISIBLE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.need_help)

        //Donation button
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).setOnClickListener {
            // The give buttons pass position, while the like and comment handlers pass
            // adapterPosition.
            listener!!.OpenNeedCheckout(message.need!!, position)
        }
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).setOnClickListener {
            listener!!.OpenNeedCheckout(message.need!!, position)
        }

        //message button
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).setOnClickListener {
            // For needs the message button passes the need; for goals it passes null.
            listener!!.messageHolder(message.need!!, position)
        }
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).setOnClickListener {
            listener!!.messageHolder(message.need!!, position)
        }
        // The card is made visible last, after every view inside it has been set.
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    /**
     * Shows an unfunded goal action: no amount or progress, a "bonus" button that opens goal
     * checkout, and the message button.
     */
    private fun formatIncompleteGoal(message: TeamMessage) {
        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new action step they'd like to complete:"

        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.goalAction!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE

        // Goal actions never show the money-and-progress group, which may still be visible from a
        // recycled need row.
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).text = "bonus"
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.VISIBLE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.goal_help)

        //Donation button
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).setOnClickListener {
            listener!!.openGoalCheckout(message.goalAction!!, position)
        }
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).setOnClickListener {
            listener!!.openGoalCheckout(message.goalAction!!, position)
        }

        //message button
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).setOnClickListener {
            // No need exists for a goal post, so the listener gets null to tell the two cases
            // apart.
            listener!!.messageHolder(null, position)
        }
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).setOnClickListener {
            listener!!.messageHolder(null, position)
        }

        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    //donated need with still incomplete
    private fun formatDonatedNeed(message: TeamMessage) {
        // Shows a need this user already gave to: amount and progress stay, give and message
        // buttons hide, and the checkmark shows the amount given.
        val decimalFormat = DecimalFormat("###.#")
        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new need:"

        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.need!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE
        updateProgressBar(getCompletionPercentage(message.need!!))
        itemView.findViewById<TextViewWithTypeface>(R.id.needsItemAmountTeamChat).text = "$" + decimalFormat.format(message.need!!.amount)
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.VISIBLE

        // The amount is the matched value of the user's first donation; a matched 20.0 shows as
        // "$20 given".
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).text = "$" + decimalFormat.format(totalNeedContribution(message.need!!)) + " given"
        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.VISIBLE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.VISIBLE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.need_help)
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    /**
     * Shows a finished need with a "completed on" line and no buttons, amount or description.
     */
    private fun formatCompletedNeed(message: TeamMessage) {
        // The pattern needs a numeric offset after the seconds; a finishedAt in any other shape
        // makes parse throw and the bind fail.
        val formatter = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")

        val date1 = org.joda.time.DateTime.parse(message.need!!.finishedAt, formatter).toDate()
        // Prints the full month name, a two-digit day and a four-digit year in the device's
        // default locale.
        val formatted_date1 = SimpleDateFormat("MMMM dd, yyyy").format(date1)

        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new need:"

        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.need!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE

        // A completed need hides the amount and progress group entirely.
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.GONE

        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.GONE


        // The description is hidden here, so the text set on the next line is not displayed.
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.need_help)

        // Only the completed helpers style and show the completed icon; setupLabels hid it before
        // branching.
        itemView.findViewById<IconTextView>(R.id.checkCompletedTeamChat).setFontWeight(1)
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedTeamChatText).text = "completed on " + formatted_date1
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedTeamChatText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.checkCompletedTeamChat).visibility = View.VISIBLE
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    /**
     * Same layout as formatCompletedNeed, but reads finishedAt and the description from the goal
     * action.
     */
    private fun formatCompletedGoal(message: TeamMessage) {
        val formatter = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
        // Parsing fails the same way as for needs when finishedAt does not match the pattern.
        val date1 = org.joda.time.DateTime.parse(message.goalAction!!.finishedAt, formatter).toDate()
        val formatted_date1 = SimpleDateFormat("MMMM dd, yyyy").format(date1)

        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new action step they'd like to complete:"

        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.goalAction!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE

        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.GONE

        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.need_help)

        itemView.findViewById<IconTextView>(R.id.checkCompletedTeamChat).setFontWeight(1)
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedTeamChatText).text = "completed on " + formatted_date1
        itemView.findViewById<TextViewWithTypeface>(R.id.checkCompletedTeamChatText).visibility = View.VISIBLE
        itemView.findViewById<IconTextView>(R.id.checkCompletedTeamChat).visibility = View.VISIBLE
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    //donated goal with still incomplete
    private fun formatDonatedGoal(message: TeamMessage) {
        val decimalFormat = DecimalFormat("###.#")
        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = getBeaconHolderFirstName(message) + " shared a new action step they'd like to complete:"

        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).text = "${message.goalAction!!.description}"
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.VISIBLE
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.GONE

        // The total covers all of this user's pending payments; two payments of 5.0 and 7.5 show
        // as "$12.5 stake added".
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).text = "$" + decimalFormat.format(totalGoalContribution(message.goalAction!!)) + " stake added"
        itemView.findViewById<IconTextView>(R.id.donationCheckmarkIcon).visibility = View.VISIBLE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationCheckmarkText).visibility = View.VISIBLE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDonateText).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationDonateIcon).visibility = View.GONE
        itemView.findViewById<IconTextView>(R.id.donationMessageIcon).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.donationMessageText).visibility = View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.donationDescription).text = context.resources.getString(R.string.goal_help)
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.VISIBLE
    }

    //regular post
    private fun formatRegularPosts(message: TeamMessage) {
        // Plain posts show the raw message text instead of a generated "name shared..." line.
        itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).text = message.message
        // Hiding the card, the money group and the action step keeps a recycled donation row from
        // leaking into a plain post.
        itemView.findViewById<CardView>(R.id.donationCard).visibility = View.GONE
        itemView.findViewById<ConstraintLayout>(R.id.needsFinancialNeedGroupTeamChat).visibility = View.GONE
        itemView.findViewById<TextViewWithTypeface>(R.id.postActionStep).visibility = View.GONE
    }

    /**
     * Adds up the amounts of the goal's pending payments whose payment method belongs to the
     * current user; other users' payments are skipped, and no match gives 0.
     */
    private fun totalGoalContribution(goal: GoalAction): Float{
        var total = 0.0f
        for (payment in goal.pendingPayments){
            if (payment.paymentMethod.userId == userSessionData.userID){
                total += payment.amount
            }
        }
        return total
    }

    // Matched amount of the current user's first donation to the need
    private fun totalNeedContribution(need: Need): Float{
        for (payment in need.donations){
            if (payment.userId == userSessionData.userID){
                return payment.amounts.matched.toFloat()
            }
        }
        return 0.0f
    }

    /**
     * True as soon as one encouragement on the need has a sender id equal to the current user's
     * id; encouragements without a sender are skipped.
     */
    private fun isMessagedSentForNeed(message: TeamMessage): Boolean{
        for (encouragement in message.need!!.needEncouragements){
            if (  encouragement.senderId != null && encouragement.senderId == userSessionData.userID)
            {
                return true
            }
        }
        return false
    }

    /**
     * Sums the given amount of every donation, divides by the need amount and truncates; given 30
     * and 15 on an amount of 60 yields 75. Callers only reach this with an amount above zero.
     */
    private fun getCompletionPercentage(need: Need): Int {
        var completionPercentage = 0.0
        need.donations?.forEach { donation ->
            completionPercentage += donation.amounts.given
        }
        return ((completionPercentage / need.amount) * 100).toInt()
    }
    /**
     * Values above 100 or below 0 are clamped, so overfunding shows 100 and a full bar.
     */
    private fun updateProgressBar(progress: Int) {
        // Ensure progress is within 0 to 100 range
        val clampedProgress = progress.coerceIn(0, 100)
        // Update the progress bar
        itemView.findViewById<ProgressBar>(R.id.needsProgressBarTeamChat).progress = clampedProgress

        // The label uses the clamped number, so it always matches the bar.
        itemView.findViewById<TextViewWithTypeface>(R.id.needsProgressLabelTeamChat).text = context.getString(R.string.needs_progress_label, clampedProgress)
    }

    /**
     * A null list hides the comments; otherwise a new adapter is built on every bind from the
     * list, the limit and the message type.
     */
    private fun setupCommentsRecyclerView(message: TeamMessage, commentCountLimit: Int) {
        if (message.comments == null) {
            itemView.findViewById<RecyclerView>(R.id.commentRecyclerView).visibility = View.GONE
            return
        }

        with (itemView.findViewById<RecyclerView>(R.id.commentRecyclerView)) {
            adapter = TeamChatCommentAdapter(message.comments!!, commentCountLimit, message.type)
            layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
                // With reverseLayout the first comment in the list is drawn at the bottom and
                // later items stack above it.
                reverseLayout = true
            }
            visibility = View.VISIBLE
        }
    }

    /**
     * Unknown message types fall back to white, the same as regular posts.
     */
    private fun setupBackgroundColor(message: TeamMessage) {
        itemView.findViewById<CardView>(R.id.postCard).setCardBackgroundColor(context.resources.getColor(when (message.type){
            "SystemTeamMessage" -> R.color.team_message_purple
            "NonprofitTeamMessage" -> R.color.team_leader
            "RegularTeamMessage" -> R.color.white
            else ->R.color.white
        }))
    }

    private fun setupTextColor(message: TeamMessage) {
        // System posts change text colors here. Other types get the colors the views had when
        // the holder was created.
        if (message.type == "SystemTeamMessage") {
            itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).setTextColor(context.resources.getColor(R.color.regular_comment))
            itemView.findViewById<TextViewWithTypeface>(R.id.postNameLabel).setTextColor(context.resources.getColor(R.color.regular_comment))
            itemView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).setTextColor(context.resources.getColor(R.color.white))
            itemView.findViewById<IconTextView>(R.id.postCommentCountDot).setTextColor(context.resources.getColor(R.color.white))
        }
        else {
            itemView.findViewById<TextViewWithTypeface>(R.id.postMessageLabel).setTextColor(defaultMessageColor)
            itemView.findViewById<TextViewWithTypeface>(R.id.postNameLabel).setTextColor(defaultNameColor)
            itemView.findViewById<TextViewWithTypeface>(R.id.postCommentCountLabel).setTextColor(defaultCommentCountColor)
            itemView.findViewById<IconTextView>(R.id.postCommentCountDot).setTextColor(defaultCommentDotColor)
        }
    }

    private fun setupLikedTextColor(message: TeamMessage) {
        // Liked posts use the darker purple for both the count and the icon.
        val likeColor = context.resources.getColor(if (message.likedByMe) {
            R.color.purple0
        } else{
            R.color.light_purple4
        })

        itemView.findViewById<TextViewWithTypeface>(R.id.likeCountLabel).setTextColor(likeColor)
        itemView.findViewById<IconTextView>(R.id.likeIcon).setTextColor(likeColor)
    }

    private fun onCommentClicked() {
        // adapterPosition is the holder's current position in the adapter and may be NO_POSITION
        // if the row is being laid out or removed.
        listener?.newCommentClicked(message, adapterPosition)
    }

    private fun onLikeClicked() {
        // The spinner replaces the like count and icon until bind runs again for this row.
        setSmallLoading(true)
        listener?.likePostClicked(message, adapterPosition)
    }

    private fun setSmallLoading(isLoading: Boolean) {
        // The spinner and the count with its icon are always shown in opposite states.
        itemView.findViewById<ProgressBar>(R.id.likeCommentLoadingProgressBar).visibility = if (isLoading) View.VISIBLE else View.GONE

        itemView.findViewById<TextViewWithTypeface>(R.id.likeCountLabel).visibility = if (isLoading) View.GONE else View.VISIBLE

        itemView.findViewById<IconTextView>(R.id.likeIcon).visibility = if (isLoading) View.GONE else View.VISIBLE

    }

    companion object {
        /**
         * Gives "Today", "Yesterday" or the whole number of local calendar days between the date
         * and now, such as "3 days ago" for a post from three days earlier.
         */
        fun getDateFormatted(date: Date) : String {
            val today = Date()
            return if(isSameDay(today, date)) "Today" else
                if (isOneDayBefore(today, date)) "Yesterday" else
                    Days.daysBetween(LocalDate(date), LocalDate(today)).days.toString() + " days ago"
        }

        /**
         * Compares year, month and day of month in the default time zone, so times on the same
         * local day match.
         */
        private fun isSameDay(date1: Date, date2: Date): Boolean {
            return date1.year == date2.year &&
                    date1.month == date2.month &&
                    date1.date == date2.date
        }

        /**
         * Answers whether date2 is the day before date1 by moving date2 one day forward and
         * comparing days; the Calendar handles month and year rollover.
         */
        private fun isOneDayBefore(date1: Date, date2: Date): Boolean {
            val calendar = Calendar.getInstance()
            calendar.time = date2
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val nextDay = calendar.time // date that's one day *after* date2

            return isSameDay(date1, nextDay)
        }
    }

    /**
     * Callbacks for a host screen; each receives a row position, either position or
     * adapterPosition depending on which button was tapped.
     */
    interface TeamChatPostViewHolderListener {
        fun likePostClicked(post: TeamMessage, position: Int)
        fun newCommentClicked(post: TeamMessage, position: Int)
        fun messageHolder(need: Need?, position: Int)
        fun openGoalCheckout(goal: GoalAction, position: Int)
        fun OpenNeedCheckout(need: Need, position: Int)
    }
}
