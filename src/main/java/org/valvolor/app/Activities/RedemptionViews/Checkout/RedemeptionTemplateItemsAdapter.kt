/*
 * Feeds template items to a RecyclerView, choosing the row layout and holder by each item's
 * template type. getItemViewType reports the item's type, onCreateViewHolder maps the text type to
 * a text holder and the multiselect type to an options holder, and onBindViewHolder hands the item
 * at that position to its holder. Every holder shares the one listener.
 */
package org.valvolor.app.Activities.RedemptionViews.Checkout

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.TemplateItem
import org.valvolor.app.R

class RedemeptionTemplateItemsAdapter( private var templateItems:List<TemplateItem>,
                                       private var listener: TemplateItemViewHolder.TemplateItemViewHolderListener) : RecyclerView.Adapter<TemplateItemViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemplateItemViewHolder {
        var viewHolder:TemplateItemViewHolder? = null
        //if text else options type
        if (viewType == TemplateItem.TEXT_TYPE) {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_template_text_item, parent, false)
            viewHolder = TextItemViewHolder(v, listener)
        } else if (viewType == TemplateItem.MULTISELECT_TYPE) {
            val v: View = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_template_option_item, parent, false)
            viewHolder = OptionsItemViewHolder(v, listener)
        } else {
            // Any other type fails here, so a new template type needs its own branch.
            throw IllegalArgumentException("Not Recognized Template Item Type for viewType: "+viewType)
        }

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: TemplateItemViewHolder, position: Int) {
        // Options holders write the selected response straight into this model, so the list itself
        // keeps the answers.
        var model = templateItems.get(position)
        viewHolder.bindData(model)
    }

    override fun getItemCount(): Int {
        return templateItems.size
    }

    override fun getItemViewType(position: Int): Int {
        var model = templateItems.get(position)
        return model.getTemplateType()
    }

}
