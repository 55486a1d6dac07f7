/*
 * A FrameLayout that inflates a fixed notification layout into itself and registers itself as its
 * own touch listener. It also exposes three setters that look up the title text, the message text
 * and the close button by id inside that layout.
 */
package org.valvolor.app.Activities.CommonUI.FullScreenMessage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class FullScreenMessageView : FrameLayout, View.OnTouchListener {
    /**
     * All three constructors route through init, so every creation path inflates the same layout.
     */
    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    private fun init(ctx: Context) {
        // Passing this as root attaches the inflated views as children of this frame, which is why
        // the setters can find them by id.
        FrameLayout.inflate(ctx, R.layout.full_screen_notification_loader, this)
        setOnTouchListener(this)
    }

    fun setTitle(title: String) {
        findViewById<TextViewWithTypeface>(R.id.notificationTitle).text = title
    }

    fun setMessage(message: String) {
        this.findViewById<TextViewWithTypeface>(R.id.notificationMessage).text = message
    }

    fun setCloseListener(listener: OnClickListener) {
        findViewById<TextViewWithTypeface>(R.id.notificationCloseBtn).setOnClickListener(listener)
    }

    // Consumes every touch so nothing below the message receives it
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }

}
