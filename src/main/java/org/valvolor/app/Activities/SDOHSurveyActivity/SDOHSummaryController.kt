/*
 * Builds and toggles the SDOH summary screen inside SDOHSurveyActivity. setupSDOHSummary loads the
 * holder photo, then turns the questions and both answer lists into inputs for the activity's
 * shared sdohSummaryListAdapter and attaches that adapter to the summary RecyclerView. The back
 * button returns to the completion splash. showSDOHSummary mirrors the splash controller's
 * visibility switch, so the two controllers hand the screen back and forth.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.LifecareVisitSummary.SDOHDecorator
import org.valvolor.app.R

class SDOHSummaryController(val sdohSurveyView: SDOHSurveyActivity) {


    fun setupSDOHSummary(
        questions: ArrayList<TouchpointQuestion>,
        currentAnswers: ArrayList<Pair<Int, Int>>,
        previousAnswers: ArrayList<TouchpointAnswer>
    ) {
        Glide.with(sdohSurveyView.context!!)
            .load(sdohSurveyView.viewModel?.beaconHolder?.photo)
            .into(sdohSurveyView.findViewById<CircleImageView>(R.id.sdohSummaryImg))

        setupListLayout(questions, currentAnswers, previousAnswers)
        setupOnClickListeners()


    }

    private fun setupListLayout(
        optionsAndQuestions: ArrayList<TouchpointQuestion>,
        summaries: ArrayList<Pair<Int, Int>>,
        previousSummaries: ArrayList<TouchpointAnswer>
    ) {
        // Indexes questions by id for the adapter; a repeated id overwrites the earlier question
        // but keeps the position where that id was first inserted.
        val questions: LinkedHashMap<Int, TouchpointQuestion> =
            linkedMapOf() // linkedmap keeps insertion order...
        for (optionOrQuestion in optionsAndQuestions) {
            questions[optionOrQuestion.id] = optionOrQuestion
        }
        val previousSummariesMinusMonthlyQuestion: ArrayList<TouchpointAnswer> = arrayListOf()

        // filters out the "how did your last month go?" question from the saved answers
        for (summary in previousSummaries) {
            // question!! throws on an answer without a question. The text is lowercased with the
            // default locale before the exact comparison, so only that one wording is dropped, in
            // any letter case.
            if (summary.question!!.question.lowercase(Locale.getDefault()) != "how did your last month go?") {
                previousSummariesMinusMonthlyQuestion.add(summary)
            }
        }
        // The current answers go to the adapter unfiltered, as pairs of ints.
        sdohSurveyView.sdohSummaryListAdapter.currentAnswerList = summaries
        sdohSurveyView.sdohSummaryListAdapter.previousAnswerList = previousSummariesMinusMonthlyQuestion
        sdohSurveyView.sdohSummaryListAdapter.toalOptionsForQuestions = questions

        val layoutManager = LinearLayoutManager(sdohSurveyView)

        sdohSurveyView.findViewById<RecyclerView>(R.id.sdohSummaryList).layoutManager =
            layoutManager
        sdohSurveyView.findViewById<RecyclerView>(R.id.sdohSummaryList).adapter =
            sdohSurveyView.sdohSummaryListAdapter

        val dividerItemDecoration = SDOHDecorator(30f, 0f)
        // Each call appends another decoration to the list.
        sdohSurveyView.findViewById<RecyclerView>(R.id.sdohSummaryList)
            .addItemDecoration(dividerItemDecoration)

    }

    private fun setupOnClickListeners() {
        sdohSurveyView.findViewById<ImageView>(R.id.sdohSummaryBackButton).setOnClickListener {
            sdohSurveyView.splashController?.showSDOHCompletedSplash(true)
        }
    }

    /**
     * show = false brings back the completion splash instead.
     */
    fun showSDOHSummary(show: Boolean) {
        sdohSurveyView.findViewById<Toolbar>(R.id.sdohToolbar).visibility = View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohFragmentContainer).visibility =
            View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohSummaryContainer).visibility =
            if (show) View.VISIBLE else View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohCompleteSplashContainer).visibility =
            if (show) View.GONE else View.VISIBLE
    }


}
