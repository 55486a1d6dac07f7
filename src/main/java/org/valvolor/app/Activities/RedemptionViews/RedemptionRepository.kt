/*
 * Loads redemption templates and submits redemptions through the API service. Each call builds a
 * fresh service from the subdomain and API token, then passes the session token with the request.
 * Every request is subscribed on the IO scheduler, and the two template calls unwrap the response
 * to its payload.
 */
package org.valvolor.app.Activities.RedemptionViews

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.RedeemRequest
import org.valvolor.api.Models.Template
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class RedemptionRepository (userSessionData: User, subdomain: String) : BaseRepository(userSessionData, subdomain) {

    fun getRedemptionTemplates() : Observable<ArrayList<Template>> {
        // Both tokens are forced non-null, so a session without them throws NullPointerException
        // when the method is called, before any request is built.
        val services = Services.getAPIv3Service(subdomain, userSessionData.apiToken!!)
        return services.getRedemtionTemplates(userSessionData.sessionToken!!)
                .subscribeOn(Schedulers.io())
                .flatMap { Observable.just(it.templates) }
    }

    fun getTemplate(template : Template) : Observable<Template> {
        val services = Services.getAPIv3Service(subdomain, userSessionData.apiToken!!)
        return services.getRedemtionTemplate(template.backendId, userSessionData.sessionToken!!)
                .subscribeOn(Schedulers.io())
                .flatMap { Observable.just(it.template) }
    }

    /**
     * Unlike the template calls, the payment response is emitted as returned, with no unwrapping.
     */
    fun submitRedemption(redeemRequest : RedeemRequest, beconID : String) : Observable<Payment> {
        val services = Services.getAPIv3Service(subdomain, userSessionData.apiToken!!)
        return services.makeRedemption(beconID, redeemRequest, userSessionData.sessionToken!!)
                .subscribeOn(Schedulers.io())
    }
}
