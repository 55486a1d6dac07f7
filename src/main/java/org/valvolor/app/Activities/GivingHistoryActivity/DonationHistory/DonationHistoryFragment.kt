package org.valvolor.app.Activities.GivingHistoryActivity.DonationHistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryViewModel

/**
 * Donation history tab: the user's payments grouped under month subheaders that stick to the top
 * while scrolling. Reaching the loading icon at the end asks the host for the next page; a tap on
 * a payment opens its receipt.
 */
class DonationHistoryFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: DonationHistoryAdapter
    lateinit var listener: DonationHistoryFragmentListener
    lateinit var viewModel: GivingHistoryViewModel

    interface DonationHistoryFragmentListener {
        fun getViewModel(): GivingHistoryViewModel
        fun loadNextDonationHistoryPage()
        fun openDonationReceipt(payment: Payment)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        recyclerView = RecyclerView(inflater.context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        adapter = DonationHistoryAdapter { payment -> listener.openDonationReceipt(payment) }
        val layoutManager = LinearLayoutManager(inflater.context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DonationHistoryStickyHeaderDecoration(adapter))

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                // The loading icon is always the last item; once it shows, the next page is
                // requested unless a page is still loading.
                if (lastVisible != RecyclerView.NO_POSITION && lastVisible == adapter.itemCount - 1
                    && adapter.getItemViewType(lastVisible) == ItemType.LOADING_ICON.value
                    && viewModel.isLoadingCompleted(GivingHistoryViewModel.USER_PAYMENT_HISTORY).value == true) {
                    listener.loadNextDonationHistoryPage()
                }
            }
        })

        return recyclerView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host activity must implement DonationHistoryFragmentListener, or this cast throws.
        listener = activity as DonationHistoryFragmentListener
        viewModel = listener.getViewModel()
        // A new view's adapter starts with every page loaded so far; the last of them is the
        // one the LiveData hands back on observing, so it is not added twice.
        val shownPage = viewModel.paymentHistory.value
        if (shownPage != null) {
            adapter.addPayments(viewModel.loadedDonations)
        }
        viewModel.paymentHistory.observe(viewLifecycleOwner, Observer { response ->
            if (response != null && response !== shownPage) {
                // An empty page ends the list: addPayments leaves the loading icon off.
                adapter.addPayments(response.donations ?: listOf())
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.paymentHistory.removeObservers(viewLifecycleOwner)
    }

    companion object {
        @JvmStatic
        fun getDisplayAmount(amount: Double): String = Payment.getDisplayCurrency(amount)
    }
}
