package org.valvolor.app.Activities.AnouncementActivity

import android.content.Intent
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BasePresenter
import org.valvolor.app.Utils.Services
import org.valvolor.app.Utils.UserSessionData

/**
 * This class is the presenter for the AnouncementActivity, here we place all the logic related to this activity
 *
 * @property view acts like a controller, to execute actions located on the view
 * @property intent provides us with additional data from previous views
 */
class AnoucementPresenter(private val view: AnouncementActivity, private val intent: Intent) : BasePresenter {

    /**
     * Bundle keys shared with AnouncementActivity.render, which reads the state back under the
     * same names.
     */
    companion object {
        val BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA"
        val BEACON_ID_EXTRA = "BEACON_ID_EXTRA"
        val SUBSCRIBED_TO_HOLDER = "SUBSCRIBED_TO_HOLDER"
    }

    val disposables = ArrayList<Disposable>()
    /**
     * Taken from the intent once, at construction; present() unwraps it, so the launching intent
     * must carry extras.
     */
    var params: Bundle?
    var holder: BeaconHolder? = null
    var subscribedToHolder: Boolean = false

    init {
        params = intent.extras
    }

    /**
     * Fetches the beacon holder with the given ID
     */
    private fun fetchBeaconHolderObserver(beaconID: String): Observable<BeaconHolder> {
        // All five status names go to getBeaconHolder as its includes list.
        val includes = arrayListOf<String>()
        includes.add("LIVE")
        includes.add("EXITED")
        includes.add("TEMPLATE")
        includes.add("DRAFT")
        includes.add("NEEDS_REVIEW")

        // Needs a logged-in session: a null userData or sessionToken throws here.
        return Services.getAPIv3Service(
            sessionData.currentCitySubdomain,
            sessionData.userData!!.apiToken
        )
            .getBeaconHolder(beaconID, sessionData.sessionToken!!, includes)
    }

    /**
     * Fetches the featured beacon holder, used when no beacon ID was given
     *
     */
    private fun fetchFeatureHolder(): Observable<BeaconHolder> {
        return Services.getAPIv3Service(
            sessionData.currentCitySubdomain,
            sessionData.userData!!.apiToken
        )
            .getFeaturedBeaconHolder(sessionData.sessionToken!!)
    }

    //region observables

    /**
     * Getting payment subscription data
     * @param sessionToken used to query payments
     */
    fun getPaymentSubscriptions(sessionToken: String): Observable<MutableList<PaymentSubscription>> {
        return Services.getAPIv3Service(
            sessionData.currentCitySubdomain,
            sessionData.userData!!.apiToken
        ).getPaymentSubscriptions(sessionToken)
            .flatMap { paymentSubscriptionWrapper -> Observable.just(paymentSubscriptionWrapper.paymentSubscriptions) }
    }
    //endregion observables

    /**
     * This method is used to present whatever we need to render on the screen
     */
    override fun present() {
        // A missing extra reads as "", so an empty or whitespace-only ID falls back to the
        // featured holder.
        val beaconID = params!!.getString(BEACON_ID_EXTRA, "")
        val finalObservable = if (beaconID.isBlank()) {
            fetchFeatureHolder()
        } else {
            fetchBeaconHolderObserver(beaconID)
        }

        // The request runs on the io scheduler; results come back on the main thread because both
        // callbacks touch the view.
        val subscription = finalObservable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { beaconHolder ->
                    holder = beaconHolder
                    // True when the holder's beaconId is among the session's subscribed IDs;
                    // render hides the recurring-giving button when it is.
                    subscribedToHolder = sessionData.beaconIdsSubscriotions.contains(beaconHolder.beaconId)
                    view.render(getState())
                },
                { error ->
                    view.showErrorDialog(error)
                }
            )
        // Kept so the request can be disposed of later.
        disposables.add(subscription)
    }

    /**
     * @return state of current data
     */
    fun getState(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable(BEACON_HOLDER_EXTRA, holder)
        bundle.putBoolean(SUBSCRIBED_TO_HOLDER, subscribedToHolder)
        return bundle
    }

    /**
     * @return userSessionData active common data
     */
    override fun getSessionData(): UserSessionData {
        // Builds a new UserSessionData from the view on every call.
        return UserSessionData(view)
    }

    /**
     * This method is used to redirect and set a new subscription for the current beacon holder it exists, to later be submitted on the checkout screen
     */
    fun createSubscription() {
        val defaultAmount = sessionData.defaultAmount
        AppNavigator.getInstance().goToCheckout(
            view,
            holder,
            defaultAmount,
            true,
            null
        )
        // Closing this screen after navigating means Back from checkout skips the announcement.
        view.finish()
    }
}
