/*
 * Runs the comment screen for one root team message. Each action calls the repository, observes on
 * the Android main thread, and passes the resulting TeamMessage to a LiveData field and then to an
 * optional callback. Subscriptions are added to the inherited disposables. Errors go to
 * handleError.
 */
package org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class TeamChatCommentsViewModel(
    user: User,
    val beaconHolder: BeaconHolder,
    val rootMessage: TeamMessage,
    private val repository: TeamChatCommentsRepository
) : BaseViewModel(user) {

    val postCommentResponse: MutableLiveData<TeamMessage?> = MutableLiveData(null)
    val likeMessageResponse: MutableLiveData<TeamMessage?> = MutableLiveData(null)


    /**
     * The comment is sent to beaconHolder's id and threaded under rootMessage's id. The loading
     * flag is cleared on both success and error, after the callback has run.
     */
    fun postTeamComment(message: String, onSuccess: (TeamMessage) -> Unit = {}) {
        setLoading(true)
        disposables.add(
            repository.postTeamComment(
                beaconHolder.id,
                message,
                rootMessage.id
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        postCommentResponse.value = response
                        onSuccess(response)
                        setLoading(false)
                    }, { error ->
                        handleError(error)
                        setLoading(false)
                    })
        )
    }

    /**
     * Unlike posting, liking leaves the loading flag untouched.
     */
    fun likeTeamMessage(teamMessage: TeamMessage, onSuccess: (TeamMessage) -> Unit = {}) {
        disposables.add(
            repository.likeTeamMessage(teamMessage.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        likeMessageResponse.value = response
                        onSuccess(response)
                    }, { error ->
                        handleError(error)
                    })
        )
    }

    /**
     * Nothing is fetched up front, because the screen works from the rootMessage it was given.
     */
    override fun loadData() {
    }

}
