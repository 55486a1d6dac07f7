/*
 * Wraps two API v3 requests in the stored user's tokens and the city subdomain, returning cold
 * Observables for the view model. Nothing is sent until a subscriber subscribes.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.FollowedHoldersWrapper
import org.valvolor.api.Models.SightingHistoryResponse
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class EngagementHistoryRepository(userSessionData: User, subdomain: String) : BaseRepository(userSessionData, subdomain) {
    fun getFollowing(): Observable<FollowedHoldersWrapper> {
        // The followed-holders call takes the session token before the user id, while the
        // sightings call below takes the user id first; keep each order as written.
        return Services.getAPIv3Service(subdomain, this.userSessionData.apiToken).getFollowedHolders(
            this.userSessionData.sessionToken,
            this.userSessionData.userId
        ).subscribeOn(Schedulers.newThread())
    }

    fun getSightings(page: Int): Observable<SightingHistoryResponse> {
        return Services.getAPIv3Service(subdomain, this.userSessionData.apiToken).getSightingHistory(
            this.userSessionData.userId,
            this.userSessionData.sessionToken,
            page
        ).subscribeOn(Schedulers.newThread())
    }

}
