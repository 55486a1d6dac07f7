/*
 * A centred text view that draws icon glyphs from one weight of an icon font. Each constructor
 * calls init, which reads a weight index from the IconTextView attributes (light when none is
 * given) and loads the matching font file through Fonts.createTypeFace. setFontWeight swaps the
 * font later with the same lookup. startSpinning and stopSpinning start and clear a clockwise
 * rotation animation.
 */
package org.valvolor.app.Activities.CommonUI

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatTextView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class IconTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        init(null);
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        init(attrs);
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(attrs);
    }

    fun init(attrsSet: AttributeSet?) {
        gravity = Gravity.CENTER
        // get font weight
        val fontWeight = if(attrsSet != null) {
            val typedArray = context.obtainStyledAttributes(attrsSet, R.styleable.IconTextView);
            // font weight attribute index
            val weight = typedArray.getInt(1, IconTextView.LIGHT_FONT);
            // The TypedArray is recycled once the value is read, before the weight is returned.
            typedArray.recycle();
            weight;
        } else {
            IconTextView.LIGHT_FONT;
        };
        // set icon type
        typeface = Fonts.createTypeFace(context, IconTextView.FONT_WEIGHTS[fontWeight]);
    }

    /**
     * Takes one of the companion constants; any value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    fun setFontWeight(fontWeight: Int) {
        typeface = Fonts.createTypeFace(context, IconTextView.FONT_WEIGHTS[fontWeight]);
    }

    fun startSpinning() {
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.spin_clockwise);
        startAnimation(rotateAnimation)
    }

    fun stopSpinning() {
        clearAnimation()
    }

    companion object {
        const val BOLD_FONT = 0;
        const val REGULAR_FONT = 1;
        const val LIGHT_FONT = 2;
        const val SOLID_FONT = 3;
        /**
         * The position of each file equals the value of its constant, so BOLD_FONT (0) and
         * SOLID_FONT (3) both load the solid file.
         */
        private val FONT_WEIGHTS = arrayOf(
            "font-awesome-5-pro-solid.otf",
            "font-awesome-5-pro-regular.otf",
            "font-awesome-5-pro-light.otf",
            "font-awesome-5-pro-solid.otf"
        );
    }

}
