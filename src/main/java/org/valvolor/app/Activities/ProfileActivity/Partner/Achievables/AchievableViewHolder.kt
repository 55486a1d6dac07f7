/*
 * Abstract holder for achievable rows; the adapter calls bindData with the item at the row's
 * position, and implementations may throw ParseException.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner.Achievables

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException

import org.valvolor.api.Models.Achievable

abstract class AchievableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @Throws(ParseException::class)
    abstract fun bindData(achievable: Achievable)
}
