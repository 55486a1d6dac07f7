/*
 * A ConstraintLayout that inflates the announcement card layout into itself and keeps its title
 * and button views in fields. All three constructors call init, so both fields are set however the
 * view is created, in code or from XML layout inflation.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class CardCustomView : ConstraintLayout {
    lateinit var title : TextView
    lateinit var button: TextViewWithTypeface

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrsSet: AttributeSet?) : super(context, attrsSet) {
        init(attrsSet)
    }

    constructor(context: Context, attrsSet: AttributeSet?, defStyle: Int) : super(context, attrsSet, defStyle) {
        init(attrsSet)
    }

    fun init(attrsSet: AttributeSet?) {
        inflate(context, R.layout.view_holder_newsfeed_v2_announcement_card, this)
        // The view is looked up as TextViewWithTypeface but stored in the TextView-typed field.
        title = findViewById<TextViewWithTypeface>(R.id.announcementTitle)
        button = findViewById(R.id.announcementButton)
    }
}
