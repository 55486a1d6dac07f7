/*
 * Renders one row of a check-in list: the quoted question, the current answer's rank label and its
 * 1-based number, an optional earlier answer, an optional context note and a divider. bindData
 * drives everything. getSelectedRank maps an answer to a DeterminantRank by id, and getRankIndex
 * turns that rank into its position in z_index order. The listener turns that position into a
 * color, and setLabelColor tints the label's pill background with it. The row count given at
 * construction decides which row drops its divider.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.CheckinList

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class CheckInListViewHolder(override val containerView: View, val listener: CheckinQuestionViewHolderListener, private val totalItems: Int) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Supplies the color for a rank from its 0-based position and the number of options, so the
     * color scale is decided outside the holder.
     */
    interface CheckinQuestionViewHolderListener {
        fun getLabelColor(optionIndex: Int, totalOptions:Int): Int
    }

    fun bindData(currentAnswer: TouchpointAnswer, tpQuestion: TouchpointQuestion, previousAnswer: TouchpointAnswer?)
    {
        containerView.findViewById<TextViewWithTypeface>(R.id.beaconRenewalTPQuestion).text = "\"${tpQuestion.question}\""
        val totalOptions = tpQuestion.sliderOptions.size
        // The current answer must match one of the question's options; if none does,
        // getSelectedRank returns null and the !! throws.
        val currentSelectedRank = getSelectedRank(tpQuestion.sliderOptions, currentAnswer)!!
        val currentLabel = currentSelectedRank.friendly_name
        // Suppose the options have z_index 10, 20 and 30 and the current rank has 20: the index is
        // 1, and the row shows 2.
        val currentIndex = getRankIndex(tpQuestion.sliderOptions, currentSelectedRank)
        val labelColor = listener.getLabelColor(currentIndex, totalOptions)

        containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerCurrent).text = currentLabel
        containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValueCurrent).text = "${currentIndex + 1}"
        containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValueCurrent).setTextColor(labelColor)
        setLabelColor(containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerCurrent), labelColor)

        // The previous-answer views are hidden when there is no earlier answer or its value equals
        // the current one. Both answer strings are parsed with toInt here, so a non-numeric value
        // throws.
        if (previousAnswer == null || previousAnswer!!.answer.toInt() == currentAnswer.answer.toInt()) {
            containerView.findViewById<LinearLayout>(R.id.previousAnswerContainer).visibility = View.GONE
            containerView.findViewById<IconTextView>(R.id.valueChangedArrow).visibility = View.GONE

        } else {

            val previousSelectedRank = getSelectedRank(tpQuestion.sliderOptions, previousAnswer!!)
            // If the previous answer matches no option, the previous-answer views are hidden.
            val previousVisibility = if (previousSelectedRank != null) View.VISIBLE else View.GONE
            containerView.findViewById<LinearLayout>(R.id.previousAnswerContainer).visibility = previousVisibility
            containerView.findViewById<IconTextView>(R.id.valueChangedArrow).visibility = previousVisibility
            if (previousSelectedRank != null) {
                val previousLabel = previousSelectedRank.friendly_name
                val previousIndex = getRankIndex(tpQuestion.sliderOptions, previousSelectedRank)
                val labelColor = listener.getLabelColor(previousIndex, totalOptions)
                setLabelColor(containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerPrevious), labelColor)

                containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerPrevious).text = previousLabel
                containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValuePrevious).setTextColor(labelColor)

                containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValuePrevious).text = "${previousIndex + 1}"
            }
        }

        // The context note is shown in quotes only when it has non-whitespace text; a null, empty
        // or blank context hides the view.
        if (!currentAnswer.context.isNullOrBlank()) {
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDescription).text = "\"${currentAnswer.context}\""
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDescription).visibility = View.VISIBLE
        } else {
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDescription).visibility = View.GONE
        }

        // Hides the divider only on the row whose position equals totalItems minus one. totalItems
        // is the count passed in when the holder was created, so it does not follow later changes
        // to the list.
        if (adapterPosition == (totalItems - 1))
        {
            Log.d("LCV_REVIEW", "$adapterPosition == ${totalItems - 1}" )
            containerView.findViewById<View>(R.id.sdohDivider).visibility = View.GONE

        }
        else
        {
            containerView.findViewById<View>(R.id.sdohDivider).visibility = View.VISIBLE
        }
    }

    private fun setLabelColor(pillView: View, color: Int) {
        // A fresh drawable is loaded for each call, so every pill gets its own background object.
        val drawable = AppCompatResources.getDrawable(itemView.context, R.drawable.lcv_sdoh_rate_label)
        // mutate gives this drawable its own state, so tinting one pill does not recolor other
        // views that use the same resource.
        val wrappedDrawable = DrawableCompat.wrap(drawable!!.mutate())
        DrawableCompat.setTint(wrappedDrawable, color)
        pillView.background = wrappedDrawable
    }

    private fun getSelectedRank(sliderOptions: ArrayList<SliderOption>, tpAnswer: TouchpointAnswer): DeterminantRank? {

        // Sorts the question's own option list in place by the related rank's z_index, so later
        // readers of tpQuestion.sliderOptions also see this order.
        sliderOptions.sortBy { it.relations.determinant_rank.z_index}
        val determinantRanks = mutableListOf<DeterminantRank>()
        sliderOptions.forEach {
            determinantRanks.add(it.determinantRank)
        }

        val matchingRanks = mutableListOf<DeterminantRank>()

        // Matches by comparing the rank id, turned into a string, with the stored answer string;
        // if several ranks match, the first in sorted order wins.
        determinantRanks.forEach { if (it.id.toString() == tpAnswer.answer) matchingRanks.add(it) }

        return if (matchingRanks.isEmpty()) null else matchingRanks.first()
    }


    private fun getRankIndex(sliderOptions: ArrayList<SliderOption>, selectedRank: DeterminantRank): Int {

        sliderOptions.sortBy { it.relations.determinant_rank.z_index}
        val determinantRanks = mutableListOf<DeterminantRank>()
        sliderOptions.forEach {
            determinantRanks.add(it.determinantRank)
        }

        val zIndexList = mutableListOf<Int>()

        determinantRanks.forEach {
            zIndexList.add(it.z_index)
        }

        // indexOf returns the first position whose z_index equals the selected rank's, or -1 when
        // none does. Equal z_index values resolve to the earliest position.
        return zIndexList.indexOf(selectedRank.z_index)
    }

}
