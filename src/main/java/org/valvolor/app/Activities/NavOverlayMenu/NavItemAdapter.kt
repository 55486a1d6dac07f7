/*
 * Binds a fixed list of nav items to a RecyclerView, inflating one row per item. Each holder gets
 * a callback that turns a clicked position back into that item's destination string for the
 * caller's clickCallback. Items are looked up by index, so the list and the adapter positions have
 * to stay in step.
 */
package org.valvolor.app.Activities.NavOverlayMenu

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.app.R

class NavItemAdapter(val navItems: List<NavItem>, val clickCallback: (goTo: String) -> Unit) : RecyclerView.Adapter<NavItemViewHolder>() {

    /**
     * Overwritten with the parent's context every time a holder is created, and null until the
     * first one is.
     */
    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavItemViewHolder {
        context = parent.context;
        val inflater = LayoutInflater.from(parent.context);
        val navItemView = inflater.inflate(R.layout.item_nav_overlay, parent, false);
        return NavItemViewHolder(navItemView, ::viewHolderClickCallback);
    }

    override fun getItemCount(): Int {
        return navItems.size;
    }

    override fun onBindViewHolder(holder: NavItemViewHolder, position: Int) {
        val navItem: NavItem = navItems[position];
        holder.bindData(navItem);
    }

    /**
     * Passes only the item's destination to the caller, never the item or its position.
     */
    private fun viewHolderClickCallback(position: Int) {
        val navItem: NavItem = navItems[position]
        clickCallback(navItem.destination)
    }

}
