/*
 * Binds frequency items to RecyclerView rows and tracks the tapped one. A view holder reports a
 * tap as a position. The adapter turns it into an option and passes it to its listener. It then
 * rewrites every item's flag so only matching items stay selected, and redraws all rows.
 */
package org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.app.R

class NotificationFrequencyAdapter(private var options: List<FrequencyItem>,
                                                private val listener: NotificationAdapterListener) : RecyclerView.Adapter<NotificationFrequencyViewHolder>(), NotificationFrequencyViewHolder.NotificationFrequencyClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationFrequencyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_settings_notification_frequency, parent, false)
        return NotificationFrequencyViewHolder(view, this)
    }


    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: NotificationFrequencyViewHolder, position: Int) =
            holder.bind(options[position])

    override fun onItemClicked(position: Int) {
        val frequency: FrequencyOption = options[position].frequency

        listener.itemWasSelected(frequency)
        highlightOption(frequency)
    }

    fun highlightOption(selected: FrequencyOption) {
        for (item in this.options) {
            // Mutates the items in place, so any list sharing these objects, such as the
            // fragment's, sees the same flags.
            item.selected = selected == item.frequency
        }
        // Refreshes every row, because both the old and the new selection change icon.
        notifyDataSetChanged()
    }

    interface NotificationAdapterListener {
        fun itemWasSelected(option: FrequencyOption)
    }
}
