/*
 * Builds the RxJava streams that the checkout screen uses to load payment methods, promo codes,
 * matches, stipend rules and a Braintree token, and to submit payments, pending payments and saved
 * payment methods. Each member gets the API v3 service from Services with the subdomain and the
 * user's API token, usually passes the session token, and moves the work off the caller's thread
 * with subscribeOn. The list properties flatten the server response, map each element, and reduce
 * it into one ArrayList that is emitted once. The payment calls turn a GivingRequest into a JSON
 * request body, and first drop a nonprofit donation that has no amount.
 */
package org.valvolor.app.Activities.CheckoutActivity

import android.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BraintreeToken
import org.valvolor.api.Models.GivingRequest
import org.valvolor.api.Models.MatchedBy
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentMethodSaveRequest
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.StipendRule
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem
import org.valvolor.app.Utils.Services
import org.json.JSONObject

/**
 * The arguments are passed to BaseRepository in swapped order; every member below reads subdomain
 * and userSessionData from there.
 */
class CheckoutRepository(subdomain: String, userSessionData: User) : BaseRepository(userSessionData, subdomain) {

    /**
     * Each read builds a new stream with its own hasDefault flag, so within one result only the
     * first method the server marks default keeps isDefault.
     */
    val paymentmethods: Observable<ArrayList<PaymentMethodItem>>
        get() {
            var hasDefault = false  // Need to track if we previously found a default

            return Services
                    .getAPIv3Service(subdomain, userSessionData.apiToken)
                    .getPaymentMethods(userSessionData.id, userSessionData.sessionToken)
                    .subscribeOn(Schedulers.newThread())
                    .flatMap { Observable.fromIterable(it) }
                    .map {
                        Log.d("CHECKOUT_REPOSIOTY", "val isDefault = " + it.isDefault + " && " + !hasDefault)
                        // Example: server flags true, false, true give true, false, false, because
                        // the third is default but hasDefault is already true.
                        val isDefault = it.isDefault && !hasDefault
                        it.isDefault = isDefault     // Only the first default method stays default
                        // Once hasDefault is true it stays true; otherwise it takes this method's
                        // flag.
                        hasDefault = if(hasDefault) hasDefault else it.isDefault

                        it     // Return the method with isDefault updated
                    }
                    .map { PaymentMethodItem(it, it.isDefault, ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT) }
                    .reduce(ArrayList<PaymentMethodItem>(), { saveCards, paymentMethodItem ->
                        saveCards.add(paymentMethodItem)
                        saveCards
                    })
                    .toObservable()
        }

    val braintreeToken: Observable<BraintreeToken>
        get() = Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getBraintreeToken(userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())

    /**
     * Codes with no remaining uses are dropped, and each kept code is wrapped with false, unlike
     * validatePromoCode, which passes true.
     */
    val userPromoCodes: Observable<ArrayList<PromoCodeItem>>
        get() = Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getUserPromoCodes(userSessionData.id, userSessionData.sessionToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap { Observable.fromIterable(it.promoCodeList) }
                .map { it.promoCode }
                .filter { it.remainingUses > 0 }
                .reduce(ArrayList<PromoCodeItem>(), { promoCodes, promoCode ->
                    promoCodes.add(PromoCodeItem(promoCode, false))
                    promoCodes
                })
                .toObservable()

    /**
     * Makes one extra getMatch request per entry in the match list, and an error from any of them
     * ends the whole stream.
     */
    val matches: Observable<ArrayList<MatchedBy>>
        get() = Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getMatchList(userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
                .flatMap { Observable.fromIterable(it.matches) }
                .flatMap { Services
                        .getAPIv3Service(subdomain, userSessionData.apiToken)
                        .getMatch(it.id, userSessionData.sessionToken)
                }
                .flatMap { Observable.just(it.match) }
                .reduce(ArrayList<MatchedBy>(), {matches, match ->
                    matches.add(match)
                    matches
                })
                .toObservable()

    fun beginTransactionRequest(
            givingRequest: GivingRequest,
            holder: BeaconHolder
    ): Observable<Payment> {

        // Ensure donation is null if not asked to give any
        if (givingRequest.nonprofitDonation != null && !givingRequest.nonprofitDonation!!.hasAmount()) {
            // This changes the caller's GivingRequest object, not a copy.
            givingRequest.nonprofitDonation = null
        }

        // A full promo request is converted with toFullPromo before it is serialised; other
        // requests are serialised as they are.
        val body = if(givingRequest.isFullPromo) getFullPromoRequestParams(givingRequest) else getRequestParams(givingRequest)

        // isFullPromo is sent again with the call, together with a body that has already been
        // shaped by the same flag.
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .makePayment(holder.beaconId, body, userSessionData.sessionToken, givingRequest.isFullPromo)
                .subscribeOn(Schedulers.io())
    }

    fun savePaymentMethod(saveRequest: PaymentMethodSaveRequest): Observable<PaymentMethod> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .savePaymentMethod(userSessionData.id, saveRequest, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other calls, this one sends no user id and no session token.
     */
    fun getStipendRules(): Observable<ArrayList<StipendRule>> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getStipendRules()
                .subscribeOn(Schedulers.io())
    }

    fun validatePromoCode(code: String): Observable<PromoCodeItem> {
        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .getPromoCode(code, userSessionData.id, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // The validated code is wrapped with true, the opposite flag to the codes from
                    // userPromoCodes.
                    Observable.just(PromoCodeItem(it, true))
                }
    }

    fun makePendingPayment(goalActionID: Int, giveAmount: Float, paymentToken: String): Observable<PendingPayment> {

        val pendingPaymentJSON = JSONObject()
        // Produces a body shaped like
        // {"goal_action_id":5,"pending_payment":{"amount":10.5,"payment_method_token":"..."}}.
        pendingPaymentJSON.put("amount", giveAmount)
        pendingPaymentJSON.put("payment_method_token", paymentToken)
        val jsonParams = JSONObject()
        jsonParams.put("goal_action_id", goalActionID)
        jsonParams.put("pending_payment", pendingPaymentJSON)

        val body = jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .makePendingPayment(body, userSessionData.sessionToken)
                .subscribeOn(Schedulers.io())
    }

    fun makeNeedDonation(needId: Int, givingRequest: GivingRequest, holder: BeaconHolder): Observable<Payment> {

        // Ensure donation is null if not asked to give any
        if (givingRequest.nonprofitDonation != null && !givingRequest.nonprofitDonation!!.hasAmount()) {
            // This is the same clean-up as in beginTransactionRequest; there is no full-promo
            // branch here, so the body always comes from toJsonParamsWithNeedId.
            givingRequest.nonprofitDonation = null
        }

        return Services
                .getAPIv3Service(subdomain, userSessionData.apiToken)
                .makePayment(holder.beaconId, getNeedsDonationRequestParams(givingRequest, needId), userSessionData.sessionToken, givingRequest.isFullPromo)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Each helper serialises its JSONObject to a string and sends it with the same UTF-8 JSON
     * media type.
     */
    private fun getRequestParams(givingRequest: GivingRequest): RequestBody {
        val jsonParams = givingRequest.toJsonParams()
        return jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * The full-promo form is built from a converted request, so the original givingRequest is not
     * serialised directly.
     */
    private fun getFullPromoRequestParams(givingRequest: GivingRequest): RequestBody {
        val promoRequest = givingRequest.toFullPromo()
        val jsonParams = promoRequest.toJsonParams()
        return jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    private fun getNeedsDonationRequestParams(givingRequest: GivingRequest, needId: Int): RequestBody {
        // The need id is put into the JSON here, because makePayment itself only receives the
        // beacon id.
        val jsonParams = givingRequest.toJsonParamsWithNeedId(needId)
        return jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
