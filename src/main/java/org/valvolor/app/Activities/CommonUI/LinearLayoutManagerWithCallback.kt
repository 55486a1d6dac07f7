/*
 * A LinearLayoutManager that calls the given listener each time RecyclerView finishes a layout
 * pass, after the base class has completed its own handling of that pass.
 */
package org.valvolor.app.Activities.CommonUI

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LinearLayoutManagerWithCallback(context: Context, listener: LayoutCompletedListener): LinearLayoutManager(context) {

    val listener = listener;

    interface LayoutCompletedListener {
        fun onListLayoutCompleted();
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)

        listener.onListLayoutCompleted();
    }
}
