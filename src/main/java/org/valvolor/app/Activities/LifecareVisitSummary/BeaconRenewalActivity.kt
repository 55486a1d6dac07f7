/*
 * Shows the detail screen for one touchpoint: the holder's name, photo and date, a list of goal
 * actions, a list of needs, and the check-in answers set against earlier answers. onCreate builds
 * a BeaconRenewalViewModel from a touchpoint ID or a parcelled Touchpoint in the intent extras and
 * starts its load. It then observes the view model's LiveData, with each observer filling one
 * section of the layout. The check-in section waits on checkinDataLoaded, then reads
 * touchpointQuestions, the touchpoint's answers and previousAnswers, so all three must be set
 * before that flag turns true. Answers to "how did your last month go?" are kept out of the
 * check-in list, shown as a separate text block, and change the goal section's top margin.
 */
package org.valvolor.app.Activities.LifecareVisitSummary

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList
import java.util.Comparator

import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.FullScreenLoader
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitSummary.CheckinList.CheckInListViewHolder
import org.valvolor.app.Activities.LifecareVisitSummary.CheckinList.CheckinListAdapter
import org.valvolor.app.Activities.LifecareVisitSummary.GoalList.GoalListAdapter
import org.valvolor.app.Activities.LifecareVisitSummary.NeedList.NeedListAdapter
import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector
import org.valvolor.app.Utils.UserSessionData
import org.joda.time.format.DateTimeFormat

/**
 * Check-in row view holders call back into this activity through the listener interface to get
 * gradient label colors.
 */
class BeaconRenewalActivity: BaseActivity(), CheckInListViewHolder.CheckinQuestionViewHolderListener {

        private lateinit var goalListAdapter: GoalListAdapter
        private lateinit var needListAdapter: NeedListAdapter
        private lateinit var checkinQuestionListAdapter: CheckinListAdapter
        private lateinit var viewModel: BeaconRenewalViewModel
        /**
         * helper object to get gradient colors for labels, sized to the screen width.
         */
        private lateinit var colorSelector: ColorGradientSelector



        override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                setContentView(R.layout.activity_touchpoint_detail)

                val extras = intent.extras
                // The intent must carry extras, or the !! throws. A missing TOUCHPOINT_ID gives
                // -1, so any ID of 0 or below falls through to the parcelled Touchpoint, which
                // must then be present.
                val touchpointID = extras?.getInt(TOUCHPOINT_ID, -1)!!
                if( touchpointID > 0 ){
                        // ViewModelProviders gives back the same view model for this activity
                        // across configuration changes, yet loadData is still called on each
                        // onCreate.
                        viewModel = getViewModel(touchpointID)
                        viewModel.loadData()
                } else {
                        val touchpoint = extras?.getParcelable<Touchpoint>(TOUCHPOINT)!!
                        viewModel = getViewModel(touchpoint.id)
                        viewModel.loadData()
                }





                // The touchpoint may be null before loading ends, so the header is filled only
                // once a value arrives.
                viewModel.touchpoint.observe(this, Observer { touchpoint ->
                        touchpoint?.let {
                                setupTouchpoint(it)
                        }
                })
                viewModel.goalActions.observe(this, Observer { goals:ArrayList<GoalAction> ->
                        setupGoalList(goals)
                })
                viewModel.needs.observe(this, Observer { needs: ArrayList<Need> ->
                        setupNeedList(needs)
                })

                // Only a true value starts the check-in setup; false and null are ignored.
                viewModel.checkinDataLoaded.observe(this, Observer<Boolean> { loaded ->
                        if( loaded == true){
                                // These !! reads need the questions, the touchpoint and the
                                // previous answers already posted, or this observer throws.
                                val questions = viewModel.touchpointQuestions.value!!
                                // The answers list is cast to ArrayList because
                                // setupCheckInQuestions takes ArrayList parameters.
                                val answers = viewModel.touchpoint.value!!.answers as ArrayList<TouchpointAnswer>
                                val previousAnswers = viewModel.previousAnswers.value!!
                                setupCheckInQuestions(questions, answers, previousAnswers)
                        }
                })
                // The full-screen loader is shown only while the status is true; false or null
                // hides it.
                viewModel.loadingStatus.observe(this, Observer {state: Boolean? ->
                        val loader = this.findViewById<FullScreenLoader>(R.id.reviewLoader)
                        loader.visibility = if (state == true) View.VISIBLE else View.GONE
                })


                findViewById<IconTextView>(R.id.beaconRenewalBackBtn).setOnClickListener {
                        finish()
                }
        }

        /**
         * The factory is used only when no view model is stored yet for this activity. Otherwise
         * the existing instance is returned and the touchpointID passed here has no effect.
         */
        fun getViewModel(touchpointID: Int ): BeaconRenewalViewModel {
                val sessionData = UserSessionData(getContext())
                val currentCity = sessionData.currentCitySubdomain
                val userData = sessionData.userData
                val model = BeaconRenewalViewModelFactory(touchpointID, sessionData, BeaconRenewalRepository(currentCity, userData))
                return ViewModelProviders.of(this, model).get(BeaconRenewalViewModel::class.java)
        }

        /**
         * The selector is rebuilt on every resume from the current screen width. getLabelColor
         * needs it, so rows must not ask for colors before the first onResume.
         */
        override fun onResume() {
                super.onResume()
                val screenWidth = getContext().resources.displayMetrics.widthPixels
                colorSelector = ColorGradientSelector(this, screenWidth)
        }



        /**
         * Of these keys, this class reads only TOUCHPOINT and TOUCHPOINT_ID.
         */
        companion object{
                const val PREVIOUS_ANSWERS = "PREVIOUS_ANSWERS"
                const val TOUCHPOINT = "TOUCHPOINT"
                const val TOUCHPOINT_ID = "TOUCHPOINT_ID"
                const val GOAL_ACTIONS = "GOAL_ACTIONS"
                const val NEEDS = "NEEDS"
                const val CHECK_IN_QUESTIONS = "CHECK_IN_QUESTIONS"
                const val CURRENT_ANSWERS = "CURRENT_ANSWERS"
        }


        private fun setupTouchpoint(touchpoint: Touchpoint){
                val holder = touchpoint.beaconHolder
                val name = holder.name
                findViewById<TextViewWithTypeface>(R.id.beaconRenewalHolderName).setText(name)
                Glide.with(this)
                        .load(holder.photo)
                        .into(findViewById<CircleImageView>(R.id.beaconRenewalImg))

                // The pattern gives the full month name, the day without zero padding, and a
                // four-digit year.
                val formatter = DateTimeFormat.forPattern("MMMM d, yyyy")
                val date = org.joda.time.DateTime(touchpoint.date)
                findViewById<TextViewWithTypeface>(R.id.beaconRenewalDate).setText(date.toString(formatter))
        }



        /**
         * An empty list hides the goal RecyclerView instead of showing a blank list.
         */
        private fun setupGoalList(goals:ArrayList<GoalAction>) {
                if (goals.isNullOrEmpty()){
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalGoalList).visibility = View.GONE
                } else {
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalGoalList).visibility = View.VISIBLE

                        /**
                         *  this is the sorting of goals by isMatchable (moving matchable goals to top of list)!
                         * */
                        goals.sortWith(Comparator(function = { g1, g2 ->
                                (g2.isMatchable().compareTo( g1.isMatchable() ) ) })
                        )

                        // The adapter gets the list after sorting, so matchable goals come first.
                        goalListAdapter = GoalListAdapter(goals)

                        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                        // The divider follows the layout manager's orientation, vertical by
                        // default, so a line is drawn between rows.
                        val divider = androidx.recyclerview.widget.DividerItemDecoration(getContext()!!,
                                layoutManager.orientation )
                        divider.setDrawable(ContextCompat.getDrawable(getContext()!!, R.drawable.lcvform_divider)!! )

                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalGoalList).layoutManager = layoutManager
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalGoalList).adapter = goalListAdapter
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalGoalList).addItemDecoration(divider)
                }
        }

        /**
         * Same flow as the goal list, except needs are not sorted and the divider comes from
         * NeedDividerDecorator.
         */
        private fun setupNeedList(needs: ArrayList<Need>){
                if( needs.isNullOrEmpty() ){
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalNeedList).visibility = View.GONE
                } else {
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalNeedList).visibility = View.VISIBLE


                        needListAdapter = NeedListAdapter( needs)

                        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
                        val divider = NeedDividerDecorator(
                                getContext()!!,
                                layoutManager.orientation,
                                15f
                        )
                        divider.setDrawable(ContextCompat.getDrawable(getContext()!!, R.drawable.lcvform_divider)!! )

                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalNeedList).layoutManager = layoutManager
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalNeedList).adapter = needListAdapter
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewalNeedList).addItemDecoration(divider)

                }
        }


        /**
         * Splits the touchpoint's current answers into check-in rows and the single "last month"
         * text, then shows or hides each section.
         */
        private fun setupCheckInQuestions(allCheckingQuestions: ArrayList<TouchpointQuestion>,
                                          currentAnswers: ArrayList<TouchpointAnswer>,
                                          previousAnswers: ArrayList<TouchpointAnswer>){


                // Maps question ID to question. If two questions share an ID, the later one wins.
                val questionMap = allCheckingQuestions.associateBy( { it.id }, { it } )
                // A current answer is kept only if it has a question, that question's ID is among
                // the loaded questions, and it is not the "last month" question. The text is
                // matched after lowercasing. Example: answers for question IDs 3 and 7 with only 3
                // loaded keep just the answer for 3.
                val checkinQuestions = currentAnswers.filter { tpA ->
                        when {
                                tpA.question?.question?.toLowerCase() == "how did your last month go?" -> false
                                tpA.question!=null && questionMap.containsKey( tpA.question!!.id ) -> true
                                else  -> false
                        }
                } as ArrayList

                // Each previous answer must have a question, or the !! throws. The "last month"
                // answer is dropped here the same way.
                val previousTpAnswers = previousAnswers.filter {
                        it.question!!.question.toLowerCase() != "how did your last month go?"
                } as ArrayList

                val currentAnswersForLastMonthText = currentAnswers.filter {
                        // Current answers without a question are skipped here.
                        it.question?.question?.toLowerCase() == "how did your last month go?"
                }


                // With no check-in answers left, both the list and its title are hidden.
                if( !checkinQuestions.isNullOrEmpty() ){
                        // The adapter gets the previous answers and the question map to look up
                        // each row's question and earlier answer, and this activity as the color
                        // listener.
                        checkinQuestionListAdapter = CheckinListAdapter(
                                checkinQuestions, previousTpAnswers, questionMap, this)
                        val checkinLayoutManager = LinearLayoutManager(this)
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewCheckingList).layoutManager = checkinLayoutManager

                        val  dividerSDOH = SDOHDecorator(30f, 0f)

                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewCheckingList).adapter = checkinQuestionListAdapter
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewCheckingList).addItemDecoration(dividerSDOH)
                } else {
                        findViewById<TextViewWithTypeface>(R.id.beaconRenewCheckingListTitle).visibility = View.GONE
                        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.beaconRenewCheckingList).visibility = View.GONE
                }

                //we take only the first "How did last month go?" answer, regardless of how many there are.
                if( !currentAnswersForLastMonthText.isNullOrEmpty() ){
                        val answer = currentAnswersForLastMonthText.first()
                        findViewById<TextViewWithTypeface>(R.id.beaconRenewalLCVDescription).setText(answer.answer)
                        findViewById<LinearLayout>(R.id.lastMonthDescriptionSection).visibility = View.VISIBLE

                        // When the last-month block is shown, the goal section's top margin is set
                        // to 53dp, converted to pixels. At density 2.0 that is 106px; toInt drops
                        // any fraction.
                        val params = findViewById<LinearLayout>(R.id.goalSection).layoutParams as LinearLayout.LayoutParams

                        params.topMargin =
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        53f,
                                        getResources().displayMetrics
                                ).toInt()

                        // The params are set back on the view so the new margin causes a layout
                        // pass.
                        findViewById<LinearLayout>(R.id.goalSection).setLayoutParams(params)

                } else {
                        // Without a last-month answer, the block is hidden and the goal section
                        // gets 44dp instead, which is 88px at density 2.0.
                        findViewById<LinearLayout>(R.id.lastMonthDescriptionSection).visibility = View.GONE

                        val params = findViewById<LinearLayout>(R.id.goalSection).layoutParams as LinearLayout.LayoutParams

                        params.topMargin =
                                TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        44f,
                                        getResources().displayMetrics
                                ).toInt()

                        findViewById<LinearLayout>(R.id.goalSection).setLayoutParams(params)
                }
        }

        /**
         * Passes the row's option index and option count straight to the gradient selector built
         * in onResume.
         */
        override fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
                return colorSelector.getLabelColor(optionIndex, totalOptions)
        }

}
