/*
 * Fills one touchpoint card with the person's photo and first name, the answer to question 1, and
 * one randomly chosen answer that has an answerIndex, shown as an index, option count and rank
 * name. getAnswers in the companion splits the answers. Question details and rank names come from
 * the TouchpointsCardListener, which also receives taps on the profile and on the whole card.
 */
package org.valvolor.app.Activities.NewsfeedV2.Touchpoints

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_newsfeed_v2_touchpoints_card.view.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class TouchpointsViewHolder(itemView: View, private val listener: TouchpointsCardListener) :
        RecyclerView.ViewHolder(itemView),
        LayoutContainer {

    private val context: Context = itemView.context
    override val containerView: View?
        get() = itemView

    fun bind(content: Touchpoint) {
        val beaconHolder = content.beaconHolder

        //get the answer to the first and second questions
        val (firstAnswer, SDOHQuestionAnswers) = getAnswers(content)
        // The pick is random, so rebinding the same touchpoint can show a different answer; with
        // no candidate the second rows are hidden.
        val secondAnswer = if (SDOHQuestionAnswers.isNotEmpty()) {
            SDOHQuestionAnswers.random()
        } else {
            null
        }

        Glide.with(context).load(beaconHolder.getMobilePhoto())
                .error(R.drawable.bh_placeholder_profile)
                .into(containerView!!.touchpointProfileImage)


        containerView!!.touchpointProfileName.text = beaconHolder.firstName

        // With no question 1 answer, a fixed placeholder message is shown instead.
        containerView!!.touchpointQ1Answer.text = firstAnswer?.answer ?: "No notes were added today"
        if (secondAnswer != null) {
            // Both branches set visibility explicitly because a recycled holder may still carry
            // the previous card's rows.
            containerView!!.touchpointQ2HeaderRow.visibility = View.VISIBLE
            containerView!!.touchpointQ2ResponseRow.visibility = View.VISIBLE

            // A null question id throws here.
            val secondQuestion =
                    listener.getTouchpointQuestionWithDetails(secondAnswer.touchpointQuestionId!!)

            containerView!!.touchpointQ2Icon.text = secondQuestion.icon
            containerView!!.touchpointQ2Question.text = secondQuestion.friendlyName
            // E.g. answerIndex 2, sliderOptionCount 5 and answer "3" yield (2, 5, name of rank 3).
            containerView!!.touchpointQ2Answer.
                    state = Triple(getStatusViewIndex(secondAnswer),
                            getStatusViewCount(secondAnswer),
                            getRankName(secondAnswer, listener))
        } else {
            containerView!!.touchpointQ2HeaderRow.visibility = View.GONE
            containerView!!.touchpointQ2ResponseRow.visibility = View.GONE
        }


        containerView!!.touchpointProfile.setOnClickListener { listener.openBeaconHolderProfile(content.beaconHolder) }

        containerView!!.touchpointCard.setOnClickListener { listener.openLifecareVisitSummary(content) }

    }


    interface TouchpointsCardListener {
        fun openBeaconHolderProfile(beaconHolder: BeaconHolder)
        fun getTouchpointQuestionWithDetails(touchpointQuestionId: Int): TouchpointQuestion
        fun getDeterminantRankNames():Map<Int,String>
        fun openLifecareVisitSummary(touchpoint: Touchpoint)
    }

    companion object {

        const val marginRightInDp = 90.0F
        const val minWidthInDp = 260.0F
        const val maxWidthInDp = 370.0F

        private fun isFirstQuestion(touchPointAnswer: TouchpointAnswer): Boolean{
            return touchPointAnswer.touchpointQuestionId != null
                    && touchPointAnswer.touchpointQuestionId == 1
        }

        private fun isAnSDOHQuestion(touchPointAnswer: TouchpointAnswer): Boolean{
            return touchPointAnswer.answerIndex != null
        }
        /**
         * Walks the answers once. An answer to question 1 becomes the first answer, and a later
         * one replaces an earlier one. Any other answer with an answerIndex joins the list, and
         * answers matching neither are dropped. Without relations the result is (null, empty
         * list).
         */
        private fun getAnswers(touchpoint: Touchpoint): Pair<TouchpointAnswer?, List<TouchpointAnswer>> {


            var firstQuestionAnswer:TouchpointAnswer? = null

            val sdohAnswers = mutableListOf<TouchpointAnswer>()

            val relations = touchpoint.relations
            if(relations != null){
                relations.touchpointAnswers.forEach {
                    if (isFirstQuestion(it)){
                        firstQuestionAnswer = it
                    }else if (isAnSDOHQuestion(it)){
                        sdohAnswers.add(it)
                    }

                }

            }
            return Pair(firstQuestionAnswer, sdohAnswers)
        }

        private fun getStatusViewIndex(touchpointAnswer: TouchpointAnswer): Int{
            return touchpointAnswer.answerIndex!!
        }

        private fun getStatusViewCount(touchpointAnswer: TouchpointAnswer): Int{
            // This count has no null guard, so an answer without it throws.
            return touchpointAnswer.sliderOptionCount!!
        }

        private fun getRankName(touchpointAnswer: TouchpointAnswer,
                                listener: TouchpointsCardListener):String{
            // The answer text is parsed as an integer rank key, so non-numeric text throws; a rank
            // missing from the map shows as "Crisis".
            return listener.getDeterminantRankNames()[touchpointAnswer.answer.toInt()] ?: "Crisis"
        }

    }

}
