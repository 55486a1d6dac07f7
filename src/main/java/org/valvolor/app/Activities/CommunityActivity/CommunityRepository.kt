/*
 * Wraps calls to a v3 API service, built per call from the inherited subdomain and API token, into
 * RxJava Observables. Each method fetches a fresh service from Services, passes the stored session
 * token or user id where the endpoint needs it, and sets a scheduler. Some methods unwrap the
 * response wrapper into a list or into single items.
 */
package org.valvolor.app.Activities.CommunityActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.NotificationRegistrationResponse
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class CommunityRepository(userSessionData: User, subdomain: String) : BaseRepository(userSessionData, subdomain) {
    fun getSubscriptions(): Observable<PaymentSubscription> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getPaymentSubscriptions(userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap {
                    Observable.fromIterable(it.paymentSubscriptions)
                }
    }

    fun getSubscriptionsBeaconId(): Observable<String> {
        // Emits one beaconId per subscription that getSubscriptions emits.
        return getSubscriptions().flatMap { paymentSubscription -> Observable.just(paymentSubscription.beaconId) }
    }

    fun getSupportStatus(app: String, version: String): Observable<StatusSupport> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getSupportStatus(app, version)
                .subscribeOn(Schedulers.io())
    }

    fun getAnnouncements(): Observable<List<Highlight>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getHighlights(userSessionData.sessionToken)
                .flatMap { Observable.just(it.highlights as List<Highlight>) }
                .subscribeOn(Schedulers.newThread())
    }

    fun getBeaconHolders(): Observable<List<BeaconHolder>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getBeaconHolders(userSessionData.sessionToken)
                .flatMap { Observable.just(it.holders.map { beaconDTO -> beaconDTO.beaconHolder }) }
                .subscribeOn(Schedulers.newThread())
    }

    fun registerFCMToken(fcmToken: String): Observable<NotificationRegistrationResponse> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .registerPartnerDevice(userSessionData.userId, fcmToken, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Takes its session token from the caller instead of userSessionData.
     */
    fun getUserInfo(userId: Int, sessionToken: String): Observable<User> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
                .getUserForNewsfeed(userId, sessionToken)
                .flatMap { Observable.just(it) }
                .subscribeOn(Schedulers.newThread())
    }
}
