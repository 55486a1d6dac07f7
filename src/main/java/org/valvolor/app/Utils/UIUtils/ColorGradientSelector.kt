/*
 * Renders a five-colour left-to-right gradient into a bitmap and picks a colour from it for each
 * option in a row of options. The constructor builds the bitmap and wraps it in an ImageView.
 * getLabelColor then splits the width into equal segments and reads one pixel for the chosen
 * option.
 */
package org.valvolor.app.Utils.UIUtils

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import org.valvolor.app.R

class ColorGradientSelector(val context: Context, private val totalWidth: Int) {

    private lateinit var palette: ImageView
    private lateinit var gradientBitmapDrawable: BitmapDrawable

    init {
        setupFontGradient()
    }

    private fun setupFontGradient() {
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            context.resources.displayMetrics
        )
            .toInt()

        val colors = arrayOf(
            ContextCompat.getColor(context, R.color.sdoh_gradient_0),
            ContextCompat.getColor(context, R.color.sdoh_gradient_1),
            ContextCompat.getColor(context, R.color.sdoh_gradient_2),
            ContextCompat.getColor(context, R.color.sdoh_gradient_3),
            ContextCompat.getColor(context, R.color.sdoh_gradient_4),
        )

        val gradient = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            colors.toIntArray()
        )
        // The fixed size becomes the drawable's intrinsic size, so toBitmap renders a bitmap
        // totalWidth pixels wide and 30dp tall.
        gradient.setSize(totalWidth, height)

        gradientBitmapDrawable = BitmapDrawable(context.resources, gradient.toBitmap())
        palette = ImageView(context)
        palette.setImageDrawable(gradientBitmapDrawable)
    }

    fun getLabelColor(optionIndex: Int, totalOptions: Int): Int {
        val inverse = Matrix()
        palette.imageMatrix.invert(inverse)
        val horizontalMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            context.resources.displayMetrics
        ).toInt()
        val gradientHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30f,
            context.resources.displayMetrics
        )
            .toInt()
        // Example: a totalWidth of 1000 with 4 options gives segments 250 wide.
        val segementWidth = (totalWidth.toFloat()) / totalOptions

        // Each option gets a point on the top edge. Index 0 is pinned to x 0 and the last index to
        // the bitmap's last column. Every other index sits at its segment start, so index 2 of 4
        // maps to 500. With one option, the first branch wins and gives 0.
        val targetList = MutableList(totalOptions) {
            if (it == 0) {
                arrayOf(it.toFloat(), 0f)
            } else if (it == totalOptions - 1) {
                arrayOf((palette.drawable as BitmapDrawable).bitmap.width.toFloat() - 1, 0f)
            } else {
                arrayOf(it * segementWidth, 0f)
            }
        }

        val target = targetList[optionIndex]
        inverse.mapPoints(target.toFloatArray())

        // Scales x from totalWidth units to bitmap pixels. Since y is 0, the top row is sampled.
        val x = ((target[0] / totalWidth) * (palette.drawable as BitmapDrawable).bitmap.width).toInt()
        val y = ((target[1] / gradientHeight) * (palette.drawable as BitmapDrawable).bitmap.height).toInt()

        // If the pixel read fails, for example when a coordinate falls outside the bitmap, the
        // method returns 0 instead of throwing.
        return try {
            (palette.drawable as BitmapDrawable).bitmap.getPixel(x, y)
        } catch (e: Exception){
            0
        }
    }


}
