package org.valvolor.app.Activities.CommonUI

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Span that applies the given font while keeping the style of the current typeface.
 */
class CustomTypefaceSpan(val font: Typeface?): MetricAffectingSpan() {
    override fun updateMeasureState(textPaint: TextPaint) {
        update(textPaint)
    }

    override fun updateDrawState(textPaint: TextPaint?) {
        update(textPaint)
    }

    private fun update(tp: TextPaint?) {
        val oldTf = tp!!.typeface
        // A paint with no typeface counts as style 0 (normal), so bold or italic carries over only
        // when the paint already has it.
        val oldStyle = oldTf?.style ?: 0

        val newTf = Typeface.create(font, oldStyle)
        tp.typeface = newTf
    }

}
