package org.valvolor.app.Activities.CommonUI

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * The vertical scroll container of the question forms (SDOH survey, intake SDOH step, LCV form).
 * Callers drive it through the NestedScrollView API: smoothScrollTo, scroll listeners and
 * nested-scrolling control.
 */
class StickyScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr)
