/*
 * Shows the pending goal-matching payments from the host activity's shared view model in a
 * vertical list and sends each row's actions back out. onCreateView builds the RecyclerView and an
 * adapter wired to this fragment's private callbacks. onActivityCreated then takes the listener
 * and view model from the activity and starts observing. Because the callbacks read viewModel and
 * listener, no row action may run before onActivityCreated. Data flows from
 * viewModel.pendingPayments through renderPendingPayments into the adapter, and a cancellation
 * comes back as a CANCEL_GOAL_MATCHING loading emission that redraws the list.
 */
package org.valvolor.app.Activities.GivingHistoryActivity.GoalMatching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.PendingPayment
import org.valvolor.app.Activities.GivingHistoryActivity.GivingHistoryViewModel
import org.valvolor.app.R

class GoalMatchingFragment : Fragment() {
    lateinit var viewModel: GivingHistoryViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: GoalMatchingAdapter

    lateinit var listener: GoalMatchingFragmentListener

    interface GoalMatchingFragmentListener {
        fun openGoalMatchingInfo(paymentData: Pair<PendingPayment, BeaconHolder>)
        fun openGoalMatchingReactivate(paymentData: Pair<GoalAction, BeaconHolder>)
        fun getViewModel(): GivingHistoryViewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_giving_history_goal_matching_layout, container, false)

        recyclerView = view.findViewById(R.id.goal_matching_recycler_view)

        // The adapter starts with null data and gets rows only through renderPendingPayments. The
        // function references let each row ask for its active state and trigger info, cancel or
        // reactivate without touching the activity.
        adapter = GoalMatchingAdapter(
            null,
            ::isPendingPaymentActive,
            ::openGoalMatchingInfo,
            ::onCancelPendingPaymentClicked,
            ::onPendingPaymentReactivateClick
        )
        recyclerView.adapter = adapter

        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws ClassCastException if the host activity does not implement
        // GoalMatchingFragmentListener. Both lateinit fields must be set here before any adapter
        // callback can use them.
        listener = activity as GoalMatchingFragmentListener
        viewModel = listener.getViewModel()

        // Bind pending payments to adapter data
        viewModel
            .pendingPayments
            .observe(
                viewLifecycleOwner,
                Observer { pendingPayments ->
                    renderPendingPayments(pendingPayments)
                }
            )

        // Each emission of the cancel loading state rebinds every visible row, so a cancelled
        // payment's active state is read again after cancelGoalMatching runs.
        viewModel.isLoadingCompleted("CANCEL_GOAL_MATCHING").observe(
            viewLifecycleOwner,
            Observer {
                adapter.notifyDataSetChanged()
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Both observers are removed explicitly against the same view lifecycle owner they were
        // registered with.
        viewModel.pendingPayments.removeObservers(viewLifecycleOwner)
        viewModel.isLoadingCompleted("CANCEL_GOAL_MATCHING").removeObservers(viewLifecycleOwner)
    }

    private fun renderPendingPayments(payments : List<Pair<PendingPayment, BeaconHolder>>){
        val isLoadingUnsettledPayments = viewModel.isLoadingCompleted("UNSETTLED_PENDING_PAYMENTS").value
        // An empty list is rendered only when the unsettled-payments load state is true. If
        // payments is empty and the state is null or false, nothing changes and the previous rows
        // stay. If the state is true, the adapter is cleared.
        if (payments.isNotEmpty()||(isLoadingUnsettledPayments != null && isLoadingUnsettledPayments)) {
            adapter.setPendingPayments(payments)
            adapter.notifyDataSetChanged()
        }
    }

    private fun isPendingPaymentActive(pendingPayment: PendingPayment): Boolean {
        // The !! throws NullPointerException when isPendingPaymentActive has no entry for this
        // payment's id.
        return viewModel.isPendingPaymentActive.get(pendingPayment.id)!!
    }

    private fun openGoalMatchingInfo(paymentData: Pair<PendingPayment, BeaconHolder>) {
        listener.openGoalMatchingInfo(paymentData)
    }

    private fun onCancelPendingPaymentClicked(payment: Pair<PendingPayment, BeaconHolder>){
        // The list is not refreshed here; the refresh comes through the CANCEL_GOAL_MATCHING
        // observer.
        viewModel.cancelGoalMatching(payment.first)
    }

    private fun onPendingPaymentReactivateClick(goalAction: Pair<GoalAction, BeaconHolder>){
        listener.openGoalMatchingReactivate(goalAction)
    }
}
