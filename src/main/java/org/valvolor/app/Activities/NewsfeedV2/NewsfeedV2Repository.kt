package org.valvolor.app.Activities.NewsfeedV2

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BeaconHolderWrapperArrayForTabs
import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.FavorExternalWrapper
import org.valvolor.api.Models.FollowBeaconHolderResponse
import org.valvolor.api.Models.FollowedHolder
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedBeaconRedemption
import org.valvolor.api.Models.NewsfeedCategories
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.api.Models.NewsfeedImpactStories
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.api.Models.NewsfeedNeedsResponse
import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.api.Models.NewsfeedTouchpointsResponse
import org.valvolor.api.Models.NotificationRegistrationResponse
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseRepository
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.Services

/**
 * All calls return cold Observables: no request goes out until a caller subscribes. None sets
 * observeOn, so results arrive on a background thread and callers must switch threads before
 * touching views.
 */
class NewsfeedV2Repository(userSessionData: User, subdomain: String) :
    BaseRepository(userSessionData, subdomain) {

    /**
     * Collects newsfeed categories
     *
     * @return A list of [NewsfeedCategory] objects
     */
    fun getNewsfeedCategories(): Observable<List<NewsfeedCategory>> {
        // Each wrapper is unwrapped with flatMap and Observable.just. If the unwrapped value is
        // null, Observable.just throws and the stream ends in onError rather than emitting.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken).getNewsfeedCategories()
            .flatMap { wrapper: NewsfeedCategories ->
                Observable.just(
                    wrapper.categories.map { it.category }
                )
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects donations for a given page
     *
     * @param page - page to load
     * @return a list of [NewsfeedPayment] objects
     */
    fun getDonations(page: Int): Observable<List<NewsfeedPayment>> {
        return Services.getAPIv3Service(
            subdomain,
            userSessionData.apiToken
        ).getNewsfeedDonations(page)
            .flatMap { wrapper ->
                Observable.just(wrapper.beaconDonations)
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects goal actions for a given page
     *
     * @param page - page to load
     * @return a list of [GoalAction] objects
     */
    fun getGoalActions(page: Int): Observable<List<GoalAction>> {
        return Services.getAPIv3Service(
            subdomain,
            userSessionData.apiToken
        ).getNewsfeedGoalActions(page)
            .flatMap { wrapper ->
                Observable.just(wrapper.goalActions)
            }
            .subscribeOn(Schedulers.newThread())
    }

    fun getUnsettledPendingPayments(): Observable<List<PendingPayment>> {
        // Unlike the paged newsfeed calls, this request also sends the session token.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getUnsettledPendingPayments(userSessionData.sessionToken)
            .flatMap { wrapper ->
                Observable.just(wrapper.pendingPayments)
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects impact stories
     *
     * @return a list of [NewsfeedImpactStory] objects
     */
    fun getImpactStories(): Observable<List<NewsfeedImpactStory>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken).getNewsfeedImpactStories()
            .flatMap { wrapper: NewsfeedImpactStories ->
                Observable.just(
                    wrapper.stories
                )
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects beacon redemptions for a given page
     *
     * @param page - page to load
     * @return a list of [NewsfeedBeaconRedemption] objects
     */
    fun getRedemptions(page: Int): Observable<List<NewsfeedBeaconRedemption>> {
        return Services.getAPIv3Service(
            subdomain,
            userSessionData.apiToken
        ).getNewsfeedBeaconRedemptions(page)
            .flatMap { wrapper ->
                Observable.just(wrapper.beaconRedemptions)
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects a page of low income holders
     *
     * @param page - page to load
     * return A list of [BeaconHolder] objects
     */
    fun getLowIncomeHolders(page: Int): Observable<List<BeaconHolder>> {
        // Each wrapped entry is reduced to its beaconHolder, keeping the server order.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getLowIncomeBeaconHolders(userSessionData.sessionToken, page)
            .flatMap { wrapper ->
                Observable.just(wrapper.holders.map { it.beaconHolder })
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects a list of holders followed by the current user
     *
     */
    fun getHoldersFollowed(): Observable<List<FollowedHolder>> {
        // Sends both the session token and the current userId, so the list belongs to the user in
        // userSessionData.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getFollowedHolders(
                userSessionData.sessionToken,
                userSessionData.userId
            )
            .flatMap { wrapper ->
                Observable.just(wrapper.holdersFollowing)
            }
                .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects a list of holders followed by the current user, mapped by the beaconId
     *
     */
    fun getHoldersFollowedByBeaconId(beaconIdList: List<String> = ArrayList()): Observable<BeaconHolderWrapperArrayForTabs> {
        // The default empty list is sent unchanged. The whole wrapper is emitted, so callers read
        // the per-beacon grouping themselves.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getFollowedHoldersByBeaconId(userSessionData.sessionToken, beaconIdList)
            .flatMap { wrapper ->
                Observable.just(wrapper)
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Attempts to follow a beacon holder
     *
     * @param beaconId - id of holder to follow
     * return A [FollowBeaconHolderResponse] object
     */
    fun followBeaconHolder(beaconId: String): Observable<FollowBeaconHolderResponse> {
        // Emits the raw response with no unwrapping, so callers must read it to learn the outcome.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .followBeaconHolder(beaconId, userSessionData.sessionToken)
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects needs for a given page
     *
     * @param page - page to load
     * @return a list of [Need] objects
     */
    fun getNeeds(page: Int): Observable<List<Need>> {
        return Services.getAPIv3Service(
            subdomain,
            userSessionData.apiToken
        ).getNewsfeedNeeds(page)
            .flatMap { wrapper: NewsfeedNeedsResponse ->
                Observable.just(
                    wrapper.needs
                )
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Collects touchpoints for a given page
     *
     * @param page - page to load
     * @return a list of [Touchpoint] objects
     */
    fun getTouchpoints(page: Int): Observable<List<Touchpoint>> {
        return Services.getAPIv3Service(
            subdomain,
            userSessionData.apiToken
        ).getNewsfeedTouchpoints(page)
            .flatMap { wrapper: NewsfeedTouchpointsResponse ->
                Observable.just(
                    wrapper.touchpoints
                )
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Loads a list of touchpoint questions
     *
     * @return a list of [TouchpointQuestion] objects
     */
    fun getTouchpointQuestions(): Observable<List<TouchpointQuestion>> {
        // The service result is passed through unchanged, with no wrapper to unwrap.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTouchpointQuestionsWithSliderOptions()
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Loads a list of determinant ranks
     *
     * @return a list of [DeterminantRank] objects
     */
    fun getDeterminantRanks(): Observable<List<DeterminantRank>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getDeterminantRanks()
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Retrieves announcements
     *
     * @return A list of [Highlight] objects
     */
    fun getAnnouncements(): Observable<List<Highlight>> {
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getHighlights(userSessionData.sessionToken)
            .flatMap { wrapper ->
                Observable.just(wrapper.highlights)
            }
            .subscribeOn(Schedulers.newThread())
    }

    /**
     * Calls get support status endpoint.
     *
     * @param app - The app name (e.g. citygoer)
     * @param version - The semantic version to check support status for (e.g. 2.1.2)
     *
     * @return - [StatusSupport] indicating if given versions' usage is supported
     */
    fun getVersionSupport(app: String, version: String): Observable<StatusSupport> {
        // Only the app name and version are sent, with no session token.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getSupportStatus(app, version)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Creates a payment profile for the current user
     */
    fun createNewUserPaymentProfile(): Observable<User> {
        // Emits the User returned by the server. userSessionData in this repository is not
        // replaced with it.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .createPaymentProfile(userSessionData.userId, userSessionData.sessionToken)
            .subscribeOn(Schedulers.io())
    }

    /**
     * Registers the FCM token of the current user's device
     *
     * @param fcmToken - the new token
     */
    fun registerFCMToken(fcmToken: String): Observable<NotificationRegistrationResponse> {
        // Sends the given FCM token together with the current userId and session token.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .registerCitygoerDevice(
                userSessionData.userId,
                fcmToken,
                userSessionData.sessionToken
            )
            .subscribeOn(Schedulers.io())
    }

    fun fetchHolderTeam(homelessId: Int): Observable<HolderTeam> {
        // subscribeOn takes effect wherever it sits in the chain, so placing it before flatMap
        // still runs the whole request on the io scheduler.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getTeamPreview(homelessId)
            .subscribeOn(Schedulers.io())
            .flatMap { wrapper ->
                Observable.just(wrapper.holderTeam)
            }
    }

    fun getFavors(homelessId: Int): Observable<FavorExternalWrapper> {
        // The flatMap below re-emits the wrapper unchanged. No field is unwrapped.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .getFavorsForHolder(homelessId)
            .subscribeOn(Schedulers.io())
            .flatMap { wrapper ->
                Observable.just(wrapper)
            }
    }

    /**
     * Each response entry is unwrapped to its beaconHolder and gathered in response order into one
     * list, emitted once.
     */
    fun search(keyword: String): Observable<ArrayList<BeaconHolder>> {
        // Strip non-word characters and underscores from the search term
        val sanitizedKeyword = keyword.replace("(\\W|_)+".toRegex(), "")

        // The seed list below is created once, when search() builds the chain. Subscribe to each
        // returned Observable only once, or a second subscription adds its results to the same
        // list.
        return Services.getAPIv3Service(subdomain, userSessionData.apiToken)
            .searchForBeaconHolderHandle(userSessionData.sessionToken, sanitizedKeyword, getStages())
            .flatMap { beaconHolderScoreWrapper ->
                return@flatMap Observable.fromIterable(beaconHolderScoreWrapper)
            }
            .flatMap { beaconHolderScoreWrapper ->
                return@flatMap Observable.just(beaconHolderScoreWrapper.beaconHolder)
            }
            .reduce(arrayListOf<BeaconHolder>(), { holders, beaconHolder ->
                holders.add(beaconHolder)
                // With a seed, reduce emits the seed even when no items arrive, so an empty
                // response yields an empty list rather than an empty stream.
                return@reduce holders
            })
            .toObservable()
            .subscribeOn(Schedulers.io())
    }

    // Holder stages to include in search results, depending on the app flavor
    private fun getStages(): ArrayList<String> {
        // A fresh list is built on every call, so callers may change it without affecting later
        // searches.
        val statuses = arrayListOf<String>()

        val appFlavor = AppFlavorController.getInstance().flavorType
        // The CITYGOER flavor only searches LIVE and NEEDS_REVIEW holders. Every other flavor also
        // includes EXITED and DRAFT holders.
        if (appFlavor == AppFlavorController.AppFlavor.CITYGOER) {
            statuses.add("LIVE")
            statuses.add("NEEDS_REVIEW")
        } else {
            statuses.add("LIVE")
            statuses.add("EXITED")
            statuses.add("DRAFT")
            statuses.add("NEEDS_REVIEW")
        }

        return statuses
    }
}
