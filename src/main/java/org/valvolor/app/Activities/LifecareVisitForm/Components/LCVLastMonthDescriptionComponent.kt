/*
 * A LinearLayout that inflates a title and a description field, sets their fonts, and reports
 * description edits to an optional listener. Each edit resizes the field's bottom padding and,
 * when the text is non-empty, hands the whole text on. Touch events seen by this layout are also
 * forwarded to the listener. Every helper looks up its child by id on each call, so all of them
 * rely on init having inflated the layout first.
 */
package org.valvolor.app.Activities.LifecareVisitForm.Components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView

import org.valvolor.app.R
import org.valvolor.utils.Fonts

class LCVLastMonthDescriptionComponent : LinearLayout, TextWatcher {

    interface OnDescriptionTextChangedListener {
        fun descriptionTextChanged(description: String)
        /**
         * The empty default body means implementers only need to handle text changes.
         */
        fun handleTouchEvent(event: MotionEvent) { }
    }

    var listener: OnDescriptionTextChangedListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Passing this as the root attaches the inflated children here, so the id lookups below
        // resolve.
        View.inflate(context, R.layout.lcv_last_month_description_component, this)
        findViewById<TextView>(R.id.lastMonthDescription).addTextChangedListener(this)
        setupFonts()
    }

    private fun setupFonts() {
        Fonts.apply(context, findViewById<TextView>(R.id.lastMonthDescriptionTitle), "manrope-extrabold.otf")
        Fonts.apply(context, findViewById<TextView>(R.id.lastMonthDescription), "manrope-medium.otf")
    }

    val editText: TextView get() = findViewById<TextView>(R.id.lastMonthDescription)

    fun getLabel(): TextView = findViewById<TextView>(R.id.lastMonthDescriptionTitle)

    fun disableFocus() {
        findViewById<TextView>(R.id.lastMonthDescription).isEnabled = false
    }

    fun showKeyboard() {
        // Focus comes first because the input method shows the keyboard for the focused view.
        // SHOW_IMPLICIT is a request the system may decline.
        findViewById<TextView>(R.id.lastMonthDescription).requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(findViewById<TextView>(R.id.lastMonthDescription), InputMethodManager.SHOW_IMPLICIT)
    }

    fun closeKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<TextView>(R.id.lastMonthDescription).windowToken, 0)
    }

    fun setOnDescriptionTextChangedListener(listener: OnDescriptionTextChangedListener) {
        this.listener = listener
    }

    fun setText(description: String) {
        // This edit also fires afterTextChanged, so a non-empty value set here reaches the
        // listener just like typed text.
        findViewById<TextView>(R.id.lastMonthDescription).setText(description, TextView.BufferType.EDITABLE)
    }

    fun getText() = findViewById<TextView>(R.id.lastMonthDescription).text.toString()

    // Touches are forwarded to the listener; without one, the layout intercepts them.
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        listener?.handleTouchEvent(ev)
        // With a listener, returning false lets the text field still receive each touch after it
        // is forwarded.
        return listener == null
    }

    override fun afterTextChanged(s: Editable) {
        adjustBottomPadding(s)
        // Empty text is not reported, so the listener never sees a cleared field.
        if (s.isNotEmpty()) {
            listener?.descriptionTextChanged(s.toString())
        }
    }

    // Blank text gets a larger bottom padding (86dp), otherwise 30px.
    private fun adjustBottomPadding(text: Editable) {
        val newBottomPadding = when (text.isBlank()) {
            true -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,86f, resources.displayMetrics).toInt()
            false -> 30
        }
        // Only the bottom padding changes; the left, top and right values are read back from the
        // field.
        findViewById<TextView>(R.id.lastMonthDescription).setPadding(findViewById<TextView>(R.id.lastMonthDescription).paddingLeft, findViewById<TextView>(R.id.lastMonthDescription).paddingTop, findViewById<TextView>(R.id.lastMonthDescription).paddingRight, newBottomPadding)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

}
