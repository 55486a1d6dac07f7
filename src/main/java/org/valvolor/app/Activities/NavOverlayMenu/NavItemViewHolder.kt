/*
 * Holds one nav row's label and icon views, and the whole row is its own click listener, reporting
 * a position through the callback it was built with. bindData puts the item's resource string into
 * the icon text view and applies one font to the label and an icon font to the icon.
 */
package org.valvolor.app.Activities.NavOverlayMenu

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class NavItemViewHolder(itemView: View, val clickCallback: (position: Int) -> Unit) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    var itemLabel: TextView = itemView.findViewById(R.id.nav_item_label);
    var itemIcon: TextView = itemView.findViewById(R.id.nav_item_icon);

    init {
        itemView.setOnClickListener(this);
    }

    override fun onClick(view: View) {
        // Reads the holder's position at click time, so it stays correct after items move, with no
        // position stored at bind time.
        clickCallback(adapterPosition);
    }

    fun bindData(navItem: NavItem) {
        itemLabel.text = navItem.label;
        itemIcon.text = navItem.resource;
        Fonts.apply(itemView.context, itemLabel, "manrope-semibold.otf");
        Fonts.apply(itemView.context, itemIcon, "font-awesome-5-pro-regular.otf");
    }

}
