/*
 * Turns a plain multi-line story into styled text. Lines starting with "#" become 16sp extrabold
 * titles in purple9, and every other line becomes 18sp medium body text in white. The styled lines
 * are then joined back with newlines into one CharSequence.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

object ProfileUtils {
    fun parseStory(rawStory: String, context: Context): CharSequence {
        val splitLines = rawStory.split("\n")
        return splitLines.map {
            // isNotBlank guards first() against empty lines, so blank lines fall to the content
            // branch. Only the very first character is checked, so "  #Title" counts as content.
            if (it.isNotBlank() && it.first().toString() == "#") {
                // This strips every "#" and "\r" anywhere in the line, not just the leading
                // marker; for example "## Hi #1\r" becomes " Hi 1", then "Hi 1" after trim.
                val title = it.replace("(#|\r)".toRegex(), "")
                getTitleSpan(title.trim(), context)
            } else {
                getContentSpann(it, context)
            }
        }.reduce<CharSequence, SpannableString> { acc, charSequence ->
            TextUtils.concat(acc, "\n", charSequence)
        }
    }

    private fun getTitleSpan(
            titleString: String,
            context: Context
    ): SpannableString {
        val spann = SpannableString(titleString)
        val font: Typeface = Fonts.createTypeFace(context, "manrope-extrabold.otf")
        // The sp value is converted to pixels with the display's scaled density, and toInt
        // truncates the fraction.
        val pixelSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics)

        // Passing false makes AbsoluteSizeSpan treat the size as pixels, matching the conversion
        // above.
        spann.setSpan(AbsoluteSizeSpan(pixelSize.toInt(), false), 0, spann.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spann.setSpan(CustomTypefaceSpan(font), 0, spann.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spann.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.purple9)), 0, spann.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spann
    }

    private fun getContentSpann(
            contentString: String,
            context: Context
    ): SpannableString {
        val spann = SpannableString(contentString)
        val font: Typeface = Fonts.createTypeFace(context, "manrope-medium.otf")
        val pixelSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, context.resources.displayMetrics)

        spann.setSpan(AbsoluteSizeSpan(pixelSize.toInt(), false), 0, contentString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spann.setSpan(CustomTypefaceSpan(font), 0, contentString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spann.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.white)), 0, contentString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spann
    }

}
