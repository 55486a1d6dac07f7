/*
 * Binds one question to a row with a text label, an SDOHSlider and an answer area, and relays
 * slider changes to the owning listener. bindData must run before any slider callback, because it
 * sets the lateinit question, sorts the options so slider positions index into them, and resets
 * the row to its unanswered look. On each change, onOptionChanged reports the pick, fills the
 * indicator and explainer from the matching option, and tints the track and the indicator badge
 * with the listener's colour for that position.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments.SDOHQuestionList

import android.util.Log
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_intake_sdoh_question.*

import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.LifecareVisitForm.Components.SDOHSlider
import org.valvolor.app.R

class SDOHQuestionListViewHolder(
    override val containerView: View,
    val listener: IntakeSDOHQuestionViewHolderListener,
) : RecyclerView.ViewHolder(containerView), LayoutContainer, SDOHSlider.OnOptionChangedListener {

    lateinit var question: TouchpointQuestion
    private var sliderOptionList: ArrayList<SliderOption> = ArrayList()

    fun bindData(question: TouchpointQuestion) {
        this.question = question

        intakeSDOHQuestionText.text = "${question.question} - ${question.id}"
        // This is the question's own list, not a copy, so the sort below also reorders
        // question.sliderOptions.
        sliderOptionList = question.sliderOptions
        // Sorts by ascending z_index, so slider position 0 maps to the option with the lowest
        // z_index. For z_index values 3, 1, 2, position 0 is the option with z_index 1.
        sliderOptionList.sortWith { lhs, rhs ->
            lhs.relations.determinant_rank.z_index - rhs.relations.determinant_rank.z_index
        }

        Log.d(
            "INTAKE_SDOH",
            "SDOHQuestionListViewHolder -> question ${question.id} options:${question.id}:\n${
                sliderOptionList.mapIndexed { index, it ->
                    "option $index ${it.determinantRank.friendly_name}"
                }.joinToString("\n")
            }"
        )

        // With no options the slider still gets 5 positions, and showRateSelection then shows
        // placeholder text instead of indexing the empty list.
        val numOptions = if (sliderOptionList.isEmpty()){ 5 } else { sliderOptionList.size }

        intakeSDOHSlider.listener = this
        intakeSDOHSlider.totalOptions = numOptions
        intakeSDOHSlider.drawLabelsForOptions()

        // mutate gives this row its own drawable state. Clearing the tint list removes a colour
        // left on this recycled holder by an earlier selection.
        val track = DrawableCompat.wrap(
            AppCompatResources.getDrawable(itemView.context, R.drawable.sdoh_states_container)!!.mutate()
        )
        DrawableCompat.setTintList(track, null)
        intakeSDOHSlider.setTrackerDrawable(track)
        displayExplanation(false)
    }

    /**
     * option is used as an index into the sorted sliderOptionList, so it is treated as zero-based.
     */
    override fun onOptionChanged(option: Int, totalOptions: Int) {
        listener.onAnswerSelected(question.id.toString(), adapterPosition, option, totalOptions)
        showRateSelection(option, totalOptions)
        displayExplanation(true)

        val bg = AppCompatResources.getDrawable(
            itemView.context,R.drawable.sdoh_states_container
        )!!
        val wrapped = DrawableCompat.wrap(bg)
        DrawableCompat.setTint(wrapped, listener.getLabelColor(option, totalOptions))
        intakeSDOHSlider.setTrackerDrawable(wrapped)
    }

    /**
     * Delegates to the host, so slider labels use the same colours as the track and the badge.
     */
    override fun getLabelColor(option: Int, totalOptions: Int): Int {
        return listener.getLabelColor(option, totalOptions)
    }

    private fun showRateSelection(optionIndex: Int, totalOptions: Int) {
        // Placeholders pair with the 5-position fallback in bindData, for questions that have no
        // options.
        if (sliderOptionList.isEmpty()) {
            intakeSDOHAnswerExplainer.text = "Some Description"
            intakeSDOHAnswerIndicator.text = "Some Label"
        } else {
            val selectedOption = sliderOptionList[optionIndex]
            val determinant = selectedOption.determinantRank
            val effect = determinant.friendly_name

            intakeSDOHAnswerExplainer.text = selectedOption.description
            intakeSDOHAnswerIndicator.text = effect
        }

        val bg = AppCompatResources.getDrawable(
            itemView.context, R.drawable.lcv_sdoh_rate_label
        )!!
        val wrapped = DrawableCompat.wrap(bg)
        DrawableCompat.setTint(wrapped, listener.getLabelColor(optionIndex, totalOptions))
        intakeSDOHAnswerIndicator.background = wrapped
    }

    /**
     * Shows either the answer indicator and explainer or the "no answer" label, never both.
     * bindData passes false and each selection passes true.
     */
    private fun displayExplanation(show: Boolean) {
        if (show) {
            intakeSDOHAnswerIndicator.visibility = View.VISIBLE
            intakeSDOHAnswerExplainer.visibility = View.VISIBLE
            intakeSDOHNoAnswerSelectedLabel.visibility = View.GONE
        } else {
            intakeSDOHAnswerIndicator.visibility = View.GONE
            intakeSDOHAnswerExplainer.visibility = View.GONE
            intakeSDOHNoAnswerSelectedLabel.visibility = View.VISIBLE
        }
    }

    /**
     * Implemented by the host that owns the adapter. It receives answers and supplies the colour
     * for each option position.
     */
    interface IntakeSDOHQuestionViewHolderListener {
        fun onAnswerSelected(
            questionID: String,
            questionPosition: Int,
            option: Int,
            totalOptions: Int
        )

        fun getLabelColor(optionIndex: Int, totalOptions: Int): Int
    }
}
