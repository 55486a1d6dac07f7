/*
 * Wraps each settings server call (payment methods, the Braintree token and notification
 * frequency) in an Observable for the caller to subscribe to. Every method builds the API v3
 * service from the inherited subdomain and the user's API token, and sends the user's session
 * token with each request. Reads run on a new thread and writes on the IO scheduler. Nothing here
 * picks the thread that receives results, so callers that update views must add their own
 * observeOn.
 */
package org.valvolor.app.Activities.SettingsView

import com.braintreepayments.api.models.PaymentMethodNonce
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.valvolor.api.Models.BraintreeToken
import org.valvolor.api.Models.NotificationSettings
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentMethodSaveRequest
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services
import org.json.JSONObject

class SettingsRepository(userSessionData: User, subdomain: String): BaseRepository(userSessionData, subdomain) {

    /**
     * The list is fetched for the session's user id.
     */
    fun getPaymentMethods(): Observable<List<PaymentMethod>> {
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).getPaymentMethods(userSessionData.userId, userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
    }

    /**
     * The result is the token for the Braintree client, whose nonces are then passed to
     * savePaymentMethod.
     */
    fun getBraintreeToken(): Observable<BraintreeToken> {
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).getBraintreeToken(userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
    }

    fun savePaymentMethod(paymentMethodNonce: PaymentMethodNonce): Observable<PaymentMethod> {
        // Only the nonce string, its type label and its description reach the server; the first
        // argument is always true.
        val request = PaymentMethodSaveRequest(true, paymentMethodNonce.nonce, paymentMethodNonce.typeLabel, paymentMethodNonce.description)
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).savePaymentMethod(userSessionData.userId, request, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun setDefaultPaymentMethod(paymentMethod: PaymentMethod): Observable<PaymentMethod> {
        // The body is always the JSON object {"default":true}, sent as UTF-8 JSON.
        val jsonParams = JSONObject()
        jsonParams.put("default", true)
        val body = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(),
                (jsonParams.toString()))
        // The server identifies the method by its braintreeToken, not by the whole object.
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).makePaymentMethodDefault(userSessionData.userId, paymentMethod.braintreeToken, body, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun deletePaymentMethod(paymentMethod: PaymentMethod): Observable<PaymentMethod> {
        // Like setDefaultPaymentMethod, this sends the method's braintreeToken under the session
        // user's id.
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).deletePaymentMethod(userSessionData.userId, paymentMethod.braintreeToken, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun setNotificationFrequency(position: Int): Observable<NotificationSettings> {
        // The position is passed to the server unchanged, so any caller's list of frequencies must
        // be in the order the server expects.
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).setNotificationFrequency(position, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun getNotificationsSettings(): Observable<NotificationSettings> {
        return (Services.getAPIv3Service(subdomain, userSessionData.apiToken)).getNotificationFrequency(userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
    }
}
