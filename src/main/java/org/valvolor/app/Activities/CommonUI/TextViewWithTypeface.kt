/*
 * A TextView that sets its typeface once, at construction. The font name comes from a styled
 * attribute if one is given, otherwise DEFAULT_FONT, and is loaded through Fonts.createTypeFace.
 * setFontFace swaps the typeface later by name.
 */
package org.valvolor.app.Activities.CommonUI

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class TextViewWithTypeface : AppCompatTextView {

    companion object {
        val DEFAULT_FONT = "manrope-regular.otf"
    }

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    // Uses the font named in the view's attributes, or the default font if none is given
    fun init(attrs: AttributeSet?) {
        val face: String =
            if(attrs != null) {
                val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewWithTypeface)
                // Reads the first entry of the styleable array; a null or blank value falls back
                // to the default.
                val tmp = a.getString(0)
                // The TypedArray is recycled right after the read, since the value is already
                // copied into tmp.
                a.recycle()
                if (tmp != null && !tmp.isBlank()) tmp else DEFAULT_FONT
            } else {
                DEFAULT_FONT
            }
        setTypeface(Fonts.createTypeFace(context, face))
    }

    /**
     * Calling it with no argument restores the default font.
     */
    fun setFontFace(font: String = DEFAULT_FONT) {
        setTypeface(Fonts.createTypeFace(context, font))
    }

}
