/*
 * Shows the view model's templates in a two-column grid and passes taps on a template back to the
 * view model as an index. Each new value of the observed template list builds a new adapter. That
 * adapter gets a fresh grid layout manager, the list and this fragment as its click listener, and
 * is then told to redraw.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionTemplates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.Template
import org.valvolor.app.Activities.RedemptionViews.RedemptionFragment
import org.valvolor.app.R

/**
 * A fragment showing the redemption templates as a grid.
 */
class RedemptionTemplateFragment : RedemptionFragment(),
    RedemptionTemplateViewHolder.TemplateClickedListener {

    /**
     * Null until the first template list arrives, then replaced on every later one.
     */
    private var redemptionTemplatesAdapter: RedemptionTemplatesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_redemption_templates_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tied to the view lifecycle, so updates arrive only while the view exists, which the
        // non-null view lookups below rely on.
        viewModel.templates.observe(viewLifecycleOwner, Observer {
            displayTemplateLists(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.templates.removeObservers(this)
    }

    private fun displayTemplateLists(templates: List<Template>) {
        redemptionTemplatesAdapter = RedemptionTemplatesAdapter()
        val gridLayoutManager = GridLayoutManager(context, TEMPLATES_COLUMNS_NUMBER)
        (view!!.findViewById<RecyclerView>(R.id.redemptionTemplateList)).layoutManager = gridLayoutManager
        (view!!.findViewById<RecyclerView>(R.id.redemptionTemplateList)).adapter = redemptionTemplatesAdapter

        // The list is set before notifyDataSetChanged so the redraw reads the new items.
        redemptionTemplatesAdapter!!.templates = templates
        redemptionTemplatesAdapter!!.setListener(this)
        redemptionTemplatesAdapter!!.notifyDataSetChanged()
    }

    /**
     * The tapped index goes to the view model unchanged.
     */
    override fun templateClicked(templateIndex: Int) {
        viewModel.selectTemplate(templateIndex)
    }

    companion object {
        /**
         * Column count of the grid; for example, five templates fill rows of 2, 2 and 1.
         */
        private const val TEMPLATES_COLUMNS_NUMBER = 2
        private const val TEMPLATE_LIST = "TEMPLATE_LIST"

        fun buildInstance() = RedemptionTemplateFragment()
    }

}
