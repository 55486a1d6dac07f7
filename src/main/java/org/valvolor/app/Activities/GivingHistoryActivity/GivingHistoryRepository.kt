/*
 * Wraps the giving-history API calls as RxJava Observables. Each call gets an API service for the
 * session's subdomain and API token and passes the user's session token. Each call also sets where
 * the request subscribes: reads on a fresh thread per subscription, changes and cancellations on
 * the IO pool.
 */
package org.valvolor.app.Activities.GivingHistoryActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.APIService
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PaymentApiResponse
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.PaymentSubscriptionsWrapper
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class GivingHistoryRepository(userSessionData: User, subdomain: String) : BaseRepository(userSessionData, subdomain) {

    /**
     * The page number goes to the server unchanged, with no range check here.
     */
    fun getUserPaymentHistory(page: Int): Observable<PaymentApiResponse> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getPaymentListForUser(userSessionData.userId, page, userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
    }

    /**
     * This is a getter, not a stored value, so every read builds a new request chain. The flatMap
     * unwraps the wrapper so that only its subscription list is emitted.
     */
    val paymentSubscriptions: Observable<List<PaymentSubscription>>
        get() = Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getPaymentSubscriptions(userSessionData.sessionToken)
                .flatMap { subscriptionsWrapper -> Observable.just(subscriptionsWrapper.paymentSubscriptions) }
                .subscribeOn(Schedulers.newThread())

    /**
     * Same shape as paymentSubscriptions, emitting only the pending-payment list from its wrapper.
     */
    val unsettledPendingPayments: Observable<List<PendingPayment>>
        get() = Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getPendingPayments(userSessionData.sessionToken)
                .flatMap { pendingPaymentWrapper -> Observable.just(pendingPaymentWrapper.pendingPayments) }
                .subscribeOn(Schedulers.newThread())

    fun fetchBeaconHolder(beaconId: String): Observable<BeaconHolder> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getBeaconHolder(beaconId, userSessionData.sessionToken, BeaconHolder.profileStages())
                .subscribeOn(Schedulers.newThread())
    }

    fun changePaymentSubscription(subscription: PaymentSubscription): Observable<PaymentSubscriptionsWrapper> {
        // The update body must be a wrapper holding the subscription. The id!! below throws when
        // this method is called, before any Observable is returned, if the subscription has no id;
        // both cancel methods behave the same way.
        val wrapper = PaymentSubscriptionsWrapper()
        wrapper.paymentSubscription = subscription
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .updateSubscription(subscription.id!!, userSessionData.sessionToken, wrapper)
                .subscribeOn(Schedulers.io())

    }

    /**
     * The delete response is typed as Any, so callers get no typed result beyond success or error.
     */
    fun cancelPaymentSubscription(subscription: PaymentSubscription): Observable<Any> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .deleteSubscription(subscription.id!!, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun cancelPendingPayment(pendingPayment: PendingPayment): Observable<Any> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .cancelPendingPayment(pendingPayment.id!!, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }
}
