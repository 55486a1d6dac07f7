/*
 * Draws one city row and reports taps on it. bindData sets the name and shows or hides the
 * checkmark according to the city's isSelected flag. It also swaps the container background the
 * same way, then attaches a click handler that passes the row position to the listener.
 */
package org.valvolor.app.Activities.OnboardingView.CitySelection.CityList

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.City
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class CityListViewHolder(
        override val containerView: View,
        val listener: CityListViewHolderListener
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

     /**
      * Both branches set visibility and background, because a recycled holder may still show the
      * previous city's state.
      */
     fun bindData (city: City) {

        containerView.findViewById<TextViewWithTypeface>(R.id.cityNameTxt).setText(city.name)
        //select current city (by changing the color/border/background)
        if(city.isSelected){
            containerView.findViewById<IconTextView>(R.id.checkmarkIcon).visibility = View.VISIBLE
            containerView.findViewById<ConstraintLayout>(R.id.cityContainer).background = ContextCompat.getDrawable(containerView.context,R.drawable.lcv_tp_option_on)
        }
        else{
            containerView.findViewById<IconTextView>(R.id.checkmarkIcon).visibility = View.GONE
            containerView.findViewById<ConstraintLayout>(R.id.cityContainer).background = ContextCompat.getDrawable(containerView.context,R.drawable.lcv_tp_option_off)
        }

         // adapterPosition is read when the click happens, so it reflects moves since binding. It
         // can be NO_POSITION (-1) while the row is being removed.
         containerView.findViewById<ConstraintLayout>(R.id.cityContainer).setOnClickListener { listener.cityselected(adapterPosition) }
    }

    /**
     * The callback receives only the tapped row's position, not the City, so the receiver looks
     * the city up itself.
     */
    interface CityListViewHolderListener {
        fun cityselected(position: Int)
    }
}
