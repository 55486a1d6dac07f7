/*
 * Adapts a list of Achievables to RecyclerView rows. Each row inflates view_holder_need_update and
 * hands the same view to NeedViewHolder as both itemView and containerView. Binding goes by
 * position, and every holder shares the one listener.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.Needs

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.api.Models.Achievable
import org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments.UpdateFragment
import org.valvolor.app.R

class NeedsListAdapter(var needList: ArrayList<out Achievable>,
                       val listener: UpdateFragment.UpdateFragmentListener) : RecyclerView.Adapter<NeedViewHolder>() {

    override fun getItemCount(): Int {
        return needList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NeedViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_holder_need_update, parent, false)
        return NeedViewHolder(view, view, listener)
    }

    override fun onBindViewHolder(holder: NeedViewHolder, position: Int) {
        // NeedViewHolder.bindData casts each item to Need, so the list must hold only Need
        // objects.
        holder.bindData(needList[position])
    }
}
