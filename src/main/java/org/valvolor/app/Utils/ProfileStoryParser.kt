/*
 * Turns plain story text into styled text, one line at a time. Lines starting with '#' become
 * headings: extra-bold, purple, sized in sp. All other lines, blank ones included, become white
 * medium-weight body text. The styled lines are joined back together with newlines.
 */
package org.valvolor.app.Utils

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue

import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.utils.Fonts

object ProfileStoryParser {
    fun parseStory(rawStory: String, context: Context): CharSequence {
        // split always yields at least one element, so reduce below never sees an empty list;
        // empty input gives one empty body line.
        val lines = rawStory.split("\n")
        val spanList = mutableListOf<CharSequence>()
        for (line in lines) {
            // The blank check comes first so that first() is never called on an empty line.
            if (!line.isBlank() && line.first().toString() == "#") {
                // Strips every '#' and carriage return, not just leading ones. "## C# tips\r"
                // becomes "C tips".
                val line = line.replace("(#|\r)".toRegex(), "").trim()
                val spn = getTitleSpan(line, context)
                spanList.add(spn)
            }else{
                val spn = getContentSpann(line, context)
                spanList.add(spn)
            }
        }

        // Example: "# About\nHello" gives heading "About", a newline, then body "Hello".
        return spanList.reduce { a, b -> TextUtils.concat(a, "\n", b) }
    }

    private fun getTitleSpan(titleString: String, context: Context): SpannableString {
        val profileNameSpanString = SpannableString(titleString)

        val extraBoldTypeface = Fonts.createTypeFace(context, "manrope-extrabold.otf")

        // Converts 16sp to whole pixels for the heading size, e.g. 32 px at a scaled density of 2.
        profileNameSpanString.setSpan(
            AbsoluteSizeSpan(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    16f,
                    context.resources.displayMetrics
                ).toInt()
            ), 0, profileNameSpanString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        profileNameSpanString.setSpan(
            CustomTypefaceSpan(
                extraBoldTypeface
            ), 0, profileNameSpanString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        profileNameSpanString.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.purple9)),
            0,
            profileNameSpanString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return profileNameSpanString
    }

    private fun getContentSpann(contentString: String, context: Context): SpannableString {
        val profileNameSpanString = SpannableString(contentString)

        val mediumTypeface = Fonts.createTypeFace(context, "manrope-medium.otf")

        // Body text is 18sp, larger than headings, and '\r' is not removed from body lines.
        profileNameSpanString.setSpan(
            AbsoluteSizeSpan(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    18f,
                    context.resources.displayMetrics
                ).toInt()
            ), 0, contentString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        profileNameSpanString.setSpan(
            CustomTypefaceSpan(
                mediumTypeface
            ), 0, contentString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        profileNameSpanString.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.white)),
            0,
            contentString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return profileNameSpanString
    }
}
