/*
 * Binds one social-determinant question to a RecyclerView row: a slider of ranked options, a label
 * and description for the chosen option, a note of the last check-in's answer, and a free-text
 * field for explaining a change. bindData must run first, since it sets the question, the sorted
 * option list and the ranks that the slider callbacks later read. The slider reports picks through
 * onOptionChanged, which updates the labels and tints and shows the change-explanation section
 * only when the new rank differs from the previous answer's. Every user action is passed to
 * TouchpointAnswerViewHolderListener, which stores answers and handles scrolling.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.SliderOption
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifecareVisitForm.Components.ExpandingEditText
import org.valvolor.app.Activities.LifecareVisitForm.Components.SDOHSlider
import org.valvolor.app.R
import org.valvolor.utils.Fonts
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * Views are looked up through containerView, while the RecyclerView row is itemVIew. The holder
 * also acts as the slider's option listener, so each slider move comes back to this instance.
 */
class SDOHQuestionViewHolder(
    itemVIew: View,
    override val containerView: View,
    val listener: TouchpointAnswerViewHolderListener,
    val bottomMargin: Int
)
    : RecyclerView.ViewHolder(
    itemVIew
), LayoutContainer, SDOHSlider.OnOptionChangedListener {
    /**
     * A sorted copy of the question's options; slider index i refers to element i of this list.
     */
    private var sliderOptionList: ArrayList<SliderOption> = ArrayList()
    /**
     * The answer from the earlier visit, if any; onOptionChanged compares each new pick against
     * it.
     */
    private var previousAnswer: TouchpointAnswer? = null
    private var ranks: ArrayList<DeterminantRank> = ArrayList()
    /**
     * Read once when the holder is built, so displayContextChange can put back the layout's own
     * text colours after showing the hint colour.
     */
    private val defaultDisplayTextColors =
        containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).textColors

    /**
     * Set in bindData; onOptionChanged would throw if the slider fired before the first bind.
     */
    private lateinit var question: TouchpointQuestion
    fun bindData(
        question: TouchpointQuestion,
        previousAnswer: TouchpointAnswer?,
        lastLCV: Touchpoint?
    ) {
        // The bottom margin is set on every bind, because recycled rows keep their old layout
        // params.
        val params: RecyclerView.LayoutParams =
            containerView.findViewById<LinearLayout>(R.id.questionViewHolderContainer).layoutParams as RecyclerView.LayoutParams;
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin)
        containerView.findViewById<LinearLayout>(R.id.questionViewHolderContainer).layoutParams = params

        this.question = question
        this.previousAnswer = previousAnswer

        containerView.findViewById<TextViewWithTypeface>(R.id.tpQuestionText).text = question.question
        // Sorting the clone leaves the order of question.sliderOptions unchanged, e.g. z_index
        // 3,1,2 becomes 1,2,3 here only.
        this.sliderOptionList = question.sliderOptions.clone() as ArrayList<SliderOption>
        sliderOptionList.sortWith(Comparator { o1, o2 ->
            o1.relations.determinant_rank.z_index - o2.relations.determinant_rank.z_index // Asc
        })
        // Parallel to sliderOptionList, so ranks[i] is the rank for slider position i.
        this.ranks = ArrayList(this.sliderOptionList.map { it.determinantRank })
        // With no options the slider still gets 5 positions, and showRateSelection shows
        // placeholder text for them.
        val totalOptions: Int =
            if (this.sliderOptionList.isEmpty()) 5 else this.sliderOptionList.size
        containerView.findViewById<SDOHSlider>(R.id.sdohSlider).listener = this

        // On Done with non-empty text, the note is reported and shown as static text. Returning
        // false in the other branch leaves the keyboard's default handling in place while the hint
        // is displayed.
        containerView.findViewById<ExpandingEditText>(R.id.contextChange).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE && !containerView.findViewById<ExpandingEditText>(R.id.contextChange).text.isNullOrEmpty()) {
                listener.contextChangeAdded(question.id.toString(), containerView.findViewById<ExpandingEditText>(R.id.contextChange).text.toString())
                displayContextChange(true)

                true
            }
            else {
                displayContextChange(false)

                false
            }
        }

        // Tapping the shown note switches back to edit mode, focuses the field and opens the soft
        // keyboard.
        containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).setOnClickListener {
            it.visibility = View.GONE
            containerView.findViewById<ExpandingEditText>(R.id.contextChange).visibility = View.VISIBLE
            containerView.findViewById<ExpandingEditText>(R.id.contextChange).requestFocusFromTouch()
            val imm = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(containerView.findViewById<ExpandingEditText>(R.id.contextChange), 0)
        }

        containerView.findViewById<ExpandingEditText>(R.id.contextChange).setOnClickListener {
            listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.questionViewHolderContainer))
        }

        containerView.findViewById<ExpandingEditText>(R.id.contextChange).setOnFocusChangeListener { view, hasFocus ->
            listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.questionViewHolderContainer))

            // When focus is lost, the current text is reported even if it is empty, so a cleared
            // note also reaches the listener.
            if (!hasFocus) {
                listener.contextChangeAdded(question.id.toString(), containerView.findViewById<ExpandingEditText>(R.id.contextChange).text.toString())
            }
        }

        containerView.findViewById<SDOHSlider>(R.id.sdohSlider).totalOptions = totalOptions

        // The last-check-in text and the slider's previous marker are cleared first, so a recycled
        // row does not show another question's history.
        containerView.findViewById<TextViewWithTypeface>(R.id.lastCheckingTxt).text = ""
        containerView.findViewById<SDOHSlider>(R.id.sdohSlider).setPrevousAnswer(-1)
        if (lastLCV != null && previousAnswer != null) {
            // The previous answer stores a rank id as a string; an id not found among this
            // question's ranks shows no history.
            val selectedRank: DeterminantRank? = ranks.filter { it.id.toString() == previousAnswer.answer }.firstOrNull()

            if (selectedRank != null) {
                val formattedDate = DateTime(lastLCV.date).toString(DateTimeFormat.forPattern("dd/MM/yyyy"))
                val rank = selectedRank.friendly_name

                // The slider index is found by z_index. For example, with ranks at z_index 1,2,3,4
                // and a previous rank at z_index 3, the index is 2 and the text reads "3/4".
                var indexPreviousRank = ranks.map { it.z_index }.indexOf(selectedRank.z_index)
                Log.d("SDOH_PREVIOUS", "\n=====================\n${this.question.id} =>" +
                        "\nrank => ${ranks}" +
                        "\nprevious answer => ${previousAnswer.answer}" +
                        "\nindexPreviousRank => $indexPreviousRank")

                containerView.findViewById<SDOHSlider>(R.id.sdohSlider).setPrevousAnswer(indexPreviousRank)
                containerView.findViewById<TextViewWithTypeface>(R.id.lastCheckingTxt).text = "Last Check-in (${formattedDate}): ${indexPreviousRank + 1}/$totalOptions - $rank"
            }
        }

        containerView.findViewById<SDOHSlider>(R.id.sdohSlider).drawLabelsForOptions()
        // A negative currentSelectedOption means nothing has been picked yet, so the slider is
        // left unselected.
        if (question.currentSelectedOption >= 0) {
            containerView.findViewById<SDOHSlider>(R.id.sdohSlider).selectOption(question.currentSelectedOption)
        }

        setupFont()
    }

    /**
     * Hides the editor and shows its text, or its hint in light purple when there is no entry. It
     * then closes the keyboard and scrolls the row into view.
     */
    fun displayContextChange(hasTextEntry: Boolean) {
        containerView.findViewById<ExpandingEditText>(R.id.contextChange).visibility = View.GONE
        // Both sources are CharSequences, so toString copies the content and does not tie the
        // display to the editor.
        containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).text = (if (hasTextEntry) containerView.findViewById<ExpandingEditText>(R.id.contextChange).text else containerView.findViewById<ExpandingEditText>(R.id.contextChange).hint).toString()
        if (!hasTextEntry) {
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).setTextColor(itemView.context.resources.getColor(R.color.light_purple0))
        } else {
            containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).setTextColor(defaultDisplayTextColors)
        }
        containerView.findViewById<TextViewWithTypeface>(R.id.contextChangeDisplayText).visibility = View.VISIBLE

        (itemView.context as BaseActivity).hideKeyboardFrom(itemView.context, itemView)

        // The scroll is delayed by 200 ms, presumably so it runs after the keyboard has closed and
        // the layout has changed.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            override fun run() {
                listener.scrollToView(containerView.findViewById<LinearLayout>(R.id.questionViewHolderContainer))
            }
        }, 200)
    }

    private fun setupFont() {
        Fonts.apply(
            itemView.context, arrayOf<View>(
                containerView.findViewById<TextViewWithTypeface>(R.id.lastCheckingTxt)
            ), "manrope-extrabold.otf"
        )

        Fonts.apply(
            itemView.context, arrayOf<View>(
                containerView.findViewById<ExpandingEditText>(R.id.contextChange)
            ), "manrope-medium.otf"
        )
    }

    /**
     * The listener gets adapterPosition together with the option, and the option's colour drives
     * both the label and the slider tracker tint.
     */
    override fun onOptionChanged(option: Int, totalOptions: Int) {
        listener.onAnswerSelected(question.id.toString(), this.adapterPosition, option = option, totalOptions = totalOptions)

        showRateSelection(option, totalOptions)
        displayExplanation(true)

        // A wrapped drawable is tinted so the colour is set on this wrapper for this row.
        val drawable: Drawable? = AppCompatResources.getDrawable(itemView.context, R.drawable.sdoh_states_container)
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, listener.getLabelColor(option, totalOptions))
        containerView.findViewById<SDOHSlider>(R.id.sdohSlider).setTrackerDrawable(wrappedDrawable)

        // Without a previous answer, the visibility of the change section is left as it is.
        if (previousAnswer != null) {
            val ranks = sliderOptionList.map { it.determinantRank }
            val selectedRank = ranks.getOrNull(option)
            val previousSelectedRank = getSelectedRank(sliderOptionList, previousAnswer!!)

            // The section is shown only when a previous rank was found and its id differs from the
            // new pick. A pick beyond the list gives a null rank and also counts as a change.
            showContextDescription(previousSelectedRank != null && previousSelectedRank.id != selectedRank?.id)
        }
    }

    /**
     * Forwards to the hosting listener so the slider's labels use the same colours as the row.
     */
    override fun getLabelColor(option: Int, totalOptions: Int): Int {
        return listener.getLabelColor(option, totalOptions)
    }

    private fun displayExplanation(show: Boolean) {
        if (show) {
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerIndicator).visibility = View.VISIBLE
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerExplainer).visibility = View.VISIBLE
            containerView.findViewById<TextViewWithTypeface>(R.id.noAnswerSelectedLabel).visibility = View.GONE
        }
        else {
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerIndicator).visibility = View.GONE
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerExplainer).visibility = View.GONE
            containerView.findViewById<TextViewWithTypeface>(R.id.noAnswerSelectedLabel).visibility = View.VISIBLE
        }
    }

    private fun showRateSelection(option: Int, totalOptions: Int) {
        // Placeholder text is used when the question has no options, which matches the 5-position
        // fallback in bindData.
        if (sliderOptionList.isEmpty()) {
            // Show Fake data
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerExplainer).text = "Some Description"
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerIndicator).text = "Some Label"
        }
        else {
            // Here option must be a valid index into sliderOptionList; the slider was sized from
            // this list in bindData.
            val sdohAnswerText = sliderOptionList[option]
            val indicatorText = sdohAnswerText.determinantRank.friendly_name

            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerExplainer).text = sdohAnswerText.description
            containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerIndicator).text = indicatorText
        }
        
        val drawable: Drawable? = AppCompatResources.getDrawable(itemView.context, R.drawable.lcv_sdoh_rate_label)
        val wrappedDrawable: Drawable = DrawableCompat.wrap(drawable!!)
        DrawableCompat.setTint(wrappedDrawable, listener.getLabelColor(option, totalOptions))
        containerView.findViewById<TextViewWithTypeface>(R.id.sdohAnswerIndicator).background = wrappedDrawable
    }

    /**
     * Toggles the section holding the change-explanation input.
     */
    private fun showContextDescription(show: Boolean) {
        val visibilityValue = if (show) View.VISIBLE else View.GONE
        containerView.findViewById<LinearLayout>(R.id.contextChangeSection).visibility = visibilityValue
    }

    /**
     * Matches the answer's string against each rank id and returns the first match, or null when
     * nothing matches.
     */
    private fun getSelectedRank(
        sliderOptions: ArrayList<SliderOption>,
        tpAnswer: TouchpointAnswer
    ): DeterminantRank? {
        val ranks = ArrayList(sliderOptions.map { it.determinantRank })
        val rank: DeterminantRank? = ranks.filter { it.id.toString() == tpAnswer.answer }.firstOrNull()

        return rank
    }
    
    /**
     * This is implemented by the hosting screen or its SDOH step.
     */
    interface TouchpointAnswerViewHolderListener {
        /**
         * questionPosition is the row's adapter position at the moment of the pick.
         */
        fun onAnswerSelected(questionID: String, questionPosition: Int, option: Int, totalOptions: Int)
        fun getLabelColor(optionIndex: Int, totalOptions: Int): Int

        /**
         * Called to bring the row into view when the note field is tapped, gains or loses focus,
         * or after displayContextChange.
         */
        fun scrollToView(v: View)
        /**
         * Receives the note text on Done with non-empty text, and on every focus loss.
         */
        fun contextChangeAdded(questionID: String, contextChanged: String)
    }

}
