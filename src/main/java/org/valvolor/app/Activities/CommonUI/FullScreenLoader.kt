package org.valvolor.app.Activities.CommonUI

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Full-screen overlay with a spinner and a loading message. Screens show and hide it through its
 * visibility; while shown it absorbs every touch so the content below cannot be used.
 */
class FullScreenLoader : FrameLayout {
    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    private lateinit var loadingText: TextView

    private fun init(ctx: Context) {
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        isClickable = true

        loadingText = TextView(ctx).apply {
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            text = DEFAULT_LOADING_TEXT
        }
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(ctx).apply { isIndeterminate = true })
            addView(loadingText)
        }
        addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setLoadingText(text: String) {
        loadingText.text = text
    }

    // Touches stop here so nothing under the loader receives them; a click listener set by the
    // owner still fires.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return true
    }

    companion object {
        const val DEFAULT_LOADING_TEXT = "Loading"
    }
}
