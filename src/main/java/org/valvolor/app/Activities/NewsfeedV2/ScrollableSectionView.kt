/*
 * A LinearLayout that inflates a section made of a header and a horizontally scrolling
 * DynamicHeightRecyclerView, and exposes both views. All three constructors call init, so both
 * views are set before any caller can reach them.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class ScrollableSectionView :
        LinearLayout {
    
    constructor(context: Context) : super(context) {
        init(null)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }
    
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init(attrs)
    }
    
    /**
     * Both are lateinit and assigned in init, so reading them before init runs throws.
     */
    lateinit var header: TextView
    lateinit var recyclerView: DynamicHeightRecyclerView

    
    fun init(attrsSet: AttributeSet?) {
        // Passing this as the root attaches the inflated views as children, which is what lets the
        // findViewById calls below find them.
        inflate(context, R.layout.view_holder_newsfeed_v2_primary_recycler_view_item, this)
        // Looked up as TextViewWithTypeface but stored as a plain TextView.
        header = findViewById<TextViewWithTypeface>(R.id.newsfeed_v2_content_subheader)
        recyclerView = findViewById(R.id.newsfeed_v2_secondary_recyclerview)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
    }
}
