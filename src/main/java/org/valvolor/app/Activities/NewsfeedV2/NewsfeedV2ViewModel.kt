/*
 * Drives a newsfeed screen by fetching each feed section, team chat messages and follow state
 * through two repositories, and publishing the results in LiveData fields. loadData fetches the
 * category list, and loadCategory then starts the loaders for whichever categories came back. Each
 * loader sets its tag in loadedFlags to false before its request and back to true on success or
 * failure, and every change recomputes the shared loading state from all the flags. Results are
 * delivered on the Android main thread, and each subscription is added to disposables. Team chat
 * state lives in maps keyed by a team chat string; entries are created lazily on first use, with a
 * page counter per chat.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.net.Uri
import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.FollowBeaconHolderResponse
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.NewsfeedBeaconRedemption
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.api.Models.NewsfeedNeedPayment
import org.valvolor.api.Models.NewsfeedPayment
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.User
import org.valvolor.api.NetworkRequestError
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.TeamChatActivity.TeamChatRepository
import org.valvolor.app.Utils.AppFlavorController

/**
 * Takes a user, which is passed to BaseViewModel, a NewsfeedV2Repository for feed, follow, favor
 * and version requests, and a TeamChatRepository for fetching, posting and liking team messages.
 */
class NewsfeedV2ViewModel(user: User, private val repository: NewsfeedV2Repository, private val teamChatRepository: TeamChatRepository): BaseViewModel(user) {

    companion object {
        val TEAM = "TEAM"

        // Note; these string values for the tags must match up with the `value` property on each
        // `NewsfeedCategory` enum entry.
        val NEWSFEED_CATEGORIES = "NEWSFEED_CATEGORIES"
        /**
         * Because these reuse the enum values, the loader flag for a category can be looked up
         * with the same string the category carries.
         */
        val DONATIONS = NewsfeedCategory.DONATIONS.value
        val GOALS = NewsfeedCategory.GOALS.value
        val IMPACT_STORIES = NewsfeedCategory.IMPACT_STORIES.value
        val LOW_INCOME_HOLDERS = NewsfeedCategory.LOW_INCOME_HOLDERS.value
        val NEEDS = NewsfeedCategory.NEEDS.value
        val REDEMPTIONS = NewsfeedCategory.REDEMPTIONS.value
        val TOUCHPOINTS = NewsfeedCategory.TOUCHPOINTS.value
        val ANNOUNCEMENTS = NewsfeedCategory.ANNOUNCEMENTS.value

        // Note: These are unique tags used for the local map `loadedFlags`, and cant overlap with
        //  any of the constants already provided above
        val VERSION_SUPPORT = "VERSION_SUPPORT"
        val CREATE_PAYMENT_PROFILE = "CREATE_PAYMENT_PROFILE"
        val SEARCH_BAR = "SEARCH_BAR"
        val TOUCHPOINT_QUESTIONS = "TOUCHPOINT_QUESTIONS"
        val SDOH_DETERMINANT_RANK_NAMES = "SDOH_DETERMINANT_RANK_NAMES"
        val FOLLOWED_BEACON_HOLDERS = "FOLLOWED_BEACON_HOLDERS"
        val START_FOLLOWING_BEACON_HOLDER = "START_FOLLOWING_BEACON_HOLDER"
        val UNSETTLED_PENDING_PAYMENTS = "UNSETTLED_PENDING_PAYMENTS"

        /**
         * Page size passed to getTeamMessages for every team chat request.
         */
        const val PER_PAGE = 10

        /**
         * Keys of loadedTeamFlags. That map is separate from loadedFlags, so these tags take no
         * part in the overall loading state computed by isLoadingCompleted().
         */
        const val TEAM_MESSAGES_TAG = "TEAM_MESSAGES_TAG"
        const val FOLLOW_BEACON_HOLDER_TAG = "FOLLOW_BEACON_HOLDER_TAG"
        const val POST_TEAM_MESSAGE_TAG = "POST_TEAM_MESSAGE_TAG"
        const val LIKE_TEAM_MESSAGE_TAG = "LIKE_TEAM_MESSAGE_TAG"
    }

    /**
     * Set to true only by createNewUserPaymentProfile, and only when the session user is new.
     */
    val shouldStartTrackingRegistration = MutableLiveData<Boolean>(false)
    val versionSupport = MutableLiveData<StatusSupport>()
    /**
     * Replaced as a whole by loadNewsfeedCategories; its contents decide which section loaders
     * run.
     */
    val newsfeedCategories = MutableLiveData<List<NewsfeedCategory>>(emptyList())
    val impactStories = MutableLiveData<List<NewsfeedImpactStory>>(emptyList())
    val lowIncomeBeaconHolders = MutableLiveData<List<BeaconHolder>>(emptyList())
    val redemptions = MutableLiveData<List<NewsfeedBeaconRedemption>>(emptyList())
    val needs = MutableLiveData<List<Need>>(emptyList())
    /**
     * Built from the same Need objects as needs, so a change made through this map, as in
     * needHasNewPayment, also shows in the list items.
     */
    var needsMap: Map<Int, Need> = mapOf()
    val touchpoints = MutableLiveData<List<Touchpoint>>(emptyList())
    val announcements = MutableLiveData<List<Highlight>>(emptyList())
    val donations = MutableLiveData<List<NewsfeedPayment>>(emptyList())

    var loadingOneCategory = false

    val goals = MutableLiveData<List<GoalAction>>(emptyList())

    /**
     * Holds one LiveData per team chat string, created by getFavors on the first request for that
     * chat and reused afterwards.
     */
    var favorWrapperForTeamChat = mutableMapOf<String, MutableLiveData<FavorWrapper>>()

    var currentPosition = MutableLiveData<Int>(0)

    // Represents the last message that was posted
    val postMessageResponse = MutableLiveData<TeamMessage>(null)

    // Represents the last message that was liked
    val likeMessageResponse = MutableLiveData<TeamMessage>(null)


    /**
     * Per-chat flag that is false while a loadTeamMessages request is running and true once that
     * request succeeds or fails.
     */
    val loadingMessagesForTeamChat: MutableMap<String, MutableLiveData<Boolean>> = mutableMapOf()

    /**
     * Holds the latest page of filtered messages for each chat; a new page replaces the previous
     * one rather than being appended.
     */
    val messagesForTeamChat: MutableMap<String, MutableLiveData<TeamMessagesWrapper>> = mutableMapOf()
    /**
     * Next page number to request for each chat. It starts at 1 and is advanced from the page
     * number the server reports.
     */
    val pageForTeamChat: MutableMap<String, Int> = mutableMapOf()

    // Contains the picture that we'd send along with the message
    val pictureUri = MutableLiveData<Uri?>()

    /** TEAM DATA  **/
    val team = MutableLiveData<HolderTeam?>()

    /** SDOH SERVICE PROVISIONS **/
    var determinantRankNames: Map<Int, String> = mutableMapOf()
    /**
     * Cache of questions by id; loadTouchpointQuestions sends its request only while this map is
     * empty.
     */
    val touchpointQuestionMap = mutableMapOf<Int, TouchpointQuestion>()

    /** PENDING PAYMENTS **/
    val stakedPendingPayments = MutableLiveData<Map<Int, PendingPayment>>(emptyMap())

    /**
     * Holds the beaconId values of followed holders; getFilteredLowIncomeBeaconHolders uses it to
     * hide holders that are already followed.
     */
    val followedBeaconHolders = MutableLiveData<MutableSet<String>>(mutableSetOf())
    val followedMembers = MutableLiveData<ArrayList<BeaconHolder>>(ArrayList())
    /**
     * Set after a successful follow request, pairing the holder that was followed with the server
     * response.
     */
    val followHolderResponse = MutableLiveData<Pair<BeaconHolder, FollowBeaconHolderResponse>>(null)

    /** Tab Components **/
    var searchBeaconHolders = MutableLiveData<ArrayList<BeaconHolder>>(ArrayList())
    var announcementList = MutableLiveData<ArrayList<BeaconHolder>>(ArrayList())
    val nearbyProfiles = MutableLiveData<MutableMap<String, BeaconHolder>>(mutableMapOf())

    /** STATES **/
    /**
     * A map containing flags indicating if data loading/processing is completed for a particular key.
     */
    private var loadedTeamFlags = mutableMapOf(
        TEAM_MESSAGES_TAG to MutableLiveData(true),
        FOLLOW_BEACON_HOLDER_TAG to MutableLiveData(true),
        POST_TEAM_MESSAGE_TAG to MutableLiveData(true),
        LIKE_TEAM_MESSAGE_TAG to MutableLiveData(true)
    )
    /**
     * Every flag starts true, meaning nothing is pending. A loader sets its key to false when it
     * starts and back to true on success or failure, so overall loading is finished only when
     * every value is true. Any key passed to setLoadedAndUpdateCompleted must appear here, or the
     * !! lookup throws.
     */
    private var loadedFlags = mutableMapOf(
        TEAM to MutableLiveData(true),
        NEWSFEED_CATEGORIES to MutableLiveData(true),
        VERSION_SUPPORT to MutableLiveData(true),
        CREATE_PAYMENT_PROFILE to MutableLiveData(true),
        DONATIONS to MutableLiveData(true),
        GOALS to MutableLiveData(true),
        IMPACT_STORIES to MutableLiveData(true),
        LOW_INCOME_HOLDERS to MutableLiveData(true),
        NEEDS to MutableLiveData(true),
        REDEMPTIONS to MutableLiveData(true),
        TOUCHPOINTS to MutableLiveData(true),
        ANNOUNCEMENTS to MutableLiveData(true),
        SEARCH_BAR to MutableLiveData(true),
        TOUCHPOINT_QUESTIONS to MutableLiveData(true),
        SDOH_DETERMINANT_RANK_NAMES to MutableLiveData(true),
        FOLLOWED_BEACON_HOLDERS to MutableLiveData(true),
        START_FOLLOWING_BEACON_HOLDER to MutableLiveData(true),
        UNSETTLED_PENDING_PAYMENTS to MutableLiveData(true)
    )

    val allCategoriesLoaded = MutableLiveData(false)

    /**
     * The parameterless entry point always performs an initial load, which includes payment
     * profile creation and the version check.
     */
    override fun loadData() {
        this.loadData(true)
    }

    /**
     * A refresh (false) skips profile creation and the version check, and only refetches the
     * categories and announcements.
     */
    fun loadData(isInitialLoad: Boolean) {
        if (isInitialLoad) {
            createNewUserPaymentProfile()
            loadVersionSupport()
        }

        loadNewsfeedCategories()
        // Announcements are fetched on every call, whether or not the category list includes
        // ANNOUNCEMENTS.
        loadAnnouncements()
    }

    private fun loadCategories(newsfeedCategories: List<NewsfeedCategory>) {
        newsfeedCategories.forEach(this::loadCategory)
    }

    /**
     * Each paged section starts at page 1. LOW_INCOME_HOLDERS starts three requests, two of which
     * share the FOLLOWED_BEACON_HOLDERS flag through a counter. TOUCHPOINTS also fetches questions
     * and rank names, which are cached after their first non-empty result. Categories not listed
     * here start nothing.
     */
    private fun loadCategory(newsfeedCategory: NewsfeedCategory) {
        when (newsfeedCategory) {
            NewsfeedCategory.DONATIONS -> loadDonations(1)
            NewsfeedCategory.GOALS -> loadGoals(1)
            NewsfeedCategory.IMPACT_STORIES -> loadImpactStories()
            NewsfeedCategory.LOW_INCOME_HOLDERS -> {
                this.loadLowIncomeHolders(1)
                this.loadHolderIdsFollowed()
                this.loadHoldersFollowed()
            }
            NewsfeedCategory.NEEDS -> loadNeeds(1)
            NewsfeedCategory.REDEMPTIONS -> loadRedemptions(1)
            NewsfeedCategory.TOUCHPOINTS -> {
                loadTouchpoints(1)
                loadTouchpointQuestions()
                loadTouchpointSDOHDeterminantRankNames()
            }
            NewsfeedCategory.ANNOUNCEMENTS -> loadAnnouncements()
            else -> {}
        }
    }

    /**
     * Loads the team of a [BeaconHolder] and passes it to [lambda], or null if loading failed.
     * @param holderId [Int] ID of the [BeaconHolder] model whose team is to be loaded.
     * @param lambda Callback function that receives the loaded team.
     */
    fun loadTeamForHolder(holderId: Int, lambda: (HolderTeam?) -> Unit) {
        // Unlike the section loaders, this subscribes on a new thread and touches no loading flag.
        // The callback runs on the main thread, either with the team or with null; on failure the
        // null call comes before the error is handed to handleError.
        val disposable = repository.fetchHolderTeam(holderId).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ holderTeam -> lambda(holderTeam) }) { e ->
                lambda(null)
                handleError(e)
            }

        disposables.add(disposable)
    }

    private fun loadNewsfeedCategories() {
        this.setLoadedAndUpdateCompleted(NEWSFEED_CATEGORIES, false)

        val disposable = this.repository.getNewsfeedCategories()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ newsfeedCategories ->
                this.newsfeedCategories.value = newsfeedCategories
                // The !! holds because the value was set to a non-null list on the line above. The
                // category loaders run before the flag below turns true, so each has already set
                // its own flag to false. In the reverse order, the overall loading state could
                // briefly report finished between the two steps.
                this.loadCategories(this.newsfeedCategories.value!!)
                this.setLoadedAndUpdateCompleted(NEWSFEED_CATEGORIES, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(NEWSFEED_CATEGORIES, true)
            })

        disposables.add(disposable)
    }

    /**
     * Fetches the given page and replaces the whole list. On failure the previous list stays, and
     * the flag is still set back to true, so a failed section never holds overall loading open.
     */
    private fun loadDonations(page: Int) {
        this.setLoadedAndUpdateCompleted(DONATIONS, false)

        val disposable = this.repository.getDonations(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ donations ->
                this.donations.value = donations
                this.setLoadedAndUpdateCompleted(DONATIONS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(DONATIONS, true)
            })

        disposables.add(disposable)
    }

    /** Tab Function Implementations **/
    fun searchBeaconHoldersWithKeyword(query: String) {
        // An empty query clears the results and marks the search done without sending a request.
        if (query.isEmpty()) {
            this.searchBeaconHolders.value = ArrayList()
            this.setLoadedAndUpdateCompleted(SEARCH_BAR, true)
        } else {
            query.decapitalize()
            this.setLoadedAndUpdateCompleted(SEARCH_BAR, false)

            val disposable = repository.search(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ searchResults ->
                    this.searchBeaconHolders.value!!.clear()
                    this.searchBeaconHolders.value = searchResults
                    this.setLoadedAndUpdateCompleted(SEARCH_BAR, true)
                }, {
                    // A NetworkRequestError with status 404 clears the results. A
                    // NetworkRequestError with any other status leaves the previous results and is
                    // not passed to handleError. All other errors go to handleError. In every case
                    // the search flag is set back to true.
                    when (it) {
                        is NetworkRequestError -> {
                            // 404 means no results were found, which shouldn't be treated as an error.
                            if (it.status == 404) {
                                this.searchBeaconHolders.value = ArrayList()
                            }
                        }
                        else -> {
                            this.handleError(it)
                        }
                    }
                    this.setLoadedAndUpdateCompleted(SEARCH_BAR, true)
                })
            this.disposables.add(disposable)
        }
    }

    /**
     * Goal loading is a two-step chain. Pending payments come first and are mapped by goal action
     * id; that step moves to the main thread because it writes LiveData and clears the
     * UNSETTLED_PENDING_PAYMENTS flag. The chain then goes back to the worker thread, fetches one
     * page of goal actions and emits them one by one. Each goal gets its userStake from the map,
     * and all goals are collected into a single list delivered on the main thread.
     */
    private fun loadGoals(page: Int) {
        // One new-thread scheduler shared by the observables in this function.
        val goalsThread = Schedulers.newThread()

        this.setLoadedAndUpdateCompleted(GOALS, false)
        this.setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, false)

        val disposable = repository.getUnsettledPendingPayments()
            .subscribeOn(goalsThread)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // If two pending payments share a goal action id, associateBy keeps the last one.
                val stakedPendingPayments = it.associateBy { pendingPayment ->
                    pendingPayment.goalAction.id
                }
                this.stakedPendingPayments.value = stakedPendingPayments

                this.setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, true)

                return@flatMap Observable.just(stakedPendingPayments)
            }.observeOn(goalsThread).flatMap {
                this.repository.getGoalActions(page).subscribeOn(goalsThread)
                    .flatMap { goalActions -> Observable.fromIterable(goalActions) }
            }.flatMap {
                // Example: with stakes for goal ids 3 and 7, goal 3 receives its payment and goal
                // 5 receives null.
                it.userStake = this.stakedPendingPayments.value?.get(it.id)
                return@flatMap Observable.just(it)
            }.reduce(arrayListOf<GoalAction>()) { goalActions, goalAction ->
                goalActions.add(goalAction)
                goalActions
            }.toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                goals.value = it
                goals.value = goals.value
                this.setLoadedAndUpdateCompleted(GOALS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(UNSETTLED_PENDING_PAYMENTS, true)
                this.setLoadedAndUpdateCompleted(GOALS, true)
            })
        this.disposables.add(disposable)
    }

    // lambda (optional): this will be invoked when the staked pending payments have been successfully loaded
    fun loadUnsettledPendingPayments(lambda: (() -> Unit)? = null) {
        val disposable = repository.getUnsettledPendingPayments()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val pendingPayments = it.associateBy { pendingPayment -> pendingPayment.goalAction.id }
                stakedPendingPayments.value = pendingPayments
                goals.value!!.forEach { goalAction ->
                    goalAction.userStake = stakedPendingPayments.value!![goalAction.id]
                }
                lambda?.invoke()
            }, { this.handleError(it) })
        this.disposables.add(disposable)
    }

    private fun loadImpactStories() {
        this.setLoadedAndUpdateCompleted(IMPACT_STORIES, false)

        val disposable = this.repository.getImpactStories()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ impactStories ->
                this.impactStories.value = impactStories
                this.setLoadedAndUpdateCompleted(IMPACT_STORIES, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(IMPACT_STORIES, true)
            })

        disposables.add(disposable)
    }
    private fun loadRedemptions(page: Int) {
        this.setLoadedAndUpdateCompleted(REDEMPTIONS, false)

        val disposable = this.repository.getRedemptions(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ redemptions ->
                this.redemptions.value = redemptions
                this.setLoadedAndUpdateCompleted(REDEMPTIONS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(REDEMPTIONS, true)
            })

        disposables.add(disposable)
    }
    private fun loadLowIncomeHolders(page: Int) {
        this.setLoadedAndUpdateCompleted(LOW_INCOME_HOLDERS, false)

        val disposable = this.repository.getLowIncomeHolders(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ lowIncomeBeaconHolders ->
                this.lowIncomeBeaconHolders.value = lowIncomeBeaconHolders
                this.setLoadedAndUpdateCompleted(LOW_INCOME_HOLDERS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(LOW_INCOME_HOLDERS, true)
            })

        disposables.add(disposable)
    }

    /**
     * Counts follow-related requests still in flight; FOLLOWED_BEACON_HOLDERS is marked complete
     * only when the count returns to zero. Example: starting both requests gives 2. When the first
     * finishes the count is 1 and the flag stays false; when the second finishes it is 0 and the
     * flag turns true.
     */
    private var pendingFollowedLoads = 0

    private fun setFollowedLoaded(isCompleted: Boolean) {
        pendingFollowedLoads += if (isCompleted) -1 else 1
        this.setLoadedAndUpdateCompleted(FOLLOWED_BEACON_HOLDERS, pendingFollowedLoads == 0)
    }

    private fun loadHolderIdsFollowed() {
        this.setFollowedLoaded(false)

        val disposable = this.repository.getHoldersFollowed()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ followedHolders ->
                val beaconHolders = followedHolders.map { followedHolder -> followedHolder.getBeaconHolder()  }
                // Holders for which getBeaconHolder returns null are dropped before their beaconId
                // values are collected into a set, which replaces the previous set.
                this.followedBeaconHolders.value = beaconHolders.filterNotNull().map { beaconHolder -> beaconHolder.beaconId }.toHashSet()
                this.setFollowedLoaded(true)
            }, {
                this.handleError(it)
                this.setFollowedLoaded(true)
            })

        disposables.add(disposable)
    }

    private fun loadHoldersFollowed() {
        this.setFollowedLoaded(false)

        // Repeats the getHoldersFollowed request, then uses the followed ids to fetch full holder
        // records in a second call.
        val disposable = this.repository.getHoldersFollowed()
            .flatMap {
                val holderIds = it.map { followedHolder ->  followedHolder.id }
                // When nothing is followed, a one-element placeholder id list is sent in place of
                // an empty list.
                val holderIdsOrDefaultId = if (it.isEmpty()) arrayListOf("-999999") else holderIds
                return@flatMap this.repository.getHoldersFollowedByBeaconId(holderIdsOrDefaultId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val beaconHolders = ArrayList<BeaconHolder>()
                // Each entry of holders contributes its beaconHolder, in response order, and the
                // resulting list replaces followedMembers.
                it.holders.forEach { tab ->  beaconHolders.add(tab.beaconHolder) }
                this.followedMembers.value = beaconHolders
                this.setFollowedLoaded(true)
            }, {
                this.handleError(it)
                this.setFollowedLoaded(true)
            })

        disposables.add(disposable)
    }

    /**
     * Reads both LiveData values with !!, which holds while neither has been set to null; both
     * start non-null.
     */
    fun getFilteredLowIncomeBeaconHolders(): List<BeaconHolder> {
        return this.lowIncomeBeaconHolders.value!!.filter {
            return@filter !this.followedBeaconHolders.value!!.contains(it.beaconId)
        }
    }

    fun followBeaconHolder(beaconHolder: BeaconHolder) {
        this.setLoadedAndUpdateCompleted(START_FOLLOWING_BEACON_HOLDER, false)

        val disposable = repository.followBeaconHolder(beaconHolder.beaconId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The set is changed in place rather than reassigned, so its observers are not
                // notified. followHolderResponse is set next, and from then on
                // getFilteredLowIncomeBeaconHolders excludes this holder.
                this.followedBeaconHolders.value!!.add(beaconHolder.beaconId)
                this.followHolderResponse.value = Pair(beaconHolder, it)
                this.setLoadedAndUpdateCompleted(START_FOLLOWING_BEACON_HOLDER, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(START_FOLLOWING_BEACON_HOLDER, true)
            })

        disposables.add(disposable)
    }

    private fun loadNeeds(page: Int) {
        this.setLoadedAndUpdateCompleted(NEEDS, false)

        val disposable = this.repository.getNeeds(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ needs ->
                this.needs.value = needs
                // If needs share an id, the map keeps the last one.
                this.needsMap = needs.associateBy {
                    need -> need.id
                }
                this.setLoadedAndUpdateCompleted(NEEDS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(NEEDS, true)
            })

        disposables.add(disposable)
    }

    /**
     * Updates the locally-saved donations for a particular need at the key of its ID.
     * @param payment [Payment] The specified payment to be added to the donations.
     * @param needId [Int] The ID of the need to be donated to.
     */
    fun needHasNewPayment(payment: Payment, needId: Int) {
        // An id that is not in needsMap is ignored, and that includes every id before loadNeeds
        // has succeeded.
        needsMap[needId]?.let {
            it.relations.donations.add(NewsfeedNeedPayment.constructFromPayment(payment, needId))
        }
    }

    private fun loadTouchpoints(page: Int) {
        this.setLoadedAndUpdateCompleted(TOUCHPOINTS, false)

        val disposable = this.repository.getTouchpoints(page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ touchpoints ->
                this.touchpoints.value = touchpoints
                this.setLoadedAndUpdateCompleted(TOUCHPOINTS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(TOUCHPOINTS, true)
            })

        disposables.add(disposable)
    }
    private fun loadTouchpointQuestions() {
        // Questions are requested only while the cache is empty. A successful but empty response
        // leaves the cache empty, so the next call requests them again.
        if (this.touchpointQuestionMap.isEmpty()) {
            this.setLoadedAndUpdateCompleted(TOUCHPOINT_QUESTIONS, false)

            val disposable = this.repository.getTouchpointQuestions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ touchpointQuestions ->
                    touchpointQuestions.forEach { this.touchpointQuestionMap[it.id] = it }
                    this.setLoadedAndUpdateCompleted(TOUCHPOINT_QUESTIONS, true)
                }, {
                    this.handleError(it)
                    this.setLoadedAndUpdateCompleted(TOUCHPOINT_QUESTIONS, true)
                })

            this.disposables.add(disposable)
        }
    }
    private fun loadTouchpointSDOHDeterminantRankNames() {
        // Rank names are requested only while the map is empty, so after one non-empty result
        // later touchpoint loads reuse it.
        if (this.determinantRankNames.isEmpty()) {
            this.setLoadedAndUpdateCompleted(SDOH_DETERMINANT_RANK_NAMES, false)

            val disposable = this.repository.getDeterminantRanks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ determinantRanks ->
                    this.determinantRankNames = determinantRanks.associate { it.id to it.friendly_name }
                    this.setLoadedAndUpdateCompleted(SDOH_DETERMINANT_RANK_NAMES, true)
                }, {
                    this.handleError(it)
                    this.setLoadedAndUpdateCompleted(SDOH_DETERMINANT_RANK_NAMES, true)
                })

            disposables.add(disposable)
        }
    }

    private fun loadAnnouncements() {
        this.setLoadedAndUpdateCompleted(ANNOUNCEMENTS, false)

        val disposable = this.repository.getAnnouncements()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ announcements ->
                this.announcements.value = announcements
                this.setLoadedAndUpdateCompleted(ANNOUNCEMENTS, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(ANNOUNCEMENTS, true)
            })

        disposables.add(disposable)
    }

    private fun loadVersionSupport() {
        // Any flavor other than CITYGOER is reported as "partner".
        val appType = if(AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.CITYGOER) "citygoer" else "partner"
        val appVersion = AppFlavorController.getInstance().appVersion

        this.setLoadedAndUpdateCompleted(VERSION_SUPPORT, false)

        val disposable = this.repository.getVersionSupport(appType, appVersion)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ versionSupport ->
                this.versionSupport.value = versionSupport
                this.setLoadedAndUpdateCompleted(VERSION_SUPPORT, true)
            }, {
                this.handleError(it)
                this.setLoadedAndUpdateCompleted(VERSION_SUPPORT, true)
            })

        disposables.add(disposable)
    }

    private fun createNewUserPaymentProfile() {
        val user = this.userSessionData
        // Only a new user triggers registration tracking and the profile request; for any other
        // user this method changes no flag.
        if (user.isNewUser) {
            shouldStartTrackingRegistration.value = true

            this.setLoadedAndUpdateCompleted(CREATE_PAYMENT_PROFILE, false)

            val disposable = this.repository.createNewUserPaymentProfile()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.setLoadedAndUpdateCompleted(CREATE_PAYMENT_PROFILE, true)
                }, {
                    this.setLoadedAndUpdateCompleted(CREATE_PAYMENT_PROFILE, true)
                    // The flag is cleared before the error is handled, which is the reverse of the
                    // order the other loaders use.
                    this.handleError(it)
                })
            this.disposables.add(disposable)
        }
    }

    /**
     * Updates the [loadedFlags] map with a flag of whether or not data and processing has completed
     * for a particular key.
     *
     * @param key The key of the data loaded or processed.
     * @param isCompleted Indicates whether or not data and processing has completed for the specified key.
     */
    private fun setLoadedAndUpdateCompleted(key: String, isCompleted: Boolean) {
        // Throws if key is not in loadedFlags. The overall loading state is recomputed after every
        // single change, so it follows each request's start and finish.
        loadedFlags[key]!!.value = isCompleted
        updateCompleted()
    }

    /**
     * Updates the [loading] LiveData with whether or not loading and processing has ended or not.
     */
    private fun updateCompleted() {
        // Loading stays on while any flag in loadedFlags is false; loadedTeamFlags take no part in
        // this.
        setLoading(!isLoadingCompleted())
    }

    /**
     * Returns true only when the team flag for every listed key is true. An empty subset throws,
     * because reduce needs at least one element, and an unknown key throws through !!.
     */
    fun teamFlagSubsetCompleted(subset: List<String>): Boolean {
        return subset.map {
            this.loadedTeamFlags[it]!!.value!!
        }.reduce { acc, b ->
            acc && b
        }
    }

    /**
     * Used to determine if loading has completed for all tracked data.
     * @return [Boolean] Flag indicating whether loading has completed or not.
     */
    fun isLoadingCompleted(): Boolean {
        // loadedFlags is never empty, so reduce always has an element to start from. The result is
        // the AND of all the flags.
        return loadedFlags.values.map {
            it.value!!
        }.reduce { acc, b ->
            acc && b
        }
    }

    /**
     * Used to determine if loading has completed for a specified item (such as an individual panel).
     * @param key The associated [key] of the [LiveData] with a setting indicating if loading has been completed.
     * @return The [MutableLiveData] flag indicating whether loading has completed or not.
     */
    fun isLoadingCompleted(key: String): MutableLiveData<Boolean> {
        // Returns the LiveData itself, so a panel can observe its own section; an unknown key
        // throws.
        return loadedFlags[key]!!
    }

    fun isLoadingTeamFlagsCompleted(key: String): MutableLiveData<Boolean> {
        return loadedTeamFlags[key]!!
    }
    fun isLoadingTeamFlagsCompleted(): Boolean {
        return loadedTeamFlags.values.map {
            it.value!!
        }.reduce { acc, b ->
            acc && b
        }
    }

    fun registerFCM(fcmToken: String) {
        Log.d("FCM", "Registering token")
        // Both success and failure are ignored, so a failed registration never reaches
        // handleError.
        val disposable: Disposable = repository.registerFCMToken(fcmToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })

        disposables.add(disposable)
    }

    fun reloadData(beaconHolder: BeaconHolder, teamChat: String) {
        // Resets the chat to its first page before loading, so the result replaces the shown
        // messages with page 1.
        pageForTeamChat[teamChat] = 1
        loadTeamMessages(beaconHolder, teamChat)
    }

    fun loadTeamMessages(beaconHolder: BeaconHolder, teamChat: String, isReloadingNextPage: Boolean = true) {
        // Creates the per-chat entries lazily on the first call, so the later !! lookups in this
        // method succeed.
        if (pageForTeamChat[teamChat] == null) pageForTeamChat[teamChat] = 1
        if (messagesForTeamChat[teamChat] == null) messagesForTeamChat[teamChat] = MutableLiveData<TeamMessagesWrapper>(null)

        // Set loading data to falsy.
        if (loadingMessagesForTeamChat[teamChat] == null) {
            loadingMessagesForTeamChat[teamChat] = MutableLiveData(false)
        } else {
            loadingMessagesForTeamChat[teamChat]!!.value = false
        }

        // The request uses the holder's id, the chat's stored page and PER_PAGE.
        val disposable = teamChatRepository.getTeamMessages(beaconHolder.id, pageForTeamChat[teamChat]!!, PER_PAGE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ teamMessagesWrapper ->
                teamMessagesWrapper.messages = this.filterMessages(teamMessagesWrapper.messages)
                // Example: if the server reports page 2, the next call for this chat requests page
                // 3.
                pageForTeamChat[teamChat] = teamMessagesWrapper.page + 1
                messagesForTeamChat[teamChat]!!.value = teamMessagesWrapper

                // Set loading data to truthy.
                loadingMessagesForTeamChat[teamChat]!!.value = true
            }, {
                this.handleError(it)

                // Set loading data to truthy.
                loadingMessagesForTeamChat[teamChat]!!.value = true
            })
        disposables.add(disposable)
    }

    /**
     * Keeps only messages of type "NonprofitTeamMessage". Of those, it keeps ones tied to a goal
     * action whose type is "one_time", ones whose need has an amount above zero, and ones with
     * neither a need nor a goal action whose text contains none of the listed phrases. Example: a
     * message with a need of amount 0 and no goal action is dropped, because having a need rules
     * out the last branch.
     */
    private fun filterMessages(messageList: List<TeamMessage>): List<TeamMessage> {
        val filteredMessages: MutableList<TeamMessage> = mutableListOf()
        for (message in messageList) {
            if (message.type == "NonprofitTeamMessage") {
                if (message.goalAction?.actionType == "one_time") {
                    filteredMessages.add(message)
                } else if (message.need?.amount ?: 0F > 0F) {
                    filteredMessages.add(message)
                } else if (message.need == null &&
                    message.goalAction == null &&
                    !message.message.contains("Thanks to your support") &&
                    !message.message.contains("Woohoo!") &&
                    !message.message.contains("just had a check-in")&&
                    !message.message.contains("Let's use this space to")){
                    filteredMessages.add(message)
                }
            }
        }

        return filteredMessages
    }

    fun postTeamMessage(message: String, beaconHolder: BeaconHolder, onSuccess: (TeamMessage) -> Unit = {}) {
        // Attaches whatever pictureUri holds at call time, which may be null.
        val disposable = teamChatRepository.postTeamMessage(beaconHolder.id, message, pictureUri.value, null)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ teamMessage ->
                this.postMessageResponse.value = teamMessage
                onSuccess(teamMessage)
            }, {
                this.handleError(it)
            })
        disposables.add(disposable)
    }

    fun likeTeamMessage(teamMessage: TeamMessage, onSuccess: (TeamMessage) -> Unit = {}) {
        // On success the liked message is published in likeMessageResponse before onSuccess is
        // called.
        val disposable = teamChatRepository.likeTeamMessage(teamMessage.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                this.likeMessageResponse.value = it
                onSuccess(it)
            }, {
                this.handleError(it)
            })
        disposables.add(disposable)
    }

    fun getFavors(homelessId: Int, teamChat: String) {
        // Creates the chat's LiveData on first use so the !! in the success handler holds; on
        // failure the previous value stays.
        if (favorWrapperForTeamChat[teamChat] == null) {
            favorWrapperForTeamChat[teamChat] = MutableLiveData<FavorWrapper>(null)
        }

        val disposable = repository.getFavors(homelessId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ favorWrapper ->
                favorWrapperForTeamChat[teamChat]!!.value = favorWrapper.holderTeamFavor
            }, {
                this.handleError(it)
            })

        this.disposables.add(disposable)
    }
}
