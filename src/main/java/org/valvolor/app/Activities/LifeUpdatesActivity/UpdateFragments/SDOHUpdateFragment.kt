/*
 * Shows touchpoints that carry SDOH survey answers from the shared view model as a list, plus a
 * no-records message. Both observers render the list, but only once loading is finished. Whichever
 * of the two values arrives last causes the list to be drawn. The empty-state text is shown or
 * hidden only when the content-loaded flag changes.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Touchpoint
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHSurveyRecords.SDOHSurveyRecordAdapter
import org.valvolor.app.R

class SDOHUpdateFragment : UpdateFragment() {
    /**
     * Starts as an empty adapter at construction and is replaced by another empty one in
     * setupSDOHRecordsListLayout.
     */
    var sdohSurveyRecordAdapter: SDOHSurveyRecordAdapter? = SDOHSurveyRecordAdapter(ArrayList())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_sdoh_updates, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSDOHRecordsListLayout()
        viewModel.touchpointsWithSDOHAnswers.observe(viewLifecycleOwner, object : Observer<List<Touchpoint>> {
            override fun onChanged(records: List<Touchpoint>) {
                // Record updates that arrive before loading finishes are ignored, and
                // contentLoaded must already hold a value or the !! throws; if records arrive
                // while the flag is false, the contentLoaded observer draws them later when it
                // turns true.
                if (viewModel.contentLoaded.value!!) {
                    requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).adapter = SDOHSurveyRecordAdapter(records)
                    requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).adapter!!.notifyDataSetChanged()
                }
            }
        })
        viewModel.contentLoaded.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loaded: Boolean) {
                // A true flag with no records value yet leaves the empty adapter in place. Unlike
                // the goals and needs screens, the text is set both ways here: 0 records makes it
                // VISIBLE, and 3 records make it GONE.
                if (loaded && viewModel.touchpointsWithSDOHAnswers.value != null) {
                    requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).adapter = SDOHSurveyRecordAdapter(viewModel.touchpointsWithSDOHAnswers.value!!)
                    requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).adapter!!.notifyDataSetChanged()
                    requireView().findViewById<TextViewWithTypeface>(R.id.noSDOHRecordsText).visibility = if (viewModel.touchpointsWithSDOHAnswers.value!!.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.touchpointsWithSDOHAnswers.removeObservers(this)
        viewModel.contentLoaded.removeObservers(this)
    }

    /**
     * Must run after the view exists, because requireView throws before then; this sets the layout
     * manager, which later adapter swaps keep.
     */
    private fun setupSDOHRecordsListLayout() {
        // recycler view needs data
        sdohSurveyRecordAdapter = SDOHSurveyRecordAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).adapter = sdohSurveyRecordAdapter
        requireView().findViewById<RecyclerView>(R.id.sdohUpdatesRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    companion object {
        fun newInstance(): SDOHUpdateFragment {
            return SDOHUpdateFragment()
        }
    }
}
