/*
 * Renders one need row. bindData shows the description, wires the remove button to report the
 * holder's position, and then picks one of two layouts. A new need hides the last-month status
 * icon and label and anchors the remove button's bottom to the description. Any other need shows
 * them, either with "check" in green and "Marked as met" or with "times" in red and "Not met", and
 * anchors the button to the status label instead. Both paths set the same views, so a recycled
 * holder shows only the current need's state.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.NeedsList

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class NeedsListViewHolder(itemView: View,
                          override var containerView: View,
                          protected val listener : NeedsListViewHolderListener) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    /**
     * Stored on each bind. The remove click uses only adapterPosition and does not read this
     * field.
     */
    var need : Need? = null

    fun bindData(need : Need){

        this.need = need

        setFonts()
        containerView!!.findViewById<TextView>(R.id.needDescription).text = need.lcvFormDescriptionText

        // The position is read at click time, so it reflects moves after binding. The listener
        // gets no Need object and must look it up by position.
        containerView!!.findViewById<ImageView>(R.id.removeGoalBtn).setOnClickListener {
            listener.onNeedRemoveClick(adapterPosition)
        }

        // isNewNeed selects which layout to show. isCompleted only matters for needs that are not
        // new.
        if(need.isNewNeed) {
            displayCurrentNeed()
        } else {
            displayLastMothNeed(need)
        }

    }

    private fun setFonts(){
        Fonts.apply(itemView.context, containerView!!.findViewById<TextView>(R.id.needDescription), "manrope-extrabold.otf")
    }

    private fun displayLastMothNeed(need: Need) {
        changeBottomConstraintOfCancelBtnTo(org.valvolor.merchant.R.id.lastMonthNeedStatusLabel)
        containerView!!.findViewById<IconTextView>(R.id.lastMonthNeedStatus).visibility = View.VISIBLE
        containerView!!.findViewById<TextViewWithTypeface>(R.id.lastMonthNeedStatusLabel).visibility = View.VISIBLE
        if(need.isCompleted){
            containerView!!.findViewById<IconTextView>(R.id.lastMonthNeedStatus).apply {
                this.text = "check"
                this.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
            }
            containerView!!.findViewById<TextViewWithTypeface>(R.id.lastMonthNeedStatusLabel).apply {
                this.text = "Marked as met"
            }
        } else {
            containerView!!.findViewById<IconTextView>(R.id.lastMonthNeedStatus).apply {
                this.text = "times"
                this.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
            }
            containerView!!.findViewById<TextViewWithTypeface>(R.id.lastMonthNeedStatusLabel).apply {
                this.text = "Not met"
            }
        }
    }

    private fun displayCurrentNeed() {
        changeBottomConstraintOfCancelBtnTo(org.valvolor.merchant.R.id.needDescription)
        containerView!!.findViewById<IconTextView>(R.id.lastMonthNeedStatus).visibility = View.GONE
        containerView!!.findViewById<TextViewWithTypeface>(R.id.lastMonthNeedStatusLabel).visibility = View.GONE
    }

    /**
     * Reconnects only the remove button's bottom edge to the bottom of the given view. Cloning the
     * container first keeps every other constraint as laid out.
     */
    private fun changeBottomConstraintOfCancelBtnTo(bottomIDConstraint: Int) {
        val set = ConstraintSet()
        set.clone(containerView!!.findViewById<ConstraintLayout>(R.id.needViewHolderContainer))
        set.connect(org.valvolor.merchant.R.id.removeGoalBtn, ConstraintSet.BOTTOM, bottomIDConstraint, ConstraintSet.BOTTOM)
        set.applyTo(containerView!!.findViewById<ConstraintLayout>(R.id.needViewHolderContainer))
    }

    interface NeedsListViewHolderListener {
        fun onNeedRemoveClick(position: Int)
    }

}
