/*
 * Drives the completion splash shown after an SDOH survey, working directly on views of the owning
 * SDOHSurveyActivity. setUpSDOHCompletedSplash loads the holder's photo with Glide, fills in the
 * texts and wires the two buttons. The review link hands off to the activity's summary controller,
 * and the return button navigates through AppNavigator. showSDOHCompletedSplash switches between
 * splash and summary, and hides the toolbar and fragment container in both cases.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class SDOHCompleteSplashController(val sdohSurveyView: SDOHSurveyActivity) {

    fun setUpSDOHCompletedSplash() {
        // context!! throws if the activity has no context, and the view lookups need the layout to
        // be inflated already.
        Glide.with(sdohSurveyView.context!!)
            .load(sdohSurveyView.viewModel?.beaconHolder?.photo)
            .into(sdohSurveyView.findViewById<CircleImageView>(R.id.holderPictureSplash))
        setText()
        setOnClickListeners()
    }


    private fun setText() {
        // A null holder or first name is passed into the string resource formats as is.
        val userName = sdohSurveyView.viewModel?.beaconHolder?.firstName
        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.lcvFinishedSplashTitle).text =
            sdohSurveyView.context!!.getString(R.string.sdoh_finished_splash_title, userName)

        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.lcvFinishedSplashSubtitle).text =
            sdohSurveyView.context!!.getString(R.string.sdoh_finished_splash_subtitle, userName)

        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.showReviewLinkTxt).text = "Review today's SDOH survey"

        val today = DateTime()
        // Full month name, unpadded day and four-digit year; the label shows the current date in
        // the default time zone.
        val formatter = DateTimeFormat.forPattern("MMMM d, yyyy")
        val renewalDate = today

        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.beaconRenewalDate).text = renewalDate.toString(formatter)


    }

    private fun setOnClickListeners() {
        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.showReviewLinkTxt).setOnClickListener {
            sdohSurveyView.sdohSummaryController?.showSDOHSummary(true)
        }

        sdohSurveyView.findViewById<TextViewWithTypeface>(R.id.returnToProfileBtn).setOnClickListener {
            AppNavigator.getInstance().displaySDOHGoalAsComplete(sdohSurveyView, sdohSurveyView.viewModel?.beaconHolder, true)
        }
    }

    /**
     * Splash and summary containers always get opposite visibilities, so show = false reveals the
     * summary.
     */
    fun showSDOHCompletedSplash(show: Boolean) {
        sdohSurveyView.findViewById<Toolbar>(R.id.sdohToolbar).visibility = View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohFragmentContainer).visibility =
            View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohCompleteSplashContainer).visibility =
            if (show) View.VISIBLE else View.GONE
        sdohSurveyView.findViewById<LinearLayout>(R.id.sdohSummaryContainer).visibility =
            if (show) View.GONE else View.VISIBLE
    }
}
