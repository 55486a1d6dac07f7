/*
 * Loads the user's followed holders and one page of sighting history, exposing each through
 * LiveData. A map of per-request flags drives the shared loading state, so loading stays on while
 * either request is pending. Both success and failure clear a request's flag before data is
 * published or the error is handled.
 */
package org.valvolor.app.Activities.EngagementHistoryActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers

import org.valvolor.api.Models.FollowedHolder
import org.valvolor.api.Models.SightingHistoryResponseElement
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class EngagementHistoryViewModel(user: User, private val repository: EngagementHistoryRepository) : BaseViewModel(user) {
    companion object {
        const val SIGHTING_HISTORY = "SIGHTING_HISTORY"
        const val FOLLOWING_UPDATES = "FOLLOWING_UPDATES"
    }
    /**
     * true means that request is not pending; both start true, so nothing shows as loading before
     * loadData.
     */
    private var loadedFlags = mutableMapOf(SIGHTING_HISTORY to true, FOLLOWING_UPDATES to true)

    var holdersFollowing = MutableLiveData<List<FollowedHolder>>(ArrayList())
    var sightings = MutableLiveData<List<SightingHistoryResponseElement>>(ArrayList())
    private var sightingsPage = 1

    override fun loadData() {
        loadFollowedHolders()
        loadSightings()
    }

    private fun loadFollowedHolders() {
        // Trace: both loads start, giving flags false/false and loading on; following finishes,
        // giving true/false and still loading; sightings finish, giving true/true and loading off.
        setLoadedAndUpdateCompleted(FOLLOWING_UPDATES, false)
        disposables.add(
            repository
                .getFollowing()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        setLoadedAndUpdateCompleted(FOLLOWING_UPDATES, true)
                        holdersFollowing.value = it.holdersFollowing
                    },
                    {
                        setLoadedAndUpdateCompleted(FOLLOWING_UPDATES, true)
                        handleError(it)
                    }
                )
        )
    }

    /**
     * sightingsPage starts at 1 and rises by one after each successful page when
     * shouldIncrementPage is true; a failed request leaves it unchanged, so the next call asks for
     * the same page.
     */
    private fun loadSightings(shouldIncrementPage: Boolean = true) {
        setLoadedAndUpdateCompleted(SIGHTING_HISTORY, false)
        disposables.add(
            repository
                .getSightings(sightingsPage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        setLoadedAndUpdateCompleted(SIGHTING_HISTORY, true)
                        // Replaces the list with this page's items rather than appending to
                        // earlier pages.
                        sightings.value = it.getSightings()
                        if (shouldIncrementPage) sightingsPage++
                    },
                    {
                        setLoadedAndUpdateCompleted(SIGHTING_HISTORY, true)
                        handleError(it)
                    }
                )
        )
    }

    private fun setLoadedAndUpdateCompleted(flag: String, loaded: Boolean) {
        loadedFlags[flag] = loaded
        updateCompleted()
    }

    private fun updateCompleted() {
        this.setLoading(!isLoadingCompleted())
    }

    private fun isLoadingCompleted(): Boolean {
        // The map always holds both keys, so reduce never sees an empty collection; the result is
        // true only when every flag is true.
        return loadedFlags.values.reduce { acc, b -> acc && b }
    }

    fun isLoadingCompleted(flag: String): Boolean {
        // Only SIGHTING_HISTORY and FOLLOWING_UPDATES are keys; any other flag returns null and
        // the !! throws.
        return loadedFlags[flag]!!
    }

}
