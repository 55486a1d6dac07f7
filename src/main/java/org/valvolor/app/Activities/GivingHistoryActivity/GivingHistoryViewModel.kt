/*
 * Loads and changes a user's giving data (payment history pages, payment subscriptions and
 * unsettled pending payments) through the repository and publishes the results as LiveData on the
 * main thread. Each operation sets its own entry in loadedFlags to false when it starts and back
 * to true on success or error, then recomputes the shared loading state, so loading stays on while
 * any flag is false. Subscriptions and pending payments are each paired with a beacon holder
 * fetched per item and gathered into one list. Every Rx subscription is added to the inherited
 * disposables.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentApiResponse
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class GivingHistoryViewModel(user: User, private val repository: GivingHistoryRepository) :
        BaseViewModel(user) {

    /**
     * All flags start true, meaning nothing is in flight; keys must be the companion constants,
     * since every lookup below uses !! and throws on any other key.
     */
    private var loadedFlags: Map<String, MutableLiveData<Boolean>> = mutableMapOf(
            USER_PAYMENT_HISTORY to MutableLiveData(true),
            PAYMENT_SUBSCRIPTIONS to MutableLiveData(true),
            UNSETTLED_PENDING_PAYMENTS to MutableLiveData(true),
            EDIT_PAYMENT_SUBSCRIPTIONS to MutableLiveData(true),
            CANCEL_PAYMENT_SUBSCRIPTIONS to MutableLiveData(true),
            CANCEL_GOAL_MATCHING to MutableLiveData(true),
    )

    var paymentSubscriptions = MutableLiveData<List<Pair<PaymentSubscription, BeaconHolder>>>(arrayListOf())
    var pendingPayments = MutableLiveData<List<Pair<PendingPayment, BeaconHolder>>>(arrayListOf())
    /**
     * Keyed by pending payment id: set true as each loaded payment is paired with its holder, and
     * false once its goal matching is cancelled; an id never seen reads as null.
     */
    var isPendingPaymentActive = mutableMapOf<Int, Boolean?>()
    var paymentHistory = MutableLiveData<PaymentApiResponse?>(null)
    // Every page's donations so far, oldest page first, for a list view created after they came.
    val loadedDonations = arrayListOf<Payment>()
    /**
     * Next page to request; it starts at 1 and is advanced from the page number in the response
     * rather than by counting calls.
     */
    var page = 1

    override fun loadData() {
        loadUserPaymentHistory()
        loadPaymentSubscriptions()
        loadUnsettledPendingPayments()
    }

    /**
     * With shouldIncrementPage false the same page is requested again next time, but its donations
     * are still appended to loadedDonations.
     */
    fun loadUserPaymentHistory(shouldIncrementPage: Boolean = true) {
        setLoadedAndUpdateCompleted(USER_PAYMENT_HISTORY, false)

        val disposable: Disposable = repository.getUserPaymentHistory(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoadedAndUpdateCompleted(USER_PAYMENT_HISTORY, true);
                    if (shouldIncrementPage) {
                        // Example: a response for page 3 sets page to 4.
                        page = it.page.toInt() + 1
                    }
                    // A null donations list appends nothing.
                    loadedDonations.addAll(it.donations ?: listOf())
                    // Published after loadedDonations is extended, so an observer reading that
                    // list sees this page already included.
                    paymentHistory.value = it;
                }, {
                    setLoadedAndUpdateCompleted(USER_PAYMENT_HISTORY, true)
                    handleError(it)
                })

        disposables.add(disposable)
    }

    fun loadPaymentSubscriptions() {
        setLoadedAndUpdateCompleted(PAYMENT_SUBSCRIPTIONS, false)

        // flatMap's second lambda pairs each subscription with its own holder; flatMap can
        // interleave results, so list order may differ from the repository's order.
        val disposable: Disposable = repository.paymentSubscriptions
                    .flatMapIterable { it }
                    .flatMap({ subscription ->
                         repository.fetchBeaconHolder(
                                subscription.beaconId
                        )
                    }, { subscription, holder ->
                                Pair(subscription, holder)
                    })
                    .reduce(arrayListOf<Pair<PaymentSubscription, BeaconHolder>>(), { subscriptionHolderList, subscriptionHolderTuple ->
                        subscriptionHolderList.add(subscriptionHolderTuple)
                        // reduce returns the same seed list each time and emits it once, when the
                        // upstream completes; no subscriptions yields an empty list.
                        subscriptionHolderList
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        setLoadedAndUpdateCompleted(PAYMENT_SUBSCRIPTIONS, true)
                        paymentSubscriptions.value = it
                    }, {
                        setLoadedAndUpdateCompleted(PAYMENT_SUBSCRIPTIONS, true)
                        handleError(it)
                    })


        disposables.add(disposable)
    }

    fun loadUnsettledPendingPayments() {
        setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, false)

        val disposable: Disposable = repository.unsettledPendingPayments
                .flatMapIterable { it }
                .flatMap({ payment ->
                    repository.fetchBeaconHolder(payment.beaconId)
                        }, { payment, holder ->
                            isPendingPaymentActive[payment.id] = true
                            Pair(payment, holder)
                        }
                )
                .reduce(arrayListOf<Pair<PendingPayment, BeaconHolder>>(), { tupleList, newTuple ->
                    tupleList.add(newTuple)
                    tupleList
                })
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe({
                    setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, true)
                    pendingPayments.value = it
                }, {
                    setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, true)
                    handleError(it)
                })

        disposables.add(disposable)
    }

    /**
     * The subscription list is not reloaded here; a caller wanting fresh data does that in
     * onSuccess.
     */
    fun changeMonthlySubscription(subscription: PaymentSubscription, onSuccess: () -> Unit = {}) {
        setLoadedAndUpdateCompleted(EDIT_PAYMENT_SUBSCRIPTIONS, false)

        val disposable: Disposable = repository.changePaymentSubscription(subscription)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setLoadedAndUpdateCompleted(EDIT_PAYMENT_SUBSCRIPTIONS, true)
                onSuccess()
            }, {
                setLoadedAndUpdateCompleted(EDIT_PAYMENT_SUBSCRIPTIONS, true)
                handleError(it)
            })

        disposables.add(disposable)
    }

    fun cancelSubscription(subscription: PaymentSubscription, onSuccess: () -> Unit = {}) {
        setLoadedAndUpdateCompleted(CANCEL_PAYMENT_SUBSCRIPTIONS, false)

        val disposable: Disposable = repository.cancelPaymentSubscription(subscription)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    setLoadedAndUpdateCompleted(CANCEL_PAYMENT_SUBSCRIPTIONS, true)
                    onSuccess()
                }, {
                    setLoadedAndUpdateCompleted(CANCEL_PAYMENT_SUBSCRIPTIONS, true)
                    handleError(it)
                })

        disposables.add(disposable)
    }

    /**
     * There is no success callback; callers learn the outcome by observing the
     * CANCEL_GOAL_MATCHING flag.
     */
    fun cancelGoalMatching(pendingPayment: PendingPayment) {
        setLoadedAndUpdateCompleted(CANCEL_GOAL_MATCHING, false)

        val disposable: Disposable = repository.cancelPendingPayment(pendingPayment)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Set before the flag turns true, so an observer reacting to the flag reads
                    // false for this id.
                    isPendingPaymentActive[pendingPayment.id] = false
                    setLoadedAndUpdateCompleted(CANCEL_GOAL_MATCHING, true)
                    },{
                    setLoadedAndUpdateCompleted(CANCEL_GOAL_MATCHING, true)
                    handleError(it)
                })

        disposables.add(disposable)
    }

    private fun setLoadedAndUpdateCompleted(flag: String, loaded: Boolean) {
        loadedFlags[flag]!!.value = loaded
        updateCompleted();
    }

    private fun updateCompleted() {
        // Example: if only PAYMENT_SUBSCRIPTIONS is false, isLoadingCompleted() is false and
        // setLoading(true) is called.
        setLoading(!isLoadingCompleted())
    }

    /**
     * The subset must be non-empty, since reduce throws on an empty list; for two flags where one
     * is false, the result is false.
     */
    fun flagSubsetCompleted(subset: List<String>): Boolean = subset.map { loadedFlags[it]!!.value!! }.reduce { acc, b -> acc && b }

    private fun isLoadingCompleted(): Boolean = loadedFlags.values.map { it.value!! }.reduce { acc, b -> b && acc }

    /**
     * Returns the flag's LiveData itself so callers can observe one operation rather than the
     * combined state.
     */
    fun isLoadingCompleted(flag: String): MutableLiveData<Boolean> = loadedFlags[flag]!!

    /**
     * Keys for loadedFlags and for callers of flagSubsetCompleted and isLoadingCompleted.
     */
    companion object {
        const val USER_PAYMENT_HISTORY = "USER_PAYMENT_HISTORY"
        const val PAYMENT_SUBSCRIPTIONS = "PAYMENT_SUBSCRIPTIONS"
        const val UNSETTLED_PENDING_PAYMENTS = "UNSETTLED_PENDING_PAYMENTS"
        const val EDIT_PAYMENT_SUBSCRIPTIONS = "EDIT_PAYMENT_SUBSCRIPTIONS"
        const val CANCEL_PAYMENT_SUBSCRIPTIONS = "CANCEL_PAYMENT_SUBSCRIPTIONS"
        const val CANCEL_GOAL_MATCHING = "CANCEL_GOAL_MATCHING"
    }

}
