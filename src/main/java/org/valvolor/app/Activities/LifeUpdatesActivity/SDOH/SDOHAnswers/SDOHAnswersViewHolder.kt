/*
 * Fills one answer row with the question title and icon, the current answer's rank name, 1-based
 * number, tinted label and optional context note. When an earlier answer exists and differs, it
 * also shows the earlier rank beside an arrow. Ranks are found by matching the answer value to a
 * determinant rank id among the question's slider options, ordered by z_index. A rank's position
 * in that order gives the displayed number and the index the listener turns into a color. Each
 * rank helper sorts the question's sliderOptions list in place, so that list stays reordered after
 * binding.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHAnswers

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class SDOHAnswersViewHolder(override val containerView: View, val listener: SDOHAnswersViewHolderListener, private val totalItems: Int) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {


    fun bindData(
        answer: TouchpointAnswer?,
        tpQuestion: TouchpointQuestion,
        previousAnswer: TouchpointAnswer?
    ) {

        // Reveal question header
        displayQuestionHeader(tpQuestion)

        val numberOfOptions = tpQuestion.sliderOptions.count()

        // Update current answer view
        var currentLabelColor: Int = 0

        if (answer != null) {
            // The !! requires some slider option whose rank id equals the answer value as an
            // integer, or binding throws.
            val currentAnswerRank = getSelectedRankForCurrentAnswer(tpQuestion.sliderOptions, answer)!!
            val textAnswer = currentAnswerRank.friendly_name
            val answerValue = getRankIndex(tpQuestion.sliderOptions, currentAnswerRank)
            currentLabelColor = listener.getLabelColor(answerValue, numberOfOptions)
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerCurrent).text = textAnswer
            // The shown number is the 0-based z_index position plus one, so the third-lowest rank
            // shows "3".
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValueCurrent).text = "${(answerValue+1)}"
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValueCurrent).setTextColor(currentLabelColor)
            setLabelColor(containerView.findViewById(R.id.tpAnswerCurrent), currentLabelColor)
            // The context note is visible only when it is non-blank after trimming, and its text
            // is cleared otherwise, so a recycled row does not keep an older note.
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDescription).visibility =
                if (answer.context != null) {
                    if (answer.context!!.trim() != "") View.VISIBLE else View.GONE
                } else {
                    View.GONE
                }
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDescription).text =
                if (answer.context != null) {
                    if (answer.context!!.trim() != "") answer.context else ""
                } else {
                    ""
                }
        }

        // Check if previous answer needs to be updated if exists
        // No previous answer does not show previous answer details
        // If previous and current answer are the same, do not show previous answer details
        // If previous answer exists and is different from current answer, update previous answer details

        if (previousAnswer != null && answer != null && ( previousAnswer.answer.toInt() != answer.answer.toInt() ) ) {
            // Reached only when both answers exist and their integer values differ, e.g. "4"
            // against "2". Equal values or a missing answer hide the previous container and arrow
            // in the else branch, which also resets recycled rows.
            val previousAnswerRank = getSelectedRankForPreviousAnswer(tpQuestion.sliderOptions, previousAnswer)!!
            val textAnswer = previousAnswerRank.friendly_name
            val answerValue = getRankIndex(tpQuestion.sliderOptions, previousAnswerRank)
            val answerColor = listener.getLabelColor(answerValue, numberOfOptions)
            setLabelColor(containerView.findViewById(R.id.tpAnswerPrevious), answerColor)
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerPrevious).text = textAnswer
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValuePrevious).setTextColor(answerColor)
            containerView.findViewById<TextViewWithTypeface>(R.id.tpAnswerValuePrevious).text = "${answerValue+1}"
            containerView.findViewById<LinearLayout>(R.id.previousAnswerContainer).visibility = View.VISIBLE
            containerView.findViewById<IconTextView>(R.id.valueChangedArrow).visibility = View.VISIBLE
        } else {
            // Otherwise hide previous answer views
            containerView.findViewById<LinearLayout>(R.id.previousAnswerContainer).visibility = View.GONE
            containerView.findViewById<IconTextView>(R.id.valueChangedArrow).visibility = View.GONE
        }

    }

    fun displayQuestionHeader(tpQuestion: TouchpointQuestion){
        var cardHeader = tpQuestion.friendlyName
        // A leading space is put before the title text.
        containerView.findViewById<TextViewWithTypeface>(R.id.tpQuestionTitle).text = " $cardHeader"
        // The icon is picked by the lowercased friendly name matched against fixed English titles,
        // and any other title gets empty icon text. A null friendlyName throws at the !!.
        containerView.findViewById<IconTextView>(R.id.tpQuestionIcon).text =  when (cardHeader!!.lowercase(Locale.getDefault())) {
            "mental health" -> "notes-medical"
            "housing situation" -> "home"
            "income stability" -> "hand-holding-usd"
            "food security" -> "apple-alt"
            "access to professional services" -> "user-tie"
            "access to transportation" -> "car"
            "relationships & friendships" -> "users"
            "access to basic utilities" -> "lightbulb"
            else -> ""
        }
    }

    private fun setLabelColor(label: View, color: Int) {
        // The rate label drawable is loaded on each call, wrapped and tinted with the given color,
        // then set as the label's background.
        val drawable: Drawable = AppCompatResources.getDrawable(itemView.context, R.drawable.lcv_sdoh_rate_label)!!
        val wrapDrawable: Drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapDrawable, color)
        label.background = wrapDrawable
    }

    /**
     * Maps a 0-based rank index and the number of options to a color int, which is used for both
     * the label tint and the number text.
     */
    interface SDOHAnswersViewHolderListener {
        fun getLabelColor(optionIndex: Int, totalOptions: Int): Int
    }

    // Returns correct rank rendered when the view is first instatiated
    private fun getSelectedRankForCurrentAnswer( sliderOptions : ArrayList<SliderOption>, tpAnswer: TouchpointAnswer?) : DeterminantRank? {
        // The sort orders options by their rank's z_index, ascending, by subtracting one from the
        // other. The match compares integers on both sides, so the answer text must parse as an
        // integer.
        sliderOptions.sortWith(Comparator { x, y ->
            x.relations.determinant_rank.z_index - y.relations.determinant_rank.z_index
        })
        val optionsSorted = sliderOptions.map{it.determinantRank}
        return (optionsSorted.filter { it.id.toInt() == tpAnswer!!.answer.toInt() }.firstOrNull())
    }

    private fun getSelectedRankForPreviousAnswer( sliderOptions : ArrayList<SliderOption>, tpAnswer: TouchpointAnswer ) : DeterminantRank? {
        sliderOptions.sortWith(Comparator { x, y ->
            x.relations.determinant_rank.z_index - y.relations.determinant_rank.z_index
        })
        val optionsSorted = sliderOptions.map{it.determinantRank}
        // Unlike the current-answer lookup, this compares the stored answer text to the id's
        // integer digits, so "2" matches id 2 but " 2" does not.
        return (optionsSorted.filter { it.id.toInt().toString() == tpAnswer.answer }.firstOrNull())
    }

    // Get index of current rank in list sorted by rank z_index
    private fun getRankIndex( sliderOptions: ArrayList<SliderOption>, rank: DeterminantRank ) : Int {
        sliderOptions.sortWith(Comparator { x, y ->
            x.relations.determinant_rank.z_index - y.relations.determinant_rank.z_index
        })
        val optionsSorted = sliderOptions.map{it.determinantRank}
        // Returns the index of the first option whose z_index equals the rank's, or -1 if there is
        // none, which would be displayed as "0". For example, z_index values 5, 10 and 20 with a
        // rank at 10 give index 1, shown as "2".
        return (optionsSorted.map{ it.z_index }.indexOf(rank.z_index))
    }
}
