/*
 * Shows the user's monthly subscriptions in a vertical RecyclerView. The data comes from the
 * GivingHistoryViewModel that the host activity supplies through MonthlyGivingFragmentListener.
 * onCreateView builds the view and adapter before onActivityCreated attaches the LiveData
 * observers, so the adapter exists before any data arrives. Tapping edit sets a flag and opens the
 * edit screen; the next completed cancel operation then reloads the subscriptions once.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.MonthlyGiving

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryViewModel
import org.valvolor.app.R

class MonthlyGivingFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: MonthlyGivingAdapter
    /**
     * Set by editDonationClicked and cleared once the reload starts, so cancel completions not
     * started from this screen cause no reload.
     */
    private var hasRequestedSusbcriptionPayment = false
    lateinit var listener: MonthlyGivingFragmentListener
    lateinit var viewModel: GivingHistoryViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_giving_history_subscriptions_layout, container, false)
        recyclerView = view.findViewById(R.id.monthly_giving_recycler_view)

        // A non-null empty list makes the adapter hold only its header, with no loading element.
        adapter = MonthlyGivingAdapter(mutableListOf(), this::editDonationClicked,this::viewProfileClicked)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(view.context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast throws ClassCastException if the host activity does not implement the listener.
        listener = (activity as MonthlyGivingFragmentListener)
        viewModel = listener.getViewModel()
        viewModel.paymentSubscriptions.observe(viewLifecycleOwner, Observer {
            renderMonthlySubscriptions(it)
        })
        viewModel.isLoadingCompleted("CANCEL_PAYMENT_SUBSCRIPTIONS").observe(viewLifecycleOwner, Observer{
            // Requiring both conditions limits reloads to one per edit request.
            if(it && hasRequestedSusbcriptionPayment){
                viewModel.loadPaymentSubscriptions()
                hasRequestedSusbcriptionPayment=false
            }
        })
        viewModel.isLoadingCompleted("EDIT_PAYMENT_SUBSCRIPTIONS").observe(viewLifecycleOwner, Observer{
            // Any emission redraws the list, whatever its value.
            adapter.notifyDataSetChanged()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the three observers added in onActivityCreated, using the same owner they were
        // registered with.
        viewModel.paymentSubscriptions.removeObservers(viewLifecycleOwner)
        viewModel.isLoadingCompleted("CANCEL_PAYMENT_SUBSCRIPTIONS").removeObservers(viewLifecycleOwner)
        viewModel.isLoadingCompleted("EDIT_PAYMENT_SUBSCRIPTIONS").removeObservers(viewLifecycleOwner)
    }

    private fun renderMonthlySubscriptions(paymentSubscriptions: List<Pair<PaymentSubscription, BeaconHolder>>){
        // prevent the adapter from hiding the loading bar when we have no content available yet
        val isLoadingCompleted = viewModel.isLoadingCompleted("PAYMENT_SUBSCRIPTIONS").value
        // Example: with an empty list and a PAYMENT_SUBSCRIPTIONS status of null or false, the
        // adapter keeps its current rows. Once the status is true, an empty list resets the
        // adapter to the header alone.
        if(paymentSubscriptions.isNotEmpty() || (isLoadingCompleted!=null && isLoadingCompleted)){
            adapter.setPaymentSubscriptions(paymentSubscriptions)
            adapter.notifyDataSetChanged()
        }
    }

    private fun viewProfileClicked(data: Pair<PaymentSubscription, BeaconHolder>){
        val beaconHolder = data.second
        // Navigation runs only while the fragment is attached to an activity.
        activity?.let { AppNavigator.getInstance().goToProfile(context, beaconHolder)}
    }

    private fun editDonationClicked(data: Pair<PaymentSubscription, BeaconHolder>){
        // The flag is set before the edit screen opens, so the cancel observer sees it on
        // completion.
        hasRequestedSusbcriptionPayment = true
        listener.openEditDonationFragment(data)
    }

    /**
     * Must be implemented by the host activity; getViewModel is read on each onActivityCreated.
     */
    interface MonthlyGivingFragmentListener{
        fun getViewModel(): GivingHistoryViewModel
        fun openEditDonationFragment(donation: Pair<PaymentSubscription, BeaconHolder>)
    }
}
