/*
 * Renders one indicator as one of three overlapping icon views plus an optional value label.
 * bindData sets the icon text on all three views, then shows only the one that matches the state.
 * Clicks on any of the icons report the holder's current adapter position to the shared listener.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_lcv_sdoh_indicator.view.*

/**
 * ViewHolder for a single SDOH question indicator
 *
 */

class SDOHQuestionIndicatorViewHolder(itemView: View, override val containerView: View, private var listener: IconSelectedListener)
    : RecyclerView.ViewHolder(itemView), LayoutContainer  {

    fun bindData(indicator: SDOHQuestionIndicator){

        // Listeners are set again on each bind, replacing earlier ones. adapterPosition is read
        // when the click happens, not at bind time, so it follows item moves. It can be
        // RecyclerView.NO_POSITION while the item is being removed.
        containerView.defaultIcon.setOnClickListener {
            listener.onIconSelected(adapterPosition)
        }
        containerView.activeIcon.setOnClickListener {
            listener.onIconSelected(adapterPosition)
        }
        containerView.completedIcon.setOnClickListener {
            listener.onIconSelected(adapterPosition)
        }
        containerView.defaultIcon.text = indicator.icon
        containerView.activeIcon.text = indicator.icon

        Log.d("SDOH", "icon - ${indicator.icon}, indicator - ${indicator.value}")

        containerView.completedIcon.text = indicator.icon

        // Width gives the last measured size, which is 0 before the view's first layout pass.
        Log.d("SDOH_INDICATOR","this.defaultIcon.width => ${containerView.defaultIcon.width}\t\t")
        Log.d("SDOH_INDICATOR","this.defaultIcon.width => ${containerView.activeIcon.width}\t\t")
        Log.d("SDOH_INDICATOR","this.defaultIcon.width => ${containerView.completedIcon.width}\t\t")

        // Show only the icon variant that matches the indicator state
        when(indicator.state){
            SDOHQuestionIndicator.ACTIVE ->{
                containerView.defaultIcon.visibility = View.GONE
                containerView.defaultIcon.text = indicator.icon
                containerView.activeIcon.visibility = View.VISIBLE
                containerView.completedIcon.visibility = View.GONE
                containerView.indicatorValue.visibility = View.GONE

                // The text and color are set even though the label stays hidden in this state.
                containerView.indicatorValue.text = indicator.value.toString()
                containerView.indicatorValue.setTextColor(indicator.color)
            }
            SDOHQuestionIndicator.COMPLETE ->{
                containerView.defaultIcon.visibility = View.GONE
                containerView.defaultIcon.text = indicator.icon
                containerView.activeIcon.visibility = View.GONE
                containerView.completedIcon.visibility = View.VISIBLE
                // COMPLETE is the only state that shows the value. It is printed with toString
                // whatever hasValue says, so an unset value appears as -1.
                containerView.indicatorValue.visibility = View.VISIBLE

                containerView.indicatorValue.text = indicator.value.toString()
                containerView.indicatorValue.setTextColor(indicator.color)
            }
            SDOHQuestionIndicator.DEFAULT ->{
                // The value label's text and color are left as they were, which is harmless only
                // because the label is hidden.
                containerView.defaultIcon.visibility = View.VISIBLE
                containerView.activeIcon.visibility = View.GONE
                containerView.completedIcon.visibility = View.GONE
                containerView.indicatorValue.visibility = View.GONE
            }
        }
    }

    interface  IconSelectedListener{
        /**
         * Receives the adapter position of the clicked item, for the caller to map back to its
         * indicator list.
         */
        fun onIconSelected(position:Int)
    }
}
