/*
 * Wraps the API v3 calls the team chat uses: following a beacon holder, posting and liking team
 * messages, paging messages, and loading favors and the team preview. Each method builds a service
 * per call from subdomain and the session user's apiToken. Most of them unwrap the response
 * wrapper to the inner model and subscribe on the io scheduler, so the caller picks the observe
 * thread.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.net.Uri
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.FavorExternalWrapper
import org.valvolor.api.Models.FollowBeaconHolderResponse
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class TeamChatRepository(userSessionData: User, subdomain: String)
    : BaseRepository(userSessionData, subdomain) {

        fun followBeaconHolder(beaconId: String): Observable<FollowBeaconHolderResponse> {
            val apiToken = userSessionData.apiToken
            // followBeaconHolder is the only call here that also sends the sessionToken.
            val sessionToken = userSessionData.sessionToken

            return Services.getAPIv3Service(subdomain, apiToken).followBeaconHolder(beaconId, sessionToken)
                .subscribeOn(Schedulers.io())
        }

        fun postTeamMessage(
            recipientId: Int,
            message: String,
            photoUri: Uri?,
            photoUriPath: String?
        ): Observable<TeamMessage> {
            val apiToken = userSessionData.apiToken

            return Services.getAPIv3Service(subdomain, apiToken).postTeamMessage(
                recipientId,
                message,
                photoUri,
                photoUriPath
            ).flatMap {
                // flatMap with Observable.just emits exactly the wrapper's teamMessage in place of
                // the whole response.
                Observable.just(it.teamMessage)
            }.subscribeOn(Schedulers.io())
        }

        fun likeTeamMessage(teamMessageId: Int): Observable<TeamMessage> {
            val apiToken = userSessionData.apiToken

            return Services.getAPIv3Service(subdomain, apiToken).likeTeamMessage(
                teamMessageId
            ).flatMap {
                Observable.just(it.teamMessage)
            }.subscribeOn(Schedulers.io())
        }

        /**
         * page and perPage go to the server unchanged, so paging rules are set by the endpoint.
         */
        fun getTeamMessages(homelessId: Int, page: Int, perPage: Int): Observable<TeamMessagesWrapper> {
            val apiToken = userSessionData.apiToken

            return Services.getAPIv3Service(subdomain, apiToken).getTeamMessages(
                homelessId, page, perPage
            ).subscribeOn(Schedulers.io())
        }

        fun getFavors(homelessId: Int): Observable<FavorExternalWrapper> {
            val apiToken = userSessionData.apiToken

            return Services.getAPIv3Service(subdomain, apiToken).getFavorsForHolder(
                homelessId,
            ).subscribeOn(Schedulers.io())
                .flatMap {
                    // This flatMap passes the wrapper on unchanged; because subscribeOn affects
                    // the whole chain, it still runs on the io thread even though it comes after.
                    Observable.just(it)
                }
        }

        fun fetchHolderTeam(homelessId: Int): Observable<HolderTeam> = Services.getAPIv3Service(subdomain,
            userSessionData.apiToken)
            .getTeamPreview(homelessId)
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Unwraps the preview response to its holderTeam.
                Observable.just(it.holderTeam)
            }
}
