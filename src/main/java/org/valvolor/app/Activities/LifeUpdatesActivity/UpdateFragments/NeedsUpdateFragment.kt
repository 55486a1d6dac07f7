/*
 * Lists the needs from the shared life-updates view model and shows a message when loading
 * finishes with none. After the view is created, an empty adapter and a linear layout manager are
 * installed. Each later needs emission swaps in a new adapter that is also given the host
 * listener. The content-loaded flag controls only the empty-state text.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Need
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifeUpdatesActivity.Needs.NeedsListAdapter
import org.valvolor.app.R

class NeedsUpdateFragment : UpdateFragment() {
    /**
     * Refers to the first, empty adapter; the recycler view's adapter is replaced on each needs
     * emission without updating this field.
     */
    var needsListAdapter: NeedsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_needs_updates, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupNeedsLayout()
        viewModel.needs.observe(viewLifecycleOwner, object : Observer<List<Need>> {
            override fun onChanged(needs: List<Need>) {
                // The emitted List must really be an ArrayList, because the cast throws
                // ClassCastException otherwise; the host listener from UpdateFragment goes to
                // every adapter made here.
                requireView().findViewById<RecyclerView>(R.id.needUpdatesRecyclerView).adapter = NeedsListAdapter(needs as ArrayList<Need>, listener)
                requireView().findViewById<RecyclerView>(R.id.needUpdatesRecyclerView).adapter!!.notifyDataSetChanged()
            }
        })
        viewModel.contentLoaded.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loaded: Boolean) {
                // Needs must already have a value when loaded turns true, or the !! throws; with
                // zero needs the text becomes visible and stays that way.
                if (loaded) if (viewModel.needs.value!!.isEmpty()) requireView().findViewById<TextViewWithTypeface>(R.id.noNeedsText).visibility = View.VISIBLE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.needs.removeObservers(this)
        viewModel.contentLoaded.removeObservers(this)
    }

    private fun setupNeedsLayout() {
        // recycler view needs data
        needsListAdapter = NeedsListAdapter(ArrayList(), listener)
        requireView().findViewById<RecyclerView>(R.id.needUpdatesRecyclerView).adapter = needsListAdapter
        requireView().findViewById<RecyclerView>(R.id.needUpdatesRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    companion object {
        fun newInstance(): NeedsUpdateFragment {
            return NeedsUpdateFragment()
        }
    }
}
