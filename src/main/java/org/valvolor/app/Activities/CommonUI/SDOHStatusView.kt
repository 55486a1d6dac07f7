/*
 * Shows an answer number and a colored description label for one slider answer. All updates go
 * through the state setter, which stores the index, option count and text, clamps the index, picks
 * a color from ColorGradientSelector, and then redraws both labels. The getter returns the stored
 * values after clamping. Until state is first set, the labels show whatever the inflated layout
 * contains.
 */
package org.valvolor.app.Activities.CommonUI

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout

import androidx.appcompat.content.res.AppCompatResources

import okhttp3.internal.toHexString

import org.valvolor.app.R
import org.valvolor.app.Utils.UIUtils.ColorGradientSelector

class SDOHStatusView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    private val numberLabel: TextViewWithTypeface
    private val descriptionLabel: TextViewWithTypeface

    /**
     * The Triple holds (answerIndex, sliderOptionCount, displayText); the index is zero-based.
     */
    var state: Triple<Int, Int, String>
        get() = Triple(answerIndex, sliderOptionCount, displayText)
        set(value) {
            answerIndex = value.first
            sliderOptionCount = value.second
            displayText = value.third

            // Out-of-range indexes are clamped: with 5 options, index 7 becomes 4 and is shown as
            // "5", and index -2 becomes 0 and is shown as "1".
            if (answerIndex >= sliderOptionCount)
                answerIndex = sliderOptionCount-1
            else if (answerIndex < 0)
                answerIndex = 0

            // A new selector is built on every set, and the color comes from the clamped index and
            // the option count.
            color = ColorGradientSelector(context, 1000)
                .getLabelColor(answerIndex, sliderOptionCount)

            Log.d("SDOH State", "\tcolor=${color.toHexString()} \n\tanswerIndex=$answerIndex \n\toptionCount=$sliderOptionCount \n\tdisplayText=$displayText")
            updateLabels()
        }


    /**
     * These defaults are what the getter returns before any set.
     */
    private var answerIndex = 1
    private var sliderOptionCount = 5
    private var displayText: String = ""
    private var color: Int = 0

    init {
        inflate(context, R.layout.component_sdoh_status_view, this)

        numberLabel = findViewById(R.id.sdoh_status_component_number_label)
        descriptionLabel = findViewById(R.id.sdoh_status_component_description_label)
    }

    private fun updateLabels() {
        // The label shows the index plus one, so an index of 0 is displayed as "1".
        numberLabel.text = "${answerIndex + 1}"
        numberLabel.setTextColor(color)
        descriptionLabel.background = getColoredLabelFromColor(color)
        descriptionLabel.text = displayText
    }

    private fun getColoredLabelFromColor(color: Int): Drawable {
        // The `!!` throws if the drawable cannot be loaded; MULTIPLY multiplies the uncolored
        // label's pixels by the selected color.
        val recoloredBackgroundForDescriptionLabel = AppCompatResources.getDrawable(context, R.drawable.lcv_sdoh_uncolored_label)!!
        recoloredBackgroundForDescriptionLabel.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        return recoloredBackgroundForDescriptionLabel
    }
}
