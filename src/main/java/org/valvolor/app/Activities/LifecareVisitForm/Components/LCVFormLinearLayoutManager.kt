/*
 * A LinearLayoutManager that calls its listener each time RecyclerView finishes a layout pass.
 */
package org.valvolor.app.Activities.LifecareVisitForm.Components

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LCVFormLinearLayoutManager(context: Context, val listener: LayoutCompletedListener) : LinearLayoutManager(context) {

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // This runs after super so the listener sees the children already laid out.
        listener.onLayoutCompleted()
    }

    interface LayoutCompletedListener {
        fun onLayoutCompleted()
    }
}
