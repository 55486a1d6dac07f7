/*
 * Shows a list of needs in a RecyclerView: each holder is inflated from the need-list layout, and
 * each bind passes the need at that position to NeedsListViewHolder.bindData. Removal clicks from
 * every row go to the one shared listener, which receives only the position.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.NeedsList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Need
import org.valvolor.app.R

class NeedsListAdapter(var needsList : ArrayList<Need>, val listener : NeedsListViewHolder.NeedsListViewHolderListener) : RecyclerView.Adapter<NeedsListViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeedsListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_need_list, parent, false)
        return NeedsListViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return needsList.size
    }

    override fun onBindViewHolder(holder: NeedsListViewHolder, position: Int) {
        val need = needsList[position]
        holder.bindData(need)
    }

}
