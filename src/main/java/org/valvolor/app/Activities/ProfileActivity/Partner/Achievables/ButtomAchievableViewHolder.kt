/*
 * Row holder for an add button. bindData casts the item to ButtonAchievable, so any other
 * Achievable throws ClassCastException. It then sets the label and attaches a click handler that
 * passes the stored button and the current adapter position to the listener.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.Achievable
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class ButtomAchievableViewHolder(itemView: View, override val containerView: View?, val listener: AchievableViewHolderListener
) : AchievableViewHolder(itemView), LayoutContainer {

    var buttonAchievable: ButtonAchievable? = null

    override fun bindData(achievable: Achievable) {
        buttonAchievable = achievable as ButtonAchievable
        // The adapter passes the same view as both itemView and containerView, so the non-null
        // assertion holds for holders it creates.
        containerView!!.findViewById<TextViewWithTypeface>(R.id.achievableBtnLabel).text = buttonAchievable!!.buttonLabel
        containerView!!.findViewById<ConstraintLayout>(R.id.newAchievableContainer).setOnClickListener{
            listener.onAchievableItemClick(buttonAchievable!!, adapterPosition)
        }
    }





}
