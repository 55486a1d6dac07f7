/*
 * Shows one team chat message with its comments, and lets the user comment on it, like it, open
 * goal or need donation sheets, or open a chat thread. The BeaconHolder and TeamMessage come from
 * intent extras and feed both the view model factory and the post view holder. View model
 * callbacks replace or change `message` and then rebind the holder. Each call to finish returns
 * the current `message` to the caller. onCreate must read the extras before setupViewModel and
 * setupViewHolder, because both use them.
 */
package org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.TeamMessage
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.TeamChatActivity.TeamChatPostViewHolder
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData

/**
 * Implements the listener interfaces of the post view holder and of the two bottom sheets, so taps
 * in those views call back into this activity.
 */
class TeamChatCommentsActivity : BaseActivity(), TeamChatPostViewHolder.TeamChatPostViewHolderListener,
    GoalStakeFragment.GoalStakeFragmentListener, MeetNeedFinanciallyFragmentListener {
    companion object{
        const val RETURN_INTENT_TEAM_MESSAGE = "RETURN_INTENT_TEAM_MESSAGE"
        const val BEACON_HOLDER_TAG = "BEACON_HOLDER_TAG"
        const val MESSAGE_TAG = "MESSAGE_TAG"
        /**
         * Result code that finish passes to setResult in place of the standard OK code.
         */
        const val TEAM_CHAT_COMMENTS_RESULT_CODE = 3005
    }

    private lateinit var holder: BeaconHolder
    private lateinit var message: TeamMessage
    private lateinit var viewModel: TeamChatCommentsViewModel
    private lateinit var postViewHolder: TeamChatPostViewHolder
    private lateinit var userSessionData: UserSessionData
    private var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null
    private var goalStakeFragment: GoalStakeFragment? = null
    /**
     * Adapter position passed with the last goal checkout, need checkout or need-based thread
     * action; stays -1 until one of those happens.
     */
    private var goalOrNeedOrMessagePositionToUpdate = -1
    /**
     * True only after messageHolder received a non-null need.
     */
    private var isNeedBasedMessage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_team_chats_comments)
        // Both extras are required, because each !! throws if its parcelable is missing.
        holder = intent.extras!!.getParcelable(BEACON_HOLDER_TAG)!!
        message = intent.extras!!.getParcelable(MESSAGE_TAG)!!
        setupViewModel()
        setupToolbar()
        setupViewHolder()
        setupMessageBar()
        // Runs last, so the post card is already bound when the scroll is queued.
        scrollToLastComment()
    }

    override fun finish() {
        val intent = Intent()
        // The cast picks the Parcelable putExtra overload. The message sent back includes likes
        // and comments made on this screen.
        intent.putExtra(RETURN_INTENT_TEAM_MESSAGE, message as Parcelable)
        setResult(TEAM_CHAT_COMMENTS_RESULT_CODE, intent)
        super.finish()
    }

    override fun onBackPressed() {
        finish()
    }

    private fun setupViewModel(){
        userSessionData = UserSessionData(this)
        // The factory hands the session, holder and message to the view model; ViewModelProviders
        // keeps one instance for this activity.
        viewModel = ViewModelProviders.of(this, TeamChatCommentsViewModelFactory(userSessionData, holder, message))
            .get(TeamChatCommentsViewModel::class.java)

        viewModel.loadingStatus.observe(this, Observer {
            // Null values are ignored; true shows the full-screen loader and false removes it from
            // layout.
            it?.let {
                val loader = findViewById<FullScreenLoader>(R.id.loader)
                loader.visibility = if (it){View.VISIBLE}else{View.GONE}
            }
        })

        viewModel.error.observe(this, Observer {
            showErrorDialog(it)
        })
    }

    private fun setupToolbar(){
        findViewById<IconTextView>(R.id.backBtn).setOnClickListener {
            finish()
        }
    }

    private fun setupViewHolder(){
        val v = findViewById<CardView>(R.id.postCard)
        postViewHolder = TeamChatPostViewHolder(v, this)
        postViewHolder.bind(message = message, activity = this)
    }

    private fun setupMessageBar(){
        findViewById<IconTextView>(R.id.commentMessageSend).setOnClickListener {
            sendClicked()
        }

        findViewById<EditText>(R.id.commentEditText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Blank text gives a gray button and the label "Comment". Any other text,
                // including a null editable, gives a purple button and "Cancel".
                if (s != null && s.isBlank()) {
                    findViewById<IconTextView>(R.id.commentMessageSend).setBackgroundDrawable(context.resources
                        .getDrawable(R.drawable.gray_blue_circle))
                    findViewById<TextViewWithTypeface>(R.id.postCommentLabel).text = "Comment"
                }
                else {
                    findViewById<IconTextView>(R.id.commentMessageSend).setBackgroundDrawable(context.resources
                        .getDrawable(R.drawable.purple_gradient_circle))
                    // "Cancel" matches newCommentClicked, which clears a non-blank comment box
                    // instead of focusing it.
                    findViewById<TextViewWithTypeface>(R.id.postCommentLabel).text = "Cancel"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun scrollToLastComment(){
        val scrollView = findViewById<ScrollView>(R.id.commentScrollView)
        // Deferred with post so the scroll happens after layout, when the content has its measured
        // height.
        scrollView.post {
            val scrollView = findViewById<ScrollView>(R.id.commentScrollView)
            // Scrolls to the first child's height, which reaches the bottom; with no child the
            // target is y = 0.
            scrollView.smoothScrollTo(0, scrollView.getChildAt(0)?.height ?: 0)
        }
    }

    private fun sendClicked(){
        val msgText = findViewById<EditText>(R.id.commentEditText).text.toString()
        // Empty or whitespace-only input is not sent, and the box keeps its text.
        if(!msgText.isBlank()){
            viewModel.postTeamComment(msgText){
                // Clearing the box also fires afterTextChanged, which resets the button to its
                // gray "Comment" state.
                findViewById<EditText>(R.id.commentEditText).setText("", TextView.BufferType.EDITABLE)
                // If comments is null, the safe call skips the add, and the rebind then shows no
                // new comment.
                message.comments?.add(0, it) // we add at the top
                // rebind viewholder
                postViewHolder.bind(message = message, activity = this)
            }
        }
    }

    override fun newCommentClicked(message: TeamMessage, adapterPosition: Int) {
        // opens the keyboard when the comment box is empty, otherwise clears it and hides the keyboard
        if(findViewById<EditText>(R.id.commentEditText).text?.isBlank() == true){
            showKeyboard()
            findViewById<EditText>(R.id.commentEditText).requestFocus()
        }
        else{
            hideKeyboard()
            findViewById<EditText>(R.id.commentEditText).setText("", TextView.BufferType.EDITABLE)
        }
    }

    override fun likePostClicked(message: TeamMessage, adapterPosition: Int) {
        setSmallLoading(true)
        // The callback swaps in the returned message, so a later finish returns the updated like
        // state; the small loader is hidden only there.
        viewModel.likeTeamMessage(message){
            // update UI
            this.message = it
            postViewHolder.bind(message = it, activity = this)
            setSmallLoading(false)
        }
    }

    override fun openGoalCheckout(goal: GoalAction, position: Int) {
        openGoalDonateFragment(holder, goal)
        // The position is stored after the sheet is shown.
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun OpenNeedCheckout(need: Need, position: Int) {
        openMeetNeedFinanciallyFragment(holder, need)
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun messageHolder(need: Need?, position: Int) {
        // Reset first, so a thread opened without a need clears a flag left by an earlier
        // need-based call.
        isNeedBasedMessage = false

        if(need == null){
            // Passes 0 in the argument that receives need.id in the other branch.
            AppNavigator.getInstance().goToChatThreadActivity(this, holder, 1017, 0)
        }
        else{
            isNeedBasedMessage = true
            goalOrNeedOrMessagePositionToUpdate = position
            // need.id!! throws if the need has no id.
            AppNavigator.getInstance().goToChatThreadActivity(this, holder, 1017, need.id!!)
        }
    }

    override fun closeGoalStakeFragment() {
        // The !! throws if this runs before openGoalDonateFragment has created the sheet.
        goalStakeFragment!!.dismiss()
    }
    /**
     * Order: start the checkout, dismiss the sheet, then finish, which still sends the message
     * result back.
     */
    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder, goalAction: GoalAction) {
        AppNavigator.getInstance()
            .goToPendingDonationCheckout(this, beaconHolder, amount, goalAction.id, 1010)

        // close goal stake fragment
        closeGoalStakeFragment()

        // close the activity
        finish()
    }

    override fun closeMeetNeedFinanciallyFragment() {
        meetNeedFinanciallyFragment!!.dismiss()
    }
    /**
     * Same order as the goal path: checkout, dismiss the sheet, then finish with the message
     * result.
     */
    override fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder, need: Need) {
        AppNavigator.getInstance()
            .goToNeedDonationCheckout(this, beaconHolder, amount, need.id, 1012)

        // close meet need fragment
        closeMeetNeedFinanciallyFragment()

        // close the activity
        finish()
    }

    private fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need){
        // Each call creates a new sheet and replaces the reference, so
        // closeMeetNeedFinanciallyFragment dismisses only the latest one.
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(beaconHolder, need)
        meetNeedFinanciallyFragment?.show(supportFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    private fun openGoalDonateFragment(beaconHolder: BeaconHolder, goal: GoalAction){
        goalStakeFragment = GoalStakeFragment.newInstance(beaconHolder, goal)
        goalStakeFragment?.show(supportFragmentManager, "GOAL_STAKE_FRAGMENT")
    }

    private fun showKeyboard(){
        // toggleSoftInput flips the keyboard state, so calling it while the keyboard is already
        // shown can hide it.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * While loading, the progress bar takes the place of the like count and like icon; false
     * brings them back.
     */
    private fun setSmallLoading(isLoading: Boolean){
        findViewById<ProgressBar>(R.id.likeCommentLoadingProgressBar).visibility = if(isLoading){View.VISIBLE}else{View.GONE}
        findViewById<TextViewWithTypeface>(R.id.likeCountLabel).visibility = if(isLoading){View.GONE}else{View.VISIBLE}
        findViewById<IconTextView>(R.id.likeIcon).visibility = if(isLoading){View.GONE}else{View.VISIBLE}
    }
}
