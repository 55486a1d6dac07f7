/*
 * Wraps three chat-thread network calls: fetching a thread, replying in an existing thread, and
 * sending a message tied to a need. Each call returns an RxJava Observable that is subscribed on
 * the IO scheduler, so callers must pick their own observe thread. Every call asks Services for a
 * fresh API service, built from the subdomain and session API token held by BaseRepository. Two
 * private helpers turn the caller's arguments into JSON request bodies.
 */
package org.valvolor.app.Activities.ChatThreads.ChatThreadActivity

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.valvolor.api.Models.ChatRoomThread
import org.valvolor.api.Models.EncouragementsWrapper
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.Services
import org.json.JSONObject

class ChatThreadRepository(
        user: User,
        subdomain: String
): BaseRepository(user, subdomain) {

    /**
     * This gets the chat thread.
     */
    fun getChatRoomThread(chatRoomId: Int): Observable<ChatRoomThread> {
        // flatMap unwraps encouragementChatRoom, so subscribers receive the thread itself rather
        // than the response wrapper.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getChatRoomThread(chatRoomId)
            .flatMap{ Observable.just(it.encouragementChatRoom) }
            .subscribeOn(Schedulers.io())
    }

    /**
     * This sends a message to a beacon holder in an existing conversation.
     */
    fun sendMessage(beaconId: String, message: String, shouldCreditUser: Boolean): Observable<EncouragementsWrapper> {
        // The session token travels as a separate argument beside the body, and beaconId
        // identifies the conversation.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .sendMessageToBeaconHolder(beaconId, getSendMessageRequestParams(message, shouldCreditUser), userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    /**
     * This sends a message to a beacon holder for a specific need.
     */
    fun sendMessageWithNeed(message: String, shouldCreditUser: Boolean, needId: Int, homelessId: Int): Observable<EncouragementsWrapper> {
        // The user id is read from session data rather than taken from the caller, so it matches
        // the signed-in user.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .sendMessageToBeaconHolderWithNeed(getSendMessageForNeed(message, shouldCreditUser, needId, userSessionData.userId, homelessId))
            .subscribeOn(Schedulers.io())
    }

    /**
     * Params needed for sending a message to a beacon holder for an existing thread.
     */
    private fun getSendMessageRequestParams(message: String, creditUser: Boolean): RequestBody {
        val jsonParams = JSONObject().apply {
            put("message", message)
            // The flag is sent as the string "true" or "false". The need body sends
            // should_credit_sender as a JSON boolean instead.
            put("credit_user", creditUser.toString())
        }

        return jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    }

    /**
     * Params needed for sending a message for a specific need.
     */
    private fun getSendMessageForNeed(message: String, creditUser: Boolean, need_id: Int, user_id: Int, homelessId: Int): RequestBody {
        val json = JSONObject()
        json.put("message", message)
        json.put("need_id", need_id)
        json.put("should_credit_sender", creditUser)
        json.put("user_id", user_id)
        json.put("homeless_id", homelessId)

        val wrapperObject = JSONObject()
        // The fields are nested under one key, e.g.
        // {"need_encouragement":{"message":"hi","need_id":5,"should_credit_sender":true,"user_id":9,"homeless_id":3}}.
        wrapperObject.put("need_encouragement", json)
        return wrapperObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    }

}
