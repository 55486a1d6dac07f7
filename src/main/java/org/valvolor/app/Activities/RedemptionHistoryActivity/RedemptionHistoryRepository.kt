/*
 * Fetches one page of a holder's redemption history from the v3 API as an Observable, using the
 * session's API token and the given city subdomain.
 */
package org.valvolor.app.Activities.RedemptionHistoryActivity

import io.reactivex.Observable

import org.valvolor.api.Models.RedemptionHistory
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class RedemptionHistoryRepository(user: User, subdomain: String
) : BaseRepository(user, subdomain) {

    fun getRedemptionHistory(homelessId: Int, page: Int): Observable<RedemptionHistory> {
        val apiToken = userSessionData.apiToken
        return Services.getAPIv3Service(subdomain, apiToken).getRedemptionHistoryForHolder(homelessId, page)
    }
}
