/*
 * Fills one summary row with the question text, the chosen rank's name and its 1-based position on
 * the slider. When an earlier answer differs from the current one, the row also shows the earlier
 * rank beside a change arrow. Ranks are found by sorting the question's slider options in place by
 * determinant rank z_index, then matching by rank id. A rank's position is its index in that
 * sorted order. Label colours come from the listener and tint a label background drawable. The
 * divider is hidden on the row whose position is totalItems - 1.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity.SDOHAnswersSummary

import android.util.Log
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_beacon_renewal_checkin.view.*

import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class SDOHAnswersSummaryViewHolder(
    override val containerView: View,
    val listener: SDOHAnswersSummaryViewHolderListener,
    private val totalItems: Int
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun bindData(currentAnswer: Pair<Int, Int>, tpQuestion: TouchpointQuestion, previousAnswer: TouchpointAnswer?){
        val currentTheme = itemView.beaconRenewalTPQuestion
        currentTheme.text = tpQuestion.question.toString()
        val totalAnswers = tpQuestion.sliderOptions.size

        /* --------------- PREPARE CURRENT ANSWER ---------------- */
        val currentDeterminantRank = getSelectedRankForCurrentAnswer(tpQuestion.sliderOptions, currentAnswer)!!
        val currentDeterminantRankDescription = currentDeterminantRank.friendly_name
        val currentDeterminantRankIndex = getRankIndex(tpQuestion.sliderOptions, currentDeterminantRank)
        val currentLabelTextColor = listener.getLabelColor(currentDeterminantRankIndex, totalAnswers)

        itemView.tpAnswerCurrent.text = currentDeterminantRankDescription
        // The index is 0-based, so adding one gives the displayed value: with options of z_index
        // 3, 1 and 2 and a selected z_index of 3, sorting gives 1, 2, 3, the index is 2 and the
        // row shows "3".
        itemView.tpAnswerValueCurrent.text = (currentDeterminantRankIndex+1).toString()
        itemView.tpAnswerValueCurrent.setTextColor(currentLabelTextColor)
        setLabelColor(itemView.tpAnswerCurrent, currentLabelTextColor)

        /* --------------- PREPARE PREVIOUS ANSWER ---------------- */
        if(previousAnswer != null && previousAnswer.answer.toInt() != currentAnswer.second){
            val previousDeterminantRank = getSelectedRankForPreviousAnswer(tpQuestion.sliderOptions, previousAnswer)
            if (previousDeterminantRank != null) {
                val previousDeterminantRankDescription = previousDeterminantRank.friendly_name
                val previousDeterminantRankIndex =
                    getRankIndex(tpQuestion.sliderOptions, previousDeterminantRank)
                val previousLabelTextColor =
                    listener.getLabelColor(previousDeterminantRankIndex, totalAnswers)
                setLabelColor(itemView.tpAnswerPrevious, previousLabelTextColor)
                itemView.tpAnswerPrevious.text = previousDeterminantRankDescription
                itemView.tpAnswerValuePrevious.setTextColor(previousLabelTextColor)
                itemView.tpAnswerValuePrevious.text = (previousDeterminantRankIndex + 1).toString()
                itemView.previousAnswerContainer.visibility = View.VISIBLE
                itemView.valueChangedArrow.visibility = View.VISIBLE
            }
        } else {
            // Hides the earlier value when there is no previous answer or it matches the current
            // one.
            itemView.previousAnswerContainer.visibility = View.GONE
            itemView.valueChangedArrow.visibility = View.GONE
        }

        itemView.contextChangeDescription.visibility = View.GONE

        if(adapterPosition == totalItems-1){
            Log.d("LCV_REVIEW", "$adapterPosition == ${totalItems-1}")
            itemView.sdohDivider.visibility = View.GONE
        } else {
            itemView.sdohDivider.visibility = View.VISIBLE
        }

    }

    /**
     * Loads the label drawable, tints a wrapped copy with the given colour and sets it as the
     * view's background.
     */
    private fun setLabelColor(label: View, color: Int){
        val drawable =
            AppCompatResources.getDrawable(itemView.context, R.drawable.lcv_sdoh_rate_label)!!
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, color)
        label.background = wrapped
    }

    private fun getSelectedRankForCurrentAnswer(sliderOptions: ArrayList<SliderOption>, tpAnswer: Pair<Int, Int>): DeterminantRank?{
        // Sorting reorders the question's own option list, so later lookups on the same list see
        // the same order.
        sliderOptions.sortWith(Comparator<SliderOption> { left, right ->
            left.relations.determinant_rank.z_index - right.relations.determinant_rank.z_index
        })
        val determinantRanks = sliderOptions.map { option -> option.determinantRank }
        Log.d("SDOH", "tpAnswer.second - " + tpAnswer.second.toString())
        // Matches the current selection by numeric rank id and returns the first hit, or null when
        // none matches.
        val result = determinantRanks.filter { rank -> rank.id == tpAnswer.second }
        if(result.isNotEmpty()) {
            return result.first()
        } else {
            return null
        }
    }

    private fun getSelectedRankForPreviousAnswer(sliderOptions: ArrayList<SliderOption>, tpAnswer: TouchpointAnswer): DeterminantRank?{

        sliderOptions.sortWith(Comparator<SliderOption> { left, right ->
            left.relations.determinant_rank.z_index - right.relations.determinant_rank.z_index
        })
        val determinantRanks = sliderOptions.map { option -> option.determinantRank }
        // Here the match compares the rank id as a string against the stored answer text.
        val result = determinantRanks.filter { rank -> rank.id.toString() == tpAnswer.answer }
        if(result.isNotEmpty()) {
            return result.first()
        } else {
            return null
        }
    }

    private fun getRankIndex(sliderOptions: ArrayList<SliderOption>, rank: DeterminantRank): Int {
        sliderOptions.sortWith(Comparator<SliderOption> { left, right ->
            left.relations.determinant_rank.z_index - right.relations.determinant_rank.z_index
        })
        val determinantRanks = sliderOptions.map { option -> option.determinantRank }
        val z_indexes = determinantRanks.map { determinantRank -> determinantRank.z_index }
        // Returns the first option whose z_index equals the rank's, or -1 if none does, which
        // would display as "0".
        return z_indexes.indexOf(rank.z_index)
    }

    /**
     * Supplies a colour int for an option index out of a total count of options, used for both the
     * current and the earlier label.
     */
    interface SDOHAnswersSummaryViewHolderListener{
        fun getLabelColor(optionIndex: Int, totalOptions: Int): Int
    }

}
