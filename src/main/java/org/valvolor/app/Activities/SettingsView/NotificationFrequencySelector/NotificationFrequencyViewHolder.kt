/*
 * Holds one frequency row. It shows the item's label, picks a filled or empty circle icon from the
 * selected flag, and forwards taps on the whole row to the adapter as a position.
 */
package org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

class NotificationFrequencyViewHolder(itemView: View,
                                               private val clickListener: NotificationFrequencyClickListener) : RecyclerView.ViewHolder(itemView) {
    private val frequencyLabel: TextView = itemView.findViewById(R.id.notification_frequency_label)
    private val selectedIcon: ImageView = itemView.findViewById(R.id.notification_frequency_selected_icon)
    private val entireView: View = itemView.findViewById(R.id.notification_frequency_view_holder)
    fun bind(frequency: FrequencyItem) {

        // Selected rows get concentric circles; all others get the bordered white circle.
        val icon = if (frequency.selected) R.drawable.purple2_concentric_circles else R.drawable.white_circle_light_purple_border
        frequencyLabel.text = frequency.getDisplayText()
        selectedIcon.setImageResource(icon)
        // Each bind sets a new listener, replacing the one from the row's previous item.
        entireView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Read at click time, so a moved row reports its current index. NO_POSITION means
                // the holder is no longer tied to an item, and the tap is dropped.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return
                clickListener.onItemClicked(position)
            }
        })
    }

    interface NotificationFrequencyClickListener {
        fun onItemClicked(position: Int)
    }

}
