/*
 * Sends a beacon replacement to the API v3 service built for the city subdomain and token, and
 * runs the request's subscription on the IO scheduler.
 */
package org.valvolor.app.Activities.ReplacementBeaconActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.APIService
import org.valvolor.api.Models.ReplacementBeacon
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class ReplacementBeaconRepository(
    userSessionData: User,
    subdomain: String,
    val apiToken: String
) : BaseRepository(userSessionData, subdomain) {
    /**
     * The old and new ids go with the user's session token; callers choose where results are
     * observed.
     */
    fun getReplacementBeacon(beaconId: String, newBeaconID: String): Observable<ReplacementBeacon> {
        val apiService: APIService = Services.getAPIv3Service(subdomain, apiToken)

        return apiService.updateBeacon(beaconId, newBeaconID, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }


}
