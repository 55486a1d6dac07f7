/*
 * Extends the library speed dial so that every open or close call, with or without animation, also
 * reports the new state to an optional listener. Each override calls the base class first and only
 * then reports, sending true for open and false for close.
 */
package org.valvolor.app.Activities.DocumentsActivity.Components

import android.content.Context
import android.util.AttributeSet

import com.leinardi.android.speeddial.SpeedDialView

class DocsSpeedDialView : SpeedDialView {
    interface OnOpenStatusChangedListener {
        fun onOpenStatusChanged(open: Boolean)
    }

    /**
     * Null means nobody is told. None of the constructors accept it, so it has to be assigned
     * after the view is built.
     */
    public var openStatusChangedListener: OnOpenStatusChangedListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun close() {
        super.close()
        // This fires on every call, whatever state the dial was in before. It comes after
        // super.close(), so the listener sees the view after the base class has acted.
        openStatusChangedListener?.onOpenStatusChanged(false)
    }

    override fun close(animate: Boolean) {
        super.close(animate)
        openStatusChangedListener?.onOpenStatusChanged(false)
    }

    override fun open() {
        super.open()
        openStatusChangedListener?.onOpenStatusChanged(true)
    }

    override fun open(animate: Boolean) {
        super.open(animate)
        openStatusChangedListener?.onOpenStatusChanged(true)
    }
}
