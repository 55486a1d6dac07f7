/*
 * Drives a team chat screen. It pages and filters team messages, follows a beacon holder, posts
 * and likes messages, and loads team and favor data through the repository, publishing each result
 * to LiveData on the main thread. Requests that show progress set a named flag in loadedFlags to
 * false when they start and back to true on success or error. The shared loading state stays on
 * while any flag is false. Call reloadData to reset page and hasMoreMessages before fetching again
 * from the first page.
 */
package org.valvolor.app.Activities.TeamChatActivity

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class TeamChatViewModel(user: User, val beaconHolder: BeaconHolder, private val repository: TeamChatRepository)
    : BaseViewModel(user) {

    companion object {
        const val TEAM_MESSAGES_TAG = "TEAM_MESSAGES_TAG"
        const val FOLLOW_BEACON_HOLDER_TAG = "FOLLOW_BEACON_HOLDER_TAG"
        const val POST_TEAM_MESSAGE_TAG = "POST_TEAM_MESSAGE_TAG"
        const val LIKE_TEAM_MESSAGE_TAG = "LIKE_TEAM_MESSAGE_TAG"
        const val PER_PAGE = 10
    }

    /**
     * Next page to request; it is set from the page number the server returns, not incremented
     * locally.
     */
    var page = 1
    var hasMoreMessages = true

    // live data
    val isSubscribed = MutableLiveData(beaconHolder.subscribed)
    /**
     * Holds only the most recently loaded page, already filtered; earlier pages are not kept here.
     */
    val teamMessages = MutableLiveData<TeamMessagesWrapper>(null)
    val postMessageResponse = MutableLiveData<TeamMessage>(null)
    val likeMessageResponse = MutableLiveData<TeamMessage>(null)
    val pictureUri = MutableLiveData<Uri?>()
    var pictureUriPath: String? = null
    /**
     * One LiveData per team chat key, created on the first getFavors call for that key and reused
     * afterwards.
     */
    var favorWrapperForTeamChat: MutableMap<String, MutableLiveData<FavorWrapper>> = mutableMapOf()
    var team: MutableLiveData<HolderTeam> = MutableLiveData(null)

    override fun loadData() {
        TODO("Not yet implemented")
    }

    /**
     * Restarts paging from page 1, but the in-flight guard in loadTeamMessages still applies, so a
     * reload during a running fetch does nothing.
     */
    fun reloadData() {
        page = 1
        hasMoreMessages = true
        loadTeamMessages()
    }

    fun loadTeamMessages() {
        // Returns early after the last page or while a message fetch is still running, so repeated
        // calls cannot request the same page twice.
        if (!hasMoreMessages || !isLoadingCompleted(TEAM_MESSAGES_TAG).value!!) return

        setLoadedAndUpdateCompleted(TEAM_MESSAGES_TAG, false)
        val disposable = repository.getTeamMessages(beaconHolder.id!!, page, PER_PAGE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ wrapper ->
                page = wrapper.page + 1

                // Uses the unfiltered count. With perPage 10, a page of 7 messages ends paging,
                // while a page of 10 keeps it going even if filtering leaves fewer.
                if (wrapper.messages.size < wrapper.perPage) {
                    hasMoreMessages = false
                }

                // keep only selected nonprofit team messages
                val teamMessagesList: MutableList<TeamMessage> = mutableListOf()
                // Only NonprofitTeamMessage entries are kept. A one-time goal action is checked
                // first, then a need with a positive amount. Plain messages are kept unless they
                // contain one of the listed phrases. A message with any other goal action and no
                // need is dropped.
                wrapper.messages.forEach { teamMessage ->
                    if (teamMessage.type == "NonprofitTeamMessage") {
                        if (teamMessage.goalAction != null && teamMessage.goalAction!!.actionType == "one_time") {
                            teamMessagesList.add(teamMessage)
                        } else if (teamMessage.need != null && teamMessage.need!!.amount > 0) {
                            teamMessagesList.add(teamMessage)
                        } else if (teamMessage.need == null && teamMessage.goalAction == null) { // message only
                            // Include all messages except those with exceptions
                            if (!teamMessage.message.contains("Thanks to your support") &&
                                !teamMessage.message.contains("Woohoo!") &&
                                !teamMessage.message.contains("just had a check-in") &&
                                !teamMessage.message.contains("Let's use this space to")
                            ) {
                                teamMessagesList.add(teamMessage)
                            }
                        }
                    }
                }

                // Replaces the list inside the wrapper, so observers get the filtered messages
                // together with the server's paging fields.
                wrapper.messages = teamMessagesList

                teamMessages.value = wrapper

                setLoadedAndUpdateCompleted(TEAM_MESSAGES_TAG, true)
            }, { e ->
                handleError(e)
                // The flag is restored on error as well; otherwise the guard above would block
                // every later fetch.
                setLoadedAndUpdateCompleted(TEAM_MESSAGES_TAG, true)
            })

        disposables.add(disposable)
    }


    fun followBeaconHolder() {
        setLoadedAndUpdateCompleted(FOLLOW_BEACON_HOLDER_TAG, false)

        val disposable = repository.followBeaconHolder(beaconHolder.beaconId!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.success) {
                    isSubscribed.value = true
                    setLoadedAndUpdateCompleted(FOLLOW_BEACON_HOLDER_TAG, true)
                } else {
                    // A reported failure is wrapped as a Throwable built from response.errors, so
                    // it goes through the same error path as a transport error.
                    handleError(Throwable(response.errors))
                    setLoadedAndUpdateCompleted(FOLLOW_BEACON_HOLDER_TAG, true)
                }
            }, { e ->
                handleError(e)
                setLoadedAndUpdateCompleted(FOLLOW_BEACON_HOLDER_TAG, true)
            })

        disposables.add(disposable)
    }


    fun postTeamMessage(message: String, onSuccess: (TeamMessage) -> Unit = {}) {
        setLoadedAndUpdateCompleted(POST_TEAM_MESSAGE_TAG, false)
        // Sends the picture stored by setPictureUri, if any, with the text; nothing here clears it
        // after posting.
        val disposable =
            repository.postTeamMessage(beaconHolder.id!!, message, pictureUri.value, pictureUriPath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ post ->
                    postMessageResponse.value = post
                    // The callback runs before the flag is restored, so the post still counts as
                    // in progress while it runs.
                    onSuccess(post)
                    setLoadedAndUpdateCompleted(POST_TEAM_MESSAGE_TAG, true)
                }, { e ->
                    handleError(e)
                    setLoadedAndUpdateCompleted(POST_TEAM_MESSAGE_TAG, true)
                })

        disposables.add(disposable)
    }

    fun likeTeamMessage(teamMessage: TeamMessage, onSuccess: (TeamMessage) -> Unit = {}) {
        // Liking changes no loading flag, so it does not affect the shared loading state.
        val disposable = repository.likeTeamMessage(teamMessage.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ message ->
                likeMessageResponse.value = message

                onSuccess(message)
            }, { e ->
                handleError(e)
            })
        disposables.add(disposable)
    }

    /**
     * loads team for holders
     */
    fun loadTeamForHolder(holderId: Int) {
        val disposable = repository.fetchHolderTeam(holderId)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ team ->
                this.team.value = team
            }, { e ->
                handleError(e)
            })
        disposables.add(disposable)
    }

    /**
     * Stores the Uri and its path together; postTeamMessage reads both on the next post.
     */
    fun setPictureUri(pictureUri: Uri?, path: String) {
        this.pictureUri.value = pictureUri
        pictureUriPath = path
    }


    /**
     * The flag must be one of the four keys in loadedFlags; any other string throws on the
     * non-null assertion.
     */
    private fun setLoadedAndUpdateCompleted(flag: String, loaded: Boolean) {
        loadedFlags[flag]!!.value = loaded
        updateCompleted()
    }

    /**
     * Loading stays on while any flag is false. For example, a running message fetch keeps it on
     * even after a follow finishes.
     */
    private fun updateCompleted() {
        setLoading(!isLoadingCompleted())
    }

    /**
     * Every flag starts true, meaning idle, and is false only while its request runs.
     */
    private val loadedFlags: MutableMap<String, MutableLiveData<Boolean>> = mutableMapOf(
        TEAM_MESSAGES_TAG to MutableLiveData(true),
        FOLLOW_BEACON_HOLDER_TAG to MutableLiveData(true),
        POST_TEAM_MESSAGE_TAG to MutableLiveData(true),
        LIKE_TEAM_MESSAGE_TAG to MutableLiveData(true)
    )

    private fun isLoadingCompleted(): Boolean {
        // ANDs every flag; the map always has four entries, so reduce never gets an empty list.
        return loadedFlags.values.map { it.value!! }.reduce { acc, b -> acc && b }
    }

    fun flagSubsetCompleted(subset: List<String>): Boolean {
        // The subset must be non-empty, because reduce throws on an empty list, and each name must
        // be a key of loadedFlags.
        return subset.map { loadedFlags[it]!!.value!! }.reduce { acc, b -> acc && b }
    }

    fun isLoadingCompleted(flag: String): MutableLiveData<Boolean> {
        return loadedFlags[flag]!!
    }


    fun getFavors(homelessId: Int, teamChat: String) {
        // Creates the holder only once per key, so a repeated call updates the LiveData already
        // being observed.
        if (favorWrapperForTeamChat[teamChat] == null) {
            favorWrapperForTeamChat.put(teamChat, MutableLiveData(null))
        }

        val disposable = repository.getFavors(homelessId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ favorWrapper ->
                favorWrapperForTeamChat[teamChat]!!.value = favorWrapper.holderTeamFavor
            }, { e -> handleError(e) })
        disposables.add(disposable)
    }
}
