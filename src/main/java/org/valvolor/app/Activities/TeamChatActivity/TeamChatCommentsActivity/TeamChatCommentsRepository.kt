/*
 * Wraps two calls on the API v3 service: posting a comment under a root team message, and liking a
 * team message. Each response is turned into an Observable of the TeamMessage it carries. The
 * service is requested on every call from the subdomain and the session user's API token. Work is
 * subscribed on the IO scheduler, so callers only pick where to observe.
 */
package org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services

class TeamChatCommentsRepository(userSessionData: User, subdomain: String) : BaseRepository(userSessionData, subdomain) {

    fun postTeamComment(recipientId : Int, message: String, rootMessageId: Int): Observable<TeamMessage> {
        return Services
            .getAPIv3Service(
                subdomain,
                userSessionData.apiToken
            )
            .postTeamComment(
                recipientId,
                message,
                rootMessageId,
                null,
                null
            )
            .flatMap {
                // Each call emits just the response's teamMessage field, whatever else the
                // response holds.
                Observable.just(it.teamMessage)
            }.subscribeOn(Schedulers.io())
    }

    fun likeTeamMessage(teamMessageId: Int): Observable<TeamMessage> {
        return Services
            .getAPIv3Service(
                subdomain,
                userSessionData.apiToken
            )
            .likeTeamMessage(teamMessageId)
            .flatMap {
                Observable.just(it.teamMessage)
            }.subscribeOn(Schedulers.io())
    }

}
