/*
 * Shows a scrolling list of redemption history items and loads more pages as the user reaches the
 * bottom. It uses a view model owned by the host activity. The host must implement the listener
 * interface, which onAttach checks, and the adapter's view holder listener. onViewCreated builds
 * an empty adapter first, then observes the view model's list and gives each new list to the
 * adapter.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.RedemptionHistoryItem
import org.valvolor.app.Activities.RedemptionHistoryActivity.HistoryItem.HistoryItemAdapter
import org.valvolor.app.Activities.RedemptionHistoryActivity.HistoryItem.HistoryItemViewHolder
import org.valvolor.app.R

class RedemptionHistoryFragment : Fragment(){

    /**
     * The host activity must meet this contract. onAttach rejects any other host, and onCreate
     * takes the view model from it, so the fragment and the activity share one instance.
     */
    interface RedemptionHistoryFragmentListener {
        fun getViewModel() : RedemptionHistoryViewModel
        fun getBeaconHolderName( ) : String
    }

    companion object {
        fun newInstance() : RedemptionHistoryFragment {
            return RedemptionHistoryFragment()
        }
    }

    var historyItemAdapter: HistoryItemAdapter? = null
    protected lateinit var listener: RedemptionHistoryFragmentListener
    protected lateinit var viewModel: RedemptionHistoryViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach has already run and checked the host, so this cast succeeds.
        viewModel = (activity as RedemptionHistoryFragmentListener).getViewModel()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is RedemptionHistoryFragmentListener) {
            throw RuntimeException("$context must implement UpdateFragmentListener")
        } else {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_redemption_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before observe, because the observer asserts the adapter is non-null.
        setupRedemptionHistoryLayout()

        //Create the observer which updates the UI.
        val redemptionItemsObserver = Observer<ArrayList<RedemptionHistoryItem>> { historyItems ->
            // Update the UI
            historyItemAdapter!!.historyItemList = historyItems
            // The view model appends each page to the same list, so each emission holds every page
            // loaded so far and the whole list is redrawn.
            historyItemAdapter!!.notifyDataSetChanged()
        }

        // Observe items value in view model
        viewModel.historyItems.observe(viewLifecycleOwner, redemptionItemsObserver)
    }

    private fun setupRedemptionHistoryLayout(){

        var redemptionItems = ArrayList<RedemptionHistoryItem>()
        // The adapter starts empty and the observer fills it. The host activity must also
        // implement HistoryViewHolderListener, or this cast throws.
        historyItemAdapter = HistoryItemAdapter(
            redemptionItems,
            activity as HistoryItemViewHolder.HistoryViewHolderListener
        )

        var recyclerView = requireView().findViewById<RecyclerView>(R.id.redemptionHistoryRecyclerView)
        recyclerView.adapter = historyItemAdapter
        requireView().findViewById<RecyclerView>(R.id.redemptionHistoryRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.redemptionHistoryRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This fires when the list can no longer scroll down. The flags skip a request
                // while one is in flight and stop once hasMoreData is false. For example, after
                // page 1 has loaded, reaching the bottom requests page 2.
                if (!recyclerView.canScrollVertically(1) && !viewModel.isLoading && viewModel.hasMoreData) {
                    viewModel.loadNextPage()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.historyItems.removeObservers(this)
    }
}
