/*
 * Loads and holds everything a citygoer's profile screen shows about one beacon holder, and runs
 * the actions the user can take from it. loadData fetches the holder first, then starts five
 * parallel requests that each need that holder; each request writes its LiveData on the main
 * thread and marks its key in loadedFlags. isLoading is cleared only once every entry in
 * loadedFlags is true, so every request path, success or failure, sets its flag back to true.
 * Every subscription goes into disposables, which onCleared disposes. The action methods report
 * failures through error or handleError.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.api.Models.PaymentSubscriptionsWrapper
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.TeamMember
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.User
import org.valvolor.api.SamaritanError
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Utils.CrashlyticsHelper
import org.valvolor.app.Utils.Services

/**
 * beaconID selects the profile to load, and subdomain picks the API service used by every request
 * below.
 */
class ProfileViewModel(
    val beaconID: String,
    val sessionData: User,
    val subdomain: String
) : BaseViewModel(sessionData) {

    /**
     * Each key names one tracked request in loadedFlags and is passed to setLoadedForFlag.
     */
    companion object {
        const val TAG = "PROFILE_VIEWMODEL"
        const val BEACON_HOLDER = "BEACON_HOLDER"
        const val HOLDER_TEAM = "HOLDER_TEAM"
        const val ACTIVE_NEEDS = "ACTIVE_NEEDS"
        const val LAST_TOUCHPOINT = "LAST_TOUCHPOINT"
        const val PAYMENT_SUBSCRIPTION = "PAYMENT_SUBSCRIPTION"
        const val PENDING_PAYMENT = "PENDING_PAYMENT"
        const val STAKED_PENDING_PAYMENTS = "STAKED_PENDING_PAYMENTS"
        const val CANCEL_GOAL_STAKE = "CANCEL_GOAL_STAKE"
        const val START_FOLLOWING_BEACON_HOLDER = "START_FOLLOWING_BEACON_HOLDER"

        /**
         * Each phrase contains the literal word firstName where a name would appear.
         */
        val breakTheIcePhrases = arrayOf<String>(
            "Ask firstName their favorite ice cream (bonus: go grab some for you and them).",
            "Ask firstName where they want their next vacation to be.",
            "Ask firstName about someone who's influenced their life.", "Ask firstName about a unique experience they've had in the last month.",
            "Ask firstName where they want to be in 12 months.", "Ask firstName about all the places they grew up."
        )
    }

    /**
     * Posted to error when the holder itself cannot be fetched, because no other part of the
     * profile can load without it.
     */
    class ProfileNotFoundException : SamaritanError("Profile Not Found")

    /**
     * The seven data keys start false and block completion until their requests finish.
     * CANCEL_GOAL_STAKE and START_FOLLOWING_BEACON_HOLDER start true because they are action
     * flags: they go false only while their own request runs, so they never hold up the initial
     * load.
     */
    val loadedFlags = hashMapOf<String, Boolean>(
        BEACON_HOLDER to false,
        HOLDER_TEAM to false,
        ACTIVE_NEEDS to false,
        LAST_TOUCHPOINT to false,
        PAYMENT_SUBSCRIPTION to false,
        PENDING_PAYMENT to false,
        STAKED_PENDING_PAYMENTS to false,
        CANCEL_GOAL_STAKE to true,
        START_FOLLOWING_BEACON_HOLDER to true
    )

    /**
     * ANDs every flag together, so it is true only when all nine entries are true. The map always
     * has entries, so reduce never runs on an empty collection.
     */
    private val isLoadingCompleted: Boolean
        get() = loadedFlags.values.reduce { completed, loaded -> completed && loaded }

    /**
     * Records one flag and clears isLoading once all flags are true; it never sets isLoading to
     * true. Example: after BEACON_HOLDER becomes true while the other six data flags are still
     * false, isLoading stays as it was.
     */
    internal fun setLoadedForFlag(flag: String, loaded: Boolean) {
        Log.d(TAG, "FLAG => $flag: $loaded")
        loadedFlags[flag] = loaded
        val loadingDataCompleted = isLoadingCompleted
        Log.d(TAG, "loadingDataCompleted.value  => $loadingDataCompleted")
        if (loadingDataCompleted) isLoading = false
    }

    /**
     * Filled inside fetchGoalsAndPendingPayments and read again later in the same chain to pick
     * the pending payment.
     */
    val activeActions = MutableLiveData<ArrayList<GoalAction>>()
    val activeNeeds = MutableLiveData<ArrayList<Need>>()
    val pendingPayment = MutableLiveData<PendingPayment>()
    val paymentMethods = MutableLiveData<ArrayList<PaymentMethod>>()
    var paymentSubscription = MutableLiveData<PaymentSubscription>()
    /**
     * true means there is no subscription for this holder, and false means a subscription for this
     * holder was found.
     */
    var donationType = MutableLiveData<Boolean>(true)
    val beaconHolder = MutableLiveData<BeaconHolder>()
    val holderTeam = MutableLiveData<HolderTeam>()
    val lastTouchpoint = MutableLiveData<Touchpoint>()
    /**
     * Only replaced when the team preview has messages, so an empty team leaves the previous
     * value.
     */
    val lastMessageSent = MutableLiveData<TeamMessage>(null)
    var favorWrapperForTeamChat = MutableLiveData<FavorWrapper>()
    /**
     * Keyed by goal action id and filled by loadUnsettledPendingPayments; cancelGoalStake removes
     * entries.
     */
    private var stakedPendingPayments: MutableMap<Int, PendingPayment> = mutableMapOf()

    /**
     * Set to true only by a successful followBeaconHolder call.
     */
    val isFollowingBeaconHolder = MutableLiveData<Boolean>(false)

    /**
     * Derived on each team load from whether the current user is among the team members.
     */
    val isBeaconHolderFollowed = MutableLiveData<Boolean>(false)

    val totalBonusAddedForGoal = MutableLiveData<Int>()

    override fun onCleared() {
        super.onCleared()
        disposables.forEach {
            it.dispose()
        }
    }

    /**
     * Each call restarts the whole load. The six data flags are reset here,
     * STAKED_PENDING_PAYMENTS is reset inside loadUnsettledPendingPayments, and the two action
     * flags are left untouched.
     */
    override fun loadData() {
        isLoading = true
        listOf(BEACON_HOLDER, HOLDER_TEAM, ACTIVE_NEEDS, LAST_TOUCHPOINT, PAYMENT_SUBSCRIPTION, PENDING_PAYMENT).forEach { loadedFlags[it] = false }

        // Runs independently of the holder chain, so staked payments can arrive before or after
        // the holder.
        loadUnsettledPendingPayments()

        val holderDisposable = fetchBeaconHolder()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                { beaconHolder ->
                    this.beaconHolder.value = beaconHolder
                    // Marked before the dependent requests start, so this flag is already true
                    // while the other five are still pending.
                    setLoadedForFlag(BEACON_HOLDER, true)

                    // The five dependent requests are started only here because each one needs the
                    // fetched holder's id, beaconId or lastTouchpointId.
                    val needsDisposable = fetchNeeds(beaconHolder)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            { activeNeeds ->
                                this.activeNeeds.value = activeNeeds as ArrayList<Need>
                                setLoadedForFlag(ACTIVE_NEEDS, true)
                            },
                            {
                                // On failure an empty list is posted and the flag is still set, so
                                // a failed needs request cannot keep the screen loading.
                                CrashlyticsHelper().logError(it)
                                this.activeNeeds.value = arrayListOf()
                                setLoadedForFlag(ACTIVE_NEEDS, true)
                            }
                        )

                    val lastCVDisposable = fetchLastLCV(beaconHolder)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            {
                                // The fetched touchpoint is linked back to the holder so its
                                // consumers do not need a separate lookup.
                                it.beaconHolder= beaconHolder
                                it.beaconHolderName= beaconHolder.name
                                this.lastTouchpoint.value = it
                                setLoadedForFlag(LAST_TOUCHPOINT, true)
                            },
                            {
                                CrashlyticsHelper().logError(it)
                                // id -1 marks "no touchpoint", the same sentinel fetchLastLCV
                                // emits when the holder has no lastTouchpointId.
                                val touchpoint = Touchpoint()
                                touchpoint.id = -1
                                this.lastTouchpoint.value = touchpoint
                                setLoadedForFlag(LAST_TOUCHPOINT, true)
                            }
                        )

                    val subscriptionDisposable = fetchPaymentSubscriptions(beaconHolder)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            {
                                // Only the first subscription matching this holder is shown.
                                if(it.isNotEmpty()){
                                    paymentSubscription.value = it[0]
                                    donationType.value = false
                                }else{
                                    // An empty PaymentSubscription stands for "no subscription"
                                    // rather than null.
                                    paymentSubscription.value = PaymentSubscription()
                                    donationType.value = true
                                }
                                setLoadedForFlag(PAYMENT_SUBSCRIPTION, true)

                            },
                            {
                                CrashlyticsHelper().logError(it)
                                paymentSubscription.value = PaymentSubscription()
                                donationType.value = true
                                setLoadedForFlag(PAYMENT_SUBSCRIPTION, true)
                            }
                        )

                    val disposableActions = fetchGoalsAndPendingPayments(beaconHolder).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            // This may be an empty PendingPayment() when no matchable payment uses
                            // one of the user's payment methods; null is posted only on error.
                            pendingPayment.value = it
                            setLoadedForFlag(PENDING_PAYMENT, true)
                        },
                        {
                            CrashlyticsHelper().logError(it)
                            pendingPayment.value = null
                            setLoadedForFlag(PENDING_PAYMENT, true)
                        }
                    )

                    val holderTeamDisposable= fetchHolderTeam(beaconHolder)
                        .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        {
                            holderTeam.value = it
                            // messages[0] is taken as the last message sent.
                            if (!it.messages.isNullOrEmpty()) {
                                lastMessageSent.value = it.messages[0]
                            }
                            isBeaconHolderFollowed.value = checkIfBeaconHolderIsFollowed(it.cgMembers)
                            setLoadedForFlag(HOLDER_TEAM, true)
                        },
                        {
                            CrashlyticsHelper().logError(it)
                            holderTeam.value = null
                            setLoadedForFlag(HOLDER_TEAM, true)
                        }
                    )
                    // The five dependent subscriptions are registered only after the holder
                    // arrives, so onCleared can dispose them along with the holder subscription.
                    disposables.add(needsDisposable)
                    disposables.add(lastCVDisposable)
                    disposables.add(subscriptionDisposable)
                    disposables.add(disposableActions)
                    disposables.add(holderTeamDisposable)
                },
                {
                    // No loaded flag is set on this path, so only error reports the outcome.
                    // shouldReport is false and displayMessage carries the text shown to the user.
                    CrashlyticsHelper().logError(it)
                    error.value = ProfileNotFoundException().apply {
                        shouldReport = false
                        displayMessage = "Requested profile not found, make sure this beacon holder is still active"
                    }
                }
            )
        disposables.add(
            holderDisposable
        )
    }

    /**
     * Returns true when any member id equals the session userId, and false for a null or empty
     * list.
     */
    internal fun checkIfBeaconHolderIsFollowed(teamMembers: List<TeamMember>): Boolean {
        return if (teamMembers.isNullOrEmpty()) false else {
            teamMembers.find {
                it.id == userSessionData.userId
            }?.let {
                true
            } ?: run {
                false
            }
        }
    }


    //#region Observables

    fun cancelSubscription(subscription: PaymentSubscription) {
        // On success, the subscription is replaced locally by a placeholder with id -1 and
        // donationType switches to true, without reloading from the server.
        isLoading = true
        val disposable = Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!).deleteSubscription(
            subscription.id!!,
            userSessionData.sessionToken!!
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    isLoading = false
                    val cancelled = PaymentSubscription()
                    cancelled.id = -1
                    this.donationType.value = true
                    this.paymentSubscription.value = cancelled
                },
                {
                    isLoading = false
                    this.error.value = it
                }
            )
        disposables.add(disposable)
    }

    /**
     * The edited subscription is sent wrapped, and the server's returned copy replaces the local
     * value, so the UI shows what the server stored.
     */
    fun changeMonthlyGiving(subscription: PaymentSubscription) {
        isLoading = true
        val wrapper = PaymentSubscriptionsWrapper().apply {
            paymentSubscription = subscription
        }
        val disposable = Services.getAPIv3Service(subdomain!!, sessionData.apiToken!!)
            .updateSubscription(
                subscription.id!!,
                userSessionData.sessionToken!!,
                wrapper
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                {
                    isLoading = false
                    this.paymentSubscription.value = it.paymentSubscription
                },
                {
                    isLoading = false
                    this.error.value = it
                }
            )
        disposables.add(disposable)
    }

    /**
     * Returns the request without subscribing, so the caller chooses the observer thread and owns
     * disposal; nothing is added to disposables here.
     */
    fun getTeamMessages(homelessId: Int, page: Int, perPage: Int): Observable<TeamMessagesWrapper> {
        return Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .getTeamMessages(
                homelessId, page, perPage
            ).subscribeOn(Schedulers.io())
    }

    /**
     * Asks only for holders whose stage is one of those in getProfileStages.
     */
    private fun fetchBeaconHolder(): Observable<BeaconHolder> = Services.getAPIv3Service(subdomain!!, sessionData.apiToken!!)
        .getBeaconHolder(beaconID!!, userSessionData.sessionToken!!, getProfileStages())

    /**
     * When the holder has no lastTouchpointId, no request is made and a Touchpoint with id -1 is
     * emitted.
     */
    internal fun fetchLastLCV(beaconHolder: BeaconHolder): Observable<Touchpoint> = beaconHolder.lastTouchpointId?.let {
        Services.getAPIv3Service(subdomain,userSessionData.apiToken!!)
            .getTouchpoint(it).subscribeOn(Schedulers.io())
    } ?: Observable.just(Touchpoint().apply { id = -1 })

    /**
     * Collects the holder's pending goal actions into one list, stores it in activeActions, loads
     * the user's payment methods, and then emits the first pending payment that is paid with one
     * of those methods. reduce emits only after the actions request completes, so activeActions is
     * set once per load.
     */
    internal fun fetchGoalsAndPendingPayments(beaconHolder: BeaconHolder): Observable<PendingPayment> {
        return Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!).getGoalActionsForHolderWithPendingPayments(
            beaconHolder.id!!, userSessionData.sessionToken!!, "pending"
        )
            .subscribeOn(Schedulers.io())
            .flatMap {
                Observable.fromIterable(it)
            }
            .map {
                // Each action gets the holder attached before it is collected.
                it.holder = beaconHolder
                it
            }
            .reduce(ArrayList<GoalAction>(), { list, goalAction ->
                list.add(goalAction)
                list
            })
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                Log.d("Profile", it.size.toString())
                activeActions.value = it

                // Switches the chain to the payment-method list; a cached list is reused instead
                // of a second request.
                getPaymentMetods(userSessionData.userId)
            }
            .observeOn(Schedulers.computation())
            .map {
                // Only the braintreeToken values are compared, so matching is by token, not by
                // object.
                it.map { paymentMethod ->
                    paymentMethod.braintreeToken
                }
            }
            .flatMap { pmTokens ->
                try {
                    // Keeps matchable actions that have pending payments, takes the first action
                    // with any payment whose token the user owns, then that payment. Example: with
                    // user tokens [t2], an action with payment tokens [t9] is skipped and an
                    // action with [t1, t2] yields its t2 payment.
                    val firstPendingPayment =
                        activeActions.value!!.filter {
                            !it.pendingPayments.isNullOrEmpty() && it.isMatchable
                        }.map {
                            it.pendingPayments
                        }.first { pendingPayments ->
                            pendingPayments.any { pendingPayment ->
                                pmTokens.contains(pendingPayment.paymentMethod.braintreeToken)
                            }
                        }.first { pendingPayment ->
                            pmTokens.contains(pendingPayment.paymentMethod.braintreeToken)
                        }
                    Observable.just(firstPendingPayment)
                } catch (e: NoSuchElementException) {
                    // Either first call throws NoSuchElementException when nothing matches, and
                    // that case becomes an empty PendingPayment.
                    Observable.just(PendingPayment())
                }
            }
    }

    /**
     * Requests only needs in the "pending" state, with their donations and encouragements.
     */
    internal fun fetchNeeds(beaconHolder: BeaconHolder): Observable<List<Need>> {
        return Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .getNeedsWithDonationsAndEncouragementsForHolder(
                beaconHolder.id!!,
                userSessionData.sessionToken!!,
                "pending"
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * Fetches all of the user's subscriptions and keeps those whose beaconId matches the holder.
     * reduce emits an empty list when none match, which loadData turns into donationType true.
     */
    fun fetchPaymentSubscriptions(beaconHolder: BeaconHolder): Observable<ArrayList<PaymentSubscription>> {
        return Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .getPaymentSubscriptions(userSessionData.sessionToken!!)
            .subscribeOn(Schedulers.io())
            .flatMap {
                Observable.fromIterable(it.paymentSubscriptions)
            }.filter {
                it.beaconId == beaconHolder.beaconId
            }.reduce(ArrayList<PaymentSubscription>(), { list, subscription ->
                list.add(subscription)
                list
            })
            .toObservable()
    }

    /**
     * Unwraps the response so subscribers receive the HolderTeam directly.
     */
    internal fun fetchHolderTeam(beaconHolder: BeaconHolder): Observable<HolderTeam> {
        return Services.getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .getTeamPreview(
                beaconHolder.id!!
            ).subscribeOn(Schedulers.io())
            .flatMap { holderTeamWrapper ->
                Observable.just(holderTeamWrapper.holderTeam)
            }
    }

    /**
     * Requests payment methods only while the cached list is null or empty, stores the result on
     * the main thread, and otherwise emits the cached list at once.
     */
    private fun getPaymentMetods(userID: Int): Observable<ArrayList<PaymentMethod>> {
        return when {
            paymentMethods.value == null || paymentMethods.value!!.isEmpty() -> Services.getAPIv3Service(
                subdomain!!,
                sessionData.apiToken!!
            ).getPaymentMethods(userID, userSessionData.sessionToken!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    paymentMethods.value = it as ArrayList<PaymentMethod>
                    Observable.just(paymentMethods.value!!)
                }
            else -> Observable.just(paymentMethods.value!!)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Raises isLoading and holds CANCEL_GOAL_STAKE false until the request ends. Both outcomes set
     * the flag back to true, which clears isLoading only if every other flag is already true.
     * onSuccess runs only after a successful cancel.
     */
    fun cancelGoalStake(pendingPayment: PendingPayment, onSuccess: () -> Unit = {}) {
        isLoading = true
        setLoadedForFlag(CANCEL_GOAL_STAKE, false)

        val disposable = Services
                .getAPIv3Service(subdomain!!, sessionData.apiToken!!)
                .cancelPendingPayment(pendingPayment.id!!, userSessionData.sessionToken!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // The entry is removed by goal action id, so
                            // getPendingPaymentForGoalAction returns null for that action
                            // afterwards.
                            stakedPendingPayments.remove(pendingPayment.goalAction!!.id)
                            setLoadedForFlag(CANCEL_GOAL_STAKE, true)
                            onSuccess.invoke()
                        },
                        {
                            setLoadedForFlag(CANCEL_GOAL_STAKE, true)
                            handleError(it)
                        }
                )
        disposables.add(disposable)
    }

    /**
     * The flag is reset before subscribing, so the load counts as unfinished until this response
     * or its error arrives.
     */
    private fun loadUnsettledPendingPayments() {
        setLoadedForFlag(STAKED_PENDING_PAYMENTS, false)

        val disposable = fetchUnsettledPendingPayments()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // associateBy keeps the last payment when two payments share a goal action id.
                    stakedPendingPayments = it.associateBy({ pendingPayment -> pendingPayment.goalAction!!.id }).toMutableMap()
                    setLoadedForFlag(STAKED_PENDING_PAYMENTS, true)
                },
                {
                    handleError(it)
                    setLoadedForFlag(STAKED_PENDING_PAYMENTS, true)
                }
            )
        disposables.add(disposable)
    }

    private fun fetchUnsettledPendingPayments(): Observable<List<PendingPayment>> {
        return Services
                .getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
                .getUnsettledPendingPayments(userSessionData.sessionToken!!)
                .flatMap {
                    Observable.just(it.pendingPayments)
                }.subscribeOn(Schedulers.newThread())
    }

    /**
     * Returns null when no unsettled payment is staked on that goal action.
     */
    fun getPendingPaymentForGoalAction(goalAction: GoalAction): PendingPayment? {
        return stakedPendingPayments[goalAction.id]
    }

    /**
     * Holds START_FOLLOWING_BEACON_HOLDER false without raising isLoading, but setting it true
     * again can clear isLoading if all other flags are true. On success, both the LiveData and the
     * passed holder are marked as followed.
     */
    fun followBeaconHolder(beaconHolder: BeaconHolder) {
        setLoadedForFlag(START_FOLLOWING_BEACON_HOLDER, false)
        val disposable = Services
            .getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .followBeaconHolder(beaconHolder.beaconId!!, userSessionData.sessionToken!!)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    isFollowingBeaconHolder.value = true
                    beaconHolder.subscribed = true
                    setLoadedForFlag(START_FOLLOWING_BEACON_HOLDER, true)
                }, {
                    handleError(it)
                    setLoadedForFlag(START_FOLLOWING_BEACON_HOLDER, true)
                })
        disposables.add(disposable)
    }

    /**
     * Has no loaded flag, so it never affects isLoading; only holderTeamFavor from the response is
     * kept.
     */
    fun getFavors(homelessId: Int) {
        val disposable = Services
            .getAPIv3Service(subdomain!!, userSessionData.apiToken!!)
            .getFavorsForHolder(homelessId)
            .subscribeOn(Schedulers.io())
            .flatMap {
                Observable.just(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { wrapper ->
                    favorWrapperForTeamChat.value = wrapper.holderTeamFavor
                }, {
                    handleError(it)
                })
        disposables.add(disposable)
    }

    //#endregion

    private fun getProfileStages() = arrayListOf<String>("LIVE", "NEEDS_REVIEW")
}
