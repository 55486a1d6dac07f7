/*
 * An EditText that watches its own text. After every edit it resets its bottom padding according
 * to whether the text is blank. When the text is non-empty, it passes the whole text to an
 * optional listener of the description component's listener type.
 */
package org.valvolor.app.Activities.LifecareVisitForm.Components

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText

import org.valvolor.utils.Fonts

class ExpandingEditText : EditText, TextWatcher {

    /**
     * When this is null, edits still resize the padding but are not reported.
     */
    var listener: LCVLastMonthDescriptionComponent.OnDescriptionTextChangedListener? = null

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
        Fonts.apply(context, this, "manrope-medium.otf")
        // Registering itself means afterTextChanged runs for both typed and programmatic changes.
        addTextChangedListener(this)
    }

    override fun afterTextChanged(s: Editable) {
        adjustBottomPadding(s)
        // Clearing the field reports nothing, so the listener never receives an empty string.
        if (s.isNotEmpty()) {
            listener?.descriptionTextChanged(s.toString())
        }
    }

    // Blank text gets a larger bottom padding (86dp), otherwise 30px.
    private fun adjustBottomPadding(text: Editable) {
        // Whitespace-only text counts as blank, and toInt truncates; at density 2.0, 86dp becomes
        // 172px.
        val newBottomPadding = when (text.isBlank()) {
            true -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,86f, resources.displayMetrics).toInt()
            false -> 30
        }
        setPadding(paddingLeft, paddingTop, paddingRight, newBottomPadding)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    public interface OnDescriptionTextChangedListener {
        fun descriptionTextChanged(description: String)
    }

}
