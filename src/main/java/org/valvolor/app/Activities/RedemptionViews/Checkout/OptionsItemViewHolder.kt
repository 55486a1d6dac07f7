/*
 * Shows one template item as a labelled spinner of its options and keeps the item's response in
 * step with the spinner. bindData stores the item, then renders its title, options and any stored
 * response. The holder listens to its own spinner, so a selection writes the option back to the
 * item, refreshes the label and reports it through the shared listener.
 */
package org.valvolor.app.Activities.RedemptionViews.Checkout

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

import org.valvolor.api.Models.TemplateItem
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class OptionsItemViewHolder (override val containerView: View,
                             listener: TemplateItemViewHolder.TemplateItemViewHolderListener) : TemplateItemViewHolder(containerView, listener), AdapterView.OnItemSelectedListener {

    override fun bindData(templateItem: TemplateItem) {
        // Stored first because the selection callbacks read this field, not the argument.
        this.templateItem = templateItem

        var ctx = itemView.context
        setupFont(ctx)
        renderTemplateItem(templateItem)
    }

    private lateinit var optionsAdapter: ArrayAdapter<String>

    private fun setupFont(ctx : Context){
        //apply fonts to views
        var views : Array<View> = arrayOf(containerView.findViewById<Spinner>(R.id.templateOptionItemSpinner))
        Fonts.apply(ctx, views, "manrope-semibold.otf")
    }

    override fun renderTemplateItem(templateItem: TemplateItem) {
        containerView.findViewById<TextViewWithTypeface>(R.id.templateOptionItemLabelTxt).text = templateItem.title

        // indexOf gives -1 when the response is not among the options, for example an empty one;
        // with options S, M, L and response M it gives 1.
        var selectedIndex =  templateItem.options.indexOf(templateItem.response)
        var options =  templateItem.options

        // Rebuilt on every bind because a recycled holder may now show a different item's options.
        optionsAdapter = ArrayAdapter(itemView.context, android.R.layout.simple_spinner_item, options)
        optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        containerView.findViewById<Spinner>(R.id.templateOptionItemSpinner).adapter = optionsAdapter
        containerView.findViewById<Spinner>(R.id.templateOptionItemSpinner).onItemSelectedListener = this

        if(selectedIndex >= 0){
            containerView.findViewById<Spinner>(R.id.templateOptionItemSpinner).setSelection(selectedIndex)
        }

    }


    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val selectedOption = parent.getItemAtPosition(position).toString()
        // The label is redrawn after the response changes so isValid judges the new choice.
        templateItem.response = selectedOption
        containerView.findViewById<TextViewWithTypeface>(R.id.templateOptionItemLabelTxt).text = displayValidationMessage(templateItem.title, templateItem.isValid)
        this.listener.addItemResponse(adapterPosition, templateItem.response)
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        this.templateItem.response = ""
    }

}
