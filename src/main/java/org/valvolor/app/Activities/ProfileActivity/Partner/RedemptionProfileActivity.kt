/*
 * Shows one beacon holder's profile and lets the signed-in partner act on it. onCreate builds the
 * four lists and the click handlers, then subscribes to the view model's LiveData fields before
 * calling loadData. Each observer redraws one section: the profile, messages, goals, needs, last
 * visit or team. Which sections show depends on the user's role (merchant, nonprofit or neither)
 * and on whether the holder has exited. Dialogs, list adapters and the story editor report back
 * through the listener interfaces the class implements, and these calls mostly forward to the view
 * model. Results from started activities are routed by request code in onActivityResult.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.ButterKnife

import com.bumptech.glide.Glide

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.DateFormatSymbols
import java.text.DecimalFormat

import kotlinx.android.synthetic.main.redemption_activity_profile.*

import org.valvolor.api.Models.Achievable
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.TimelineItem
import org.valvolor.api.Models.Touchpoint
import org.valvolor.app.R
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.LinearLayoutManagerWithCallback
import org.valvolor.app.Activities.LifecareVisitForm.Components.MatchAmountBottomSheetDialog
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableListAdapter
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolder
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.AchievableViewHolderListener
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.ButtonAchievable
import org.valvolor.app.Activities.ProfileActivity.Partner.Achievables.NewGoalViewHolder
import org.valvolor.app.Activities.ProfileActivity.ProfileView
import org.valvolor.app.Activities.ReplacementBeaconActivity.ReplacementBeaconActivity
import org.valvolor.app.Activities.SDOHSurveyActivity.SDOHSurveyListener
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.app.Utils.ProfileStoryParser
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Implements each listener interface itself, so the adapters, dialogs, text watcher and layout
 * manager built here are all passed this same activity.
 */
class RedemptionProfileActivity : BaseActivity(), ProfileView, TextWatcher,
        InactivePopUpDialog.OnPopUpListener, SDOHSurveyListener, ReplacedPopUpDialog.OnCloseDialogListener,
        BeaconHolderHistoryItemViewHolder.OnHistoryItemClickListener, AchievableViewHolderListener,
        MatchAmountBottomSheetDialog.MatchAmountDialogListener, LinearLayoutManagerWithCallback.LayoutCompletedListener {

    /**
     * Set while the story is being edited. It stops the edit icon from reopening the editor until
     * Done or Cancel clears it.
     */
    var editingProfile : Boolean = false

    val sessionData : UserSessionData by lazy { UserSessionData(this) }

    var messagesAdapter: BeaconHolderHistoryItemAdapter? = null
    var actionsAdapter: BeaconHolderHistoryItemAdapter? = null

    var activeGoalsAdapter: AchievableListAdapter? = null
    var pendingNeedsAdapter: AchievableListAdapter? = null

    var popUp : InactivePopUpDialog? = null

    private var storyDisposable : Disposable? = null

    /**
     * Number of encouragements from the last displayUnreadMessages call. displayNonprofitFeatures
     * reads it to decide whether the message section may be shown.
     */
    var messageCount: Int = 0

    /**
     * Item view of a freshly bound new-goal row. onListLayoutCompleted scrolls to it once the
     * goals list has laid out; null means no scroll.
     */
    var viewToScrollToTop : View? = null

    /**
     * Passed to displaySDOHGoalAsComplete each time the active goals change. When true,
     * lifecarable goal actions are shown as completed.
     */
    var isSDOHCompleted : Boolean = false

    /**
     * Built on first use. The beacon id comes from getBeaconIdFromBundles, and the nearby flag
     * defaults to false when there are no extras or no such key. ViewModelProviders keeps one
     * instance per activity, so the factory's arguments only take effect when that instance is
     * first created.
     */
    val viewModel : RedemptionProfileViewModel by lazy {
        val userSessionData = UserSessionData(this)
        val beaconId = getBeaconIdFromBundles()
        val factory = RedemptionProfileViewModelFactory(beaconId, intent.extras?.getBoolean("BEACON_HOLDER_NEARBY_EXTRA", false) ?: false, userSessionData)
        ViewModelProviders.of(this, factory).get(RedemptionProfileViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.redemption_activity_profile)
        ButterKnife.bind(this)

        setupUIListeners()

        val loader : FullScreenLoader = findViewById(R.id.loader)
        loader.setLoadingText("Loading Profile")

        //init recycler view
        messagesAdapter = BeaconHolderHistoryItemAdapter()
        // This adapter gets the activity as its click listener. That is how onHistoryItemClick
        // receives taps on message rows; actionsAdapter is built without one.
        messagesAdapter = BeaconHolderHistoryItemAdapter(this)
        messagesRVList!!.layoutManager = LinearLayoutManager(this)
        messagesRVList!!.adapter = messagesAdapter

        //init actions recycler view
        actionsAdapter = BeaconHolderHistoryItemAdapter()

        actionsRVList!!.layoutManager = LinearLayoutManager(this)
        actionsRVList!!.adapter = actionsAdapter

        //init goals and needs recycler views
        activeGoalsAdapter = AchievableListAdapter(ArrayList(), this, this)
        // Only the goals list uses the callback layout manager, so onListLayoutCompleted runs
        // after the goals list lays out.
        activeGoalsRecyclerView.layoutManager = LinearLayoutManagerWithCallback(this, this)
        activeGoalsRecyclerView.adapter = activeGoalsAdapter

        pendingNeedsAdapter = AchievableListAdapter(ArrayList(), this, this)
        activeNeedsRecyclerView.layoutManager = LinearLayoutManager(this)
        activeNeedsRecyclerView.adapter = pendingNeedsAdapter

        setupFonts()

        //Show button for nonprofit only
        if (sessionData.userData.isNonProfit) {
            teamsSection.visibility = View.VISIBLE
            if(viewModel.isNearBy) {
                messageIcon.setImageResource(R.mipmap.ic_inbox_white_message)
            } else {
                messageIcon.setImageResource(R.drawable.ic_new_message_100_white)
            }
        } else {
            messageIcon.visibility = View.GONE
        }

        messageIcon.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val beaconHolder : BeaconHolder? = viewModel.beaconHolder.value

                        // Nearby opens the partner message screen with no encouragement selected;
                        // otherwise it opens the new-message screen. beaconHolder may still be
                        // null if the profile has not loaded.
                        if (viewModel.isNearBy) {
                            AppNavigator.getInstance()
                                    .goToPartnerMessageActivity(this@RedemptionProfileActivity,
                                            beaconHolder, viewModel.isNearBy, null)
                        } else {
                            AppNavigator.getInstance()
                                    .goToNewMessage(this@RedemptionProfileActivity, beaconHolder)
                        }
                    }
                })

        backArrowIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })

        inactiveBeaconHelpIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                popUp = InactivePopUpDialog();
                popUp!!.show(fragmentManager, "");
            }
        })

        issueReplacementBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                AppNavigator.getInstance()
                        .goToReplacementBeacon(this@RedemptionProfileActivity, viewModel.beaconHolder.value)
            }
        })

        goToDocsBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                AppNavigator.getInstance().goToDocumentsActivity(viewContext, viewModel.beaconHolder.value)
            }
        })

        teamsSection.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                AppNavigator.getInstance().goToTeamChatActivity(context, viewModel.beaconHolder.value)
            }
        })

        updatesChevronIcon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                goToLifeUpdates()
            }
        })

        updatesDateSection.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                goToLifeUpdates()
            }
        })

        updatesTextSection.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                goToLifeUpdates()
            }
        })

        recentDateTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                goToLifeUpdates()
            }
        })

        // Observers are attached before loadData, so every value the load posts reaches a display
        // method.
        setupViewModel()

        viewModel.loadData()

    }

    /**
     * Each observer unwraps its value with !!, so the view model is expected to post non-null
     * lists and objects. The team observer is the exception: null shows as zero members.
     */
    private fun setupViewModel() {
        viewModel.error.observe(this, ErrorObserver(this))
        viewModel.loadingStatus.observe(this, Observer { loading -> showLoadingDialog(loading!!)})
        viewModel.beaconHolder.observe(this, Observer { profile -> render(profile!!)})
        viewModel.encouragements.observe(this, Observer { encouragements -> displayUnreadMessages(encouragements!!)})
        // displayActiveGoals draws the list first. The SDOH pass then marks matching goals in that
        // same list and redraws it.
        viewModel.activeGoals.observe(this, Observer { goals ->
            displayActiveGoals(goals!!)
            displaySDOHGoalAsComplete(isSDOHCompleted)
        })
        viewModel.activeNeeds.observe(this, Observer { needs -> displayPendingNeeds(needs!!)})
        viewModel.lastLCV.observe(this, Observer { touchpoint -> displayLastLifecareVisitDate(touchpoint!!)})
        viewModel.team.observe(this, Observer { team ->
            if(team != null) {
                displayTeamMemberCount(team.memberCount)
            } else {
                displayTeamMemberCount(0)
            }
        })
    }

    /**
     * Disposes the story subscription, then drops the observers before the base class tears down.
     */
    override fun onDestroy() {
        storyDisposable?.dispose()

        viewModel.loadingStatus.removeObservers(this@RedemptionProfileActivity)
        viewModel.error.removeObservers(this@RedemptionProfileActivity)
        viewModel.beaconHolder.removeObservers(this@RedemptionProfileActivity)
        viewModel.encouragements.removeObservers(this@RedemptionProfileActivity)
        viewModel.activeGoals.removeObservers(this@RedemptionProfileActivity)
        viewModel.activeNeeds.removeObservers(this@RedemptionProfileActivity)
        viewModel.lastLCV.removeObservers(this@RedemptionProfileActivity)
        super.onDestroy()
    }

    /**
     * Changes the status of lifecarable GoalAction items in the view model's own list, so the
     * change stays in place for later reads of that LiveData. With isComplete false no status
     * changes, but the list is still redrawn.
     */
    private fun displaySDOHGoalAsComplete(isComplete : Boolean) {
        val goals = viewModel.activeGoals.value

        goals?.forEach {
            if (it is GoalAction && it.isLifecarable && isComplete) {
                it.status = "completed"
            }
        }

        if (goals != null) {
            displayActiveGoals(goals)
        }
    }

    private fun setupFonts() {
        val context = this

        Fonts.apply(context, arrayOf(
                actionsLabel,
                totalActionsLabel,
                redemptionsHistoryBtn,
                touchpointsHistoryBtn,
                lifeStoryEditTxt
        ), "manrope-medium.otf")

        Fonts.apply(context, arrayOf(
                inactivetext
        ), "Nudista-Semibold.ttf")

        Fonts.apply(context, arrayOf(
                recentDateTv
        ), "manrope-regular.otf")

        Fonts.apply(context, arrayOf(
                beaconStatusTxt,
                reactivationTxt,
                goalsTv,
                currentNeedsTv,
                lifeStoryLabel,
                aboutLabel,
                cancelEditBtn
        ), "manrope-medium.otf")

        Fonts.apply(context, arrayOf(
                beaconHolderName,
                usdTv,
                touchpointDayTv,
                touchpointMonthTv,
                goalsAndNeedsTv,
                lifeUpdatesTv,
                doneEditBtn
        ), "manrope-extrabold.otf")

        Fonts.apply(context, arrayOf(
                beaconFundsTxt,
                redeemFundsBtn,
                reactivateBtn,
                issueReplacementBtn,
                supportButton
        ), "manrope-semibold.otf")

    }

    /**
     * Runs each time beaconHolder changes. It fills the header, story, skills, funds and battery,
     * then picks the layout. Exited holders get the inactive layout whatever the role. A user who
     * is both merchant and nonprofit ends with the nonprofit layout, because it is applied last.
     */
    override fun render(profile: BeaconHolder) {
        val profilePic : ImageView = findViewById(R.id.circleProfileImageView)

        Glide.with(this)
                .load(profile.getPhoto())
                .into(profilePic)

        beaconHolderName.text = profile.name

        teamsTv.text = "Walking with " + profile.firstName

        displayRemainingDays(profile)

        // balance is unwrapped with !!, so a profile without a balance cannot be rendered.
        val amount = profile.balance
        displayBeaconFunds(amount!!)

        val formattedDescription = profile.getParsedDescription()
        val plainDescription = profile.description
        displayHolderStory(formattedDescription, plainDescription)

        // Runs after displayHolderStory, so the shown story text is the parser's output and
        // replaces the HTML set just before. The edit box keeps the plain description.
        setStory(ProfileStoryParser.parseStory(profile.description, this))

        val skillList = profile.skills;
        displaySkills(skillList)

        val batLife = profile.batteryLife;
        displayBeaconBatteryLife(batLife)

        val currentUser = sessionData.userData

        if (profile.isExited) {
            inactiveViews()
        } else if(currentUser.isMerchant || currentUser.isNonProfit) {
            if (currentUser.isMerchant) {
                displayMerchantFeatures()
            }

            //Merchant, non-profit
            if(currentUser.isNonProfit) {
                displayNonprofitFeatures()
            }
        } else {
            displayNoPartnerFeatures()
        }
    }

    private fun displayMerchantFeatures() {
        beaconFundsContainer.visibility = View.VISIBLE
        beaconStatusCardView.visibility = View.GONE
        messageLayout.visibility = View.GONE
        goalsAndNeedsLayout.visibility = View.GONE
        beaconStatusContainer.visibility = View.GONE
    }

    /**
     * Starts from the merchant layout, then turns the nonprofit sections back on. The status card
     * shows only when the holder has exited.
     */
    private fun displayNonprofitFeatures() {
        displayMerchantFeatures()

        beaconStatusCardView.visibility = (if (viewModel.beaconHolder.value?.exited!!) View.VISIBLE else View.GONE)
        // The message section stays hidden until displayUnreadMessages has counted at least one
        // message. If the messages arrive later, that method shows the section itself.
        if (messageCount != 0) {
            messageLayout.visibility = View.VISIBLE
        }
        goalsAndNeedsLayout.visibility = View.VISIBLE
        messageIcon.visibility = View.VISIBLE
        beaconStatusContainer.visibility = View.VISIBLE
    }

    /**
     * Opens the inactive pop-up every time an exited profile is rendered. The pop-up's answer
     * arrives in goToActivate.
     */
    private fun inactiveViews() {
        popUp = InactivePopUpDialog()
        popUp!!.show(fragmentManager, "")
        inactivetext.visibility = View.VISIBLE
        inactiveBeaconHelpIcon.visibility = View.VISIBLE
        beaconFundsContainer.visibility = View.GONE
        beaconStatusCardView.visibility = View.VISIBLE
        messageLayout.visibility = View.GONE
        goalsAndNeedsLayout.visibility = View.GONE
        messageIcon.visibility = View.GONE
        beaconStatusContainer.visibility = View.GONE
    }

    /**
     * For users who are neither merchant nor nonprofit. It hides messages, goals, actions, funds,
     * story editing and saved documents.
     */
    private fun displayNoPartnerFeatures() {
        messageLayout.visibility = View.GONE
        goalsAndNeedsLayout.visibility = View.GONE
        hideActionsSection()
        beaconFundsContainer.visibility = View.GONE
        editIconTv.visibility = View.GONE
        savedDocsContainer.visibility = View.GONE
    }

    /**
     * Fills the message previews and the action list from data passed in directly, not from
     * LiveData.
     */
    override fun renderDependencies(profile: BeaconHolder, timeline : List<TimelineItem>, encouragements: List<Encouragement>) {

        displayUnreadMessages(encouragements)

        displayActions(timeline);
    }

    override val viewContext: Context get() {
        return this
    }

    override fun displaySuccessMessage(message: String) {
        Toast.makeText(viewContext, message, Toast.LENGTH_LONG).show()
    }

    /**
     * The first string is parsed as HTML for display; the second goes unchanged into the edit box.
     */
    private fun displayHolderStory(formattedStory : String, unformattedStory : String) {
        lifeStoryTxt.setText((Html.fromHtml(formattedStory)))
        lifeStoryEditTxt.setText(unformattedStory)
    }

    private fun setStory (story : CharSequence) {
        lifeStoryTxt.setText(story)
    }

    /**
     * Starts with the low drawable, so the icon falls back to low unless one of the four levels
     * matches.
     */
    private fun displayBeaconBatteryLife(batteryLife: BeaconHolder.BatteryLife) {
        var batLife = ContextCompat.getDrawable(this, R.drawable.battery_low)

        when (batteryLife) {
            BeaconHolder.BatteryLife.HIGH -> batLife = ContextCompat.getDrawable(this, R.drawable.battery_high)
            BeaconHolder.BatteryLife.MEDIUM_HIGH -> batLife = ContextCompat.getDrawable(this, R.drawable.battery_medium_high)
            BeaconHolder.BatteryLife.MEDIUM_LOW -> batLife = ContextCompat.getDrawable(this, R.drawable.battery_medium_low)
            BeaconHolder.BatteryLife.LOW -> batLife = ContextCompat.getDrawable(this, R.drawable.battery_low)
        }

        batteryIcon.setImageDrawable(batLife)
    }

    /**
     * With no skills both views become INVISIBLE, not GONE, so they keep their space in the
     * layout.
     */
    private fun displaySkills(skills : List<Skill>) {
        //if skillz == 0 dont display
        if (skills.isEmpty()) {
            skillsTagsGroup.visibility = View.INVISIBLE
            skillsView.visibility = View.INVISIBLE
            return
        }

        skillsTagsGroup.visibility = View.VISIBLE
        skillsView.visibility = View.VISIBLE
        skillsTagsGroup.setTags(skills)
    }

    /**
     * The remaining-days text is only built for nonprofit users. For an active holder, the days
     * and name fill the string resource, which is then parsed as HTML. An exited holder gets the
     * fixed inactive text instead.
     */
    private fun displayRemainingDays(profile : BeaconHolder) {

        if(!sessionData.userData.isNonProfit) {
            beaconStatusTxt.visibility = View.GONE
            beaconStatusCardView.visibility = View.GONE
        } else {
            val days = profile.remainingDays
            val source = resources.getString(R.string.redemption_profile_activation_days, days.toString(), profile.name)

            if (viewModel.beaconHolder.value!!.exited == false) {
                reactivationTxt.text = Html.fromHtml(source)
            } else {
                reactivationTxt.setText(R.string.inactive_beacon)
            }
        }
    }

    private fun displayBeaconFunds(amount : Double) {

        // Always two decimals, with grouping. For example, 1234.5 becomes "1,234.50" and 0.5
        // becomes "0.50"; the separators follow the default locale.
        val df = DecimalFormat("#,##0.00")
        val sb : String = df.format(amount)
        val output = SpannableString(sb)

        beaconFundsTxt.setText(output)

    }

    /**
     * Called from onCreate before the click handlers set there. A view keeps only its last click
     * listener.
     */
    private fun setupUIListeners(){
        supportButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view : View) {
                AppNavigator.getInstance().goToSupportEmail(viewContext)
            }
        })

        issueReplacementBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                AppNavigator.getInstance().goToIssueBeaconReplacementEmail(viewContext)
            }
        })

        reactivateBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View) {
                AppNavigator.getInstance().goToTouchpointForm(this@RedemptionProfileActivity, viewModel.beaconHolder.value)
            }
        })

        redeemFundsBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View) {
                //Prevent on click before proflie loads
                if (!viewModel.isLoading) {
                    AppNavigator.getInstance()
                            .goToRedemptionTemplates(this@RedemptionProfileActivity, viewModel.beaconHolder.value, viewModel.isNearBy)
                }
            }
        })

        redemption_history_btn.setOnClickListener (object : View.OnClickListener{
            override fun onClick(v: View) {
                if (!viewModel.isLoading) {
                    AppNavigator.getInstance()
                            .goToRedemptionHistory(this@RedemptionProfileActivity, viewModel.beaconHolder.value, viewModel.isNearBy)
                }
            }
        })

        // The watcher also fires for setText calls from displayHolderStory, not only for typing,
        // so rendering a profile sets profiledEdited too.
        lifeStoryEditTxt.addTextChangedListener(this)
        editIconTv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                //Prevent editing of profile by anyone but the NonProfit user
                if (!sessionData.userData.isNonProfit) {
                    return
                }

                //prevent from editing before load
                if (viewModel.isLoading || editingProfile) {
                    return
                }
                editingProfile = true
                editStory(true)
                var imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(lifeStoryEditTxt, 0);
            }
        })

        doneEditBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                editingProfile = false
                editStory(false)

                // The text is read after the editor is switched back to display mode.
                // updateProfileBio receives the plain text as typed.
                val story = lifeStoryEditTxt.text.toString()
                viewModel.updateProfileBio(story)

                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(lifeStoryEditTxt.getWindowToken(), 0)
            }
        })

        cancelEditBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                editingProfile = false
                editStory(false)

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(lifeStoryEditTxt.getWindowToken(), 0)
            }
        })

        redemptionsHistoryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //prevent from clicking before page load
                if (viewModel.isLoading) {
                    return
                }
                val history = viewModel.getRedemptionsHistory()
                AppNavigator.getInstance().goToProfileHistory(viewContext, "Redemptions", history)
            }
        })

        touchpointsHistoryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //prevent from clicking before page load
                if (viewModel.isLoading) {
                    return
                }
                val history = viewModel.getLCVHistory()
                AppNavigator.getInstance().goToProfileHistory(viewContext, "Life Care Visits", history)
            }
        })
    }

    /**
     * Switches between the read-only story and the edit box with its Cancel and Done buttons. The
     * edit icon is hidden while editing.
     */
    private fun editStory(edit: Boolean) {

        if (edit) {
            lifeStoryTxt.visibility = View.GONE
            lifeStoryEditTxt.visibility = View.VISIBLE
            cancelEditBtn.visibility = View.VISIBLE
            doneEditBtn.visibility = View.VISIBLE
            editIconTv.visibility = View.GONE
        } else {
            editIconTv.visibility = View.VISIBLE
            lifeStoryTxt.visibility = View.VISIBLE
            lifeStoryEditTxt.visibility = View.GONE
            cancelEditBtn.visibility = View.GONE
            doneEditBtn.visibility = View.GONE
        }
    }

    /**
     * The count shows every message, but at most two are previewed. With 5 encouragements the text
     * is "5 Messages " and the adapter gets items 0 and 1. With none the section is hidden and
     * messageCount is 0.
     */
    fun displayUnreadMessages(encouragements: List<Encouragement>) {
        messageCount = encouragements.size

        if (encouragements.isNotEmpty()) {
            messageLayout.visibility = View.VISIBLE
            totalMessages.text = encouragements.size.toString() + " Messages "

            // Cleared first so a second call does not stack previews from the earlier list.
            messagesAdapter!!.clearList()

            var numberOfMessages = if (encouragements.size <= 2) encouragements.size else 2

            for (i in 0 until numberOfMessages ) {
                messagesAdapter!!.addItem(encouragements[i])
            }

            messagesAdapter!!.notifyDataSetChanged()

        } else {
            totalMessages.text = encouragements.size.toString() + " Messages "
            messageLayout.visibility = View.GONE
        }
    }

    /**
     * The label counts the whole timeline. The list shows only the first two items that pass
     * TimelineFilter, each cast to BeaconHolder.HistoryItem. Filtering runs on a computation
     * thread, and the adapter is touched only on the main thread.
     */
    private fun displayActions(timeline: List<TimelineItem>) {
        val user = sessionData.userData

        if (!user.isNonProfit && !user.isMerchant) {
            hideActionsSection()
        } else {
            totalActionsLabel.text = timeline.size.toString()
            Observable.fromIterable(timeline)
                    .subscribeOn(Schedulers.computation())
                    .filter(TimelineFilter())
                    .take(2)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: Consumer<TimelineItem> {
                        override fun accept(historyItem: TimelineItem) {
                            actionsAdapter!!.addItem(historyItem as BeaconHolder.HistoryItem)
                            actionsAdapter!!.notifyDataSetChanged()
                        }
                    })
        }
    }

    private fun hideActionsSection() {
        totalActionsLabel.visibility = View.GONE
        actionsRVList.visibility = View.GONE
        actionsLabel.visibility = View.GONE
        redemptionsHistoryBtn.visibility = View.GONE
        touchpointsHistoryBtn.visibility = View.GONE
    }

    /**
     * Picks singular only for exactly one: 1 gives "1 Team Member", while 0 and 2 give "0 Team
     * Members" and "2 Team Members".
     */
    private fun displayTeamMemberCount(count: Int) {
        teamMemberCountTv.text = if (count == 1) count.toString() + " Team Member" else count.toString() + " Team Members"
    }


    private fun displayActiveGoals(activeGoals: ArrayList<Achievable>) {
        //display goals section only if we have goals
        currentGoalsView.visibility = if (activeGoals.isEmpty()) View.GONE else View.VISIBLE
        // Sorts the LiveData's own list in place, then swaps in a new adapter instead of updating
        // the old one.
        activeGoals.sortWith(ActiveGoalOrder)
        activeGoalsAdapter = AchievableListAdapter(activeGoals, this, this)
        activeGoalsRecyclerView.adapter = activeGoalsAdapter
        displayTitleSection()
    }

    /**
     * Splits the touchpoint date into a day number, a three-letter month and a full date. A date
     * on the 7th day of month 3 gives "7", "Mar" and "03/07/" followed by the year and " (Most
     * Recent)".
     */
    private fun displayLastLifecareVisitDate(touchpoint: Touchpoint) {
        //display last touchpoint date
        val lastTouchpointDate = DateTime(touchpoint.date)

        val day = lastTouchpointDate.dayOfMonth
        // Joda months run 1 to 12, so one is subtracted to get the 0 to 11 index getMonthForInt
        // expects.
        val month = getMonthForInt(lastTouchpointDate.monthOfYear - 1)
        val lastTouchpointString = lastTouchpointDate.toString(DateTimeFormat.forPattern("MM/dd/yyyy"))

        touchpointDayTv.text = day.toString()
        touchpointMonthTv.text = month
        recentDateTv.text = lastTouchpointString + " (Most Recent)"
    }

    /**
     * Uses month names from DateFormatSymbols in the default locale. Index 2 gives "March", which
     * is cut to "Mar". Any index outside 0 to 11 yields "inv", the first three letters of
     * "invalid".
     */
    private fun getMonthForInt(num: Int): String {
        var month: String
        val dfs = DateFormatSymbols()
        val months = dfs.months
        if (num >= 0 && num <= 11) {
            month = months[num]
        } else {
            month = "invalid"
        }
        return month.substring(0, 3)
    }

    /**
     * Unlike goals, needs keep the order they arrive in. The adapter is rebuilt on each update.
     */
    private fun displayPendingNeeds(pendingNeeds: ArrayList<Achievable>) {
        //display needs section only if we have needs
        currentNeedsView.visibility = if (pendingNeeds.isEmpty()) View.GONE else View.VISIBLE

        pendingNeedsAdapter = AchievableListAdapter(pendingNeeds, this, this)
        activeNeedsRecyclerView.adapter = pendingNeedsAdapter
        displayTitleSection()
    }

    /**
     * Called after either list updates and reads both LiveData values with !!, so both lists must
     * already be posted. The title and date sections show if either list has items.
     */
    private fun displayTitleSection() {
        val hasGoals : Boolean = viewModel.activeGoals.value!!.isNotEmpty()
        val hasNeeds : Boolean = viewModel.activeNeeds.value!!.isNotEmpty()
        val visibility = if (hasGoals || hasNeeds) View.VISIBLE else View.GONE
        titleSection.visibility = visibility
        updatesDateSection.visibility = visibility
    }

    /**
     * Marks the profile as edited for the view model on any change to the story edit box.
     */
    override fun afterTextChanged(s: Editable) {
        viewModel.profiledEdited = true
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    /**
     * Results are handled by request code. Code 1 with result 2 reloads everything, and code 4
     * reloads unread messages. Code 5 handles a replacement beacon, and code 6 with any result but
     * cancel marks the SDOH goal complete.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 1 && resultCode == 2) {
            viewModel.loadData()
        } else if (requestCode == 4 ) {
            viewModel.loadUnreadMessages()
        } else if (requestCode == 5) {
            // The new id is stored on the held profile at once. BeaconManager data is cleared, and
            // the pop-up is shown. The view model's own id changes only when the pop-up closes, in
            // onCloseDialog.
            if (resultCode == ReplacementBeaconActivity.RESULT_NEWID) {
                val beaconID = data!!.getStringExtra("NEWBEACONRESULT")
                viewModel.beaconHolder.value!!.beaconId = beaconID

                val holder = viewModel.beaconHolder.value
                BeaconManager.getInstance().clearData()
                showReplacedPopup(beaconID, holder!!.firstName)
            }
        } else if (requestCode == 6 && resultCode != RESULT_CANCELED) {
            displaySDOHGoalAsComplete(true)
        }
    }

    /**
     * Called by the inactive pop-up. The activity always finishes; when go is true, it first opens
     * the touchpoint form for this holder.
     */
    override fun goToActivate(go: Boolean) {
        //Go to Activate Profile
        if (go) {
            AppNavigator.getInstance().goToTouchpointForm(this, viewModel.beaconHolder.value)
        }
        finish()
    }

    fun goToLifeUpdates() {
        AppNavigator.getInstance().goToLifeUpdatesActivity(this, viewModel.beaconHolder.value)
    }

    /**
     * Requires lastLCV to have loaded, since its id is unwrapped with !! and passed with the
     * holder.
     */
    override fun goToSDOHSurvey() {
        val beaconHolder: BeaconHolder? = viewModel.beaconHolder.value
        val lastLCVId: Int = viewModel.lastLCV.value!!.id
        AppNavigator.getInstance().goToSDOHSurvey(this, beaconHolder, lastLCVId)
    }

    private fun showReplacedPopup(beaconID: String?, name: String?) {
        val newBeaconPopup = ReplacedPopUpDialog.newInstance(name!!, beaconID!!) as ReplacedPopUpDialog
        newBeaconPopup.show(supportFragmentManager, "REPLACEMENT_POPUP")
        newBeaconPopup.listener = this
    }

    /**
     * Second half of the replacement flow. The view model takes the new id and reloads the profile
     * under it.
     */
    override fun onCloseDialog(beaconID: String) {
        viewModel.beaconID = beaconID
        viewModel.loadData()
    }

    // Helpers
    private fun getBeaconIdFromBundles(): String {
        // Looks for the id in three places, in order: a BEACON_ID extra, then a link path, then
        // the id of a BEACON_HOLDER_EXTRA parcelable.
        var beaconId: String? = intent.extras?.getString("BEACON_ID")
        if (beaconId != null) {
            return beaconId
        }

        val appLinkData = intent.data
        // Takes the third path segment; a path /a/b/123 gives segments a, b, 123 and returns
        // "123". The path needs at least three segments, or get(2) throws.
        if (appLinkData != null) {
            var listOfPath: List<String> = appLinkData.pathSegments;
            return listOfPath.get(2)
        }

        var beaconHolder: BeaconHolder? = intent.extras.getParcelable("BEACON_HOLDER_EXTRA")
        beaconId = beaconHolder!!.beaconId

        return beaconId!!
    }

    /**
     * Reached only from message rows, so the item is cast to Encouragement. The message screen
     * opens with that encouragement and the nearby flag false.
     */
    override fun onHistoryItemClick(historyItem: BeaconHolder.HistoryItem) {
        val encouragement: Encouragement = historyItem as Encouragement
        AppNavigator.getInstance().goToPartnerMessageActivity(this,
                viewModel.beaconHolder.value!!, false, encouragement)
    }

    /**
     * Routes by type and state. New goals and needs are submitted; existing goals and needs that
     * are not yet done are completed. A submitted goal clears viewToScrollToTop, so the next
     * layout does not scroll. Only a completed goal refreshes its row here.
     */
    override fun onAchievableSetupFinished(achievable: Achievable, position: Int) {
        if (achievable is GoalAction && achievable.isNewGoal) {
            viewToScrollToTop = null
            viewModel.submitNewGoalAction(achievable)
        } else if (achievable is GoalAction && !achievable.isCompleted) {
            viewModel.completeGoalAction(achievable, position)
            activeGoalsAdapter!!.notifyItemChanged(position)
        } else if (achievable is Need && achievable.isNewNeed) {
            viewModel.submitNewNeed(achievable)
        } else if (achievable is Need && !achievable.isCompleted) {
            viewModel.completeNeed(achievable, position)
        }
    }

    /**
     * Cancelling a goal also clears the pending scroll target; cancelling a need only goes to the
     * view model.
     */
    override fun onAchievableSetupCanceled(achievable: Achievable, position: Int) {
        if (achievable is GoalAction) {
            viewToScrollToTop = null
            viewModel.cancelGoalAction(achievable, position)
        } else if (achievable is Need) {
            viewModel.cancelNeed(achievable, position)
        }
    }

    /**
     * Goals use the view model's loaded suggestions, unwrapped with !!. Needs use the fixed
     * NEED_SUGGESTIONS list, and any other type gets an empty list.
     */
    override fun getAchievableSuggestions(achievable: Achievable) : ArrayList<String> {
        var suggestions = ArrayList<String>()
        if (achievable is GoalAction) {
            suggestions = viewModel.goalSuggestions.value!!
        } else if (achievable is Need) {
            suggestions = RedemptionProfileViewModel.NEED_SUGGESTIONS
        }
        return suggestions
    }

    /**
     * Tapping a goal opens the match amount sheet for that row. The add buttons append a new goal
     * or need through the view model.
     */
    override fun onAchievableItemClick(achievable: Achievable, position: Int) {
        if (achievable is GoalAction) {
            showStakeAmountDialog(viewModel.beaconHolder.value!!, position)
        } else if (achievable is ButtonAchievable && achievable.isGoalActionButton) {
            viewModel.addNewGoalAction()
        } else if (achievable is ButtonAchievable && achievable.isNeedActionButton) {
            viewModel.addNewNeed()
        }
    }

    /**
     * Keeps the item view only when a new-goal row is bound. Any other binding clears it.
     */
    override fun onViewHolderBindToView(viewHolder: AchievableViewHolder) {
        viewToScrollToTop = if (viewHolder is NewGoalViewHolder) viewHolder.itemView else null
    }

    /**
     * Adds up the top offsets of each nested container down to v to get its y inside the scroll
     * view. For example, tops 0, 20, 300, 40 and 10 with v.top 80 give 450, plus the top of the
     * pending new-goal view if there is one.
     */
    override fun scrollToView(v: View) {

        val scrollY = redemptionContainer.top + redemptionContentContainer.top + goalsAndNeedsLayout.top + currentGoalsView.top + activeGoalsRecyclerView.top + v.top
        redemptionProfileScrollView.smoothScrollTo(0, scrollY + (viewToScrollToTop?.top ?: 0))
    }

    private fun showStakeAmountDialog(beaconHolder: BeaconHolder, position: Int) {
        val matchAmountDialog = MatchAmountBottomSheetDialog.newInstance(beaconHolder, position,
                10.0f)
        matchAmountDialog.listener = this
        matchAmountDialog.show(supportFragmentManager, "MATCH_AMOUNT_DIALOG_TAG")
    }

    override fun onMatchAmountSelected(position: Int, amount: Float) {
        viewModel.addStakeToGoal(position, amount)
    }

    override fun onMatchAmountCanceled(position: Int) {
    }

    /**
     * Called by the goals list's layout manager once the rows are laid out. The new-goal view's
     * position is only known then, so the scroll waits until this point.
     */
    override fun onListLayoutCompleted() {
        // after the data is populated in the RVs, scroll to the view that the user created
        if (viewToScrollToTop != null) {
            val scrollY = redemptionContainer.top + redemptionContentContainer.top + goalsAndNeedsLayout.top + currentGoalsView.top + activeGoalsRecyclerView.top + viewToScrollToTop!!.top
            redemptionProfileScrollView.smoothScrollTo(0, scrollY)
        }
    }

    /**
     * When no holder has loaded, the safe call yields null, and toString turns it into the text
     * "null".
     */
    override fun getBeaconHolderName(): String = viewModel.beaconHolder.value?.firstName.toString()
}
