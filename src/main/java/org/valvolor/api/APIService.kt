/*
 * Wraps a set of Retrofit service interfaces behind one class that exposes each backend call as an
 * RxJava Observable of a model type. An OkHttp client (timeouts, optional body logging and request
 * interceptors) and a host taken from the companion's environment tables are combined into a
 * Retrofit instance. Every service proxy is created from that instance in init, and all of them
 * are recreated together when setEnvironment builds a new one. Most public methods forward their
 * arguments to a single service call, sometimes after building a JSON or multipart body, and
 * flatMap the result through a per-call mapper object into the returned Observable. Network
 * requests go out only when that Observable is subscribed.
 */
package org.valvolor.api

import android.net.Uri
import android.util.Log

import com.google.gson.GsonBuilder

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.valvolor.api.APIServices.AchievablesService
import org.valvolor.api.APIServices.BeaconHolderService
import org.valvolor.api.APIServices.ChatThreadsService
import org.valvolor.api.APIServices.CitiesService
import org.valvolor.api.APIServices.DocumentService
import org.valvolor.api.APIServices.IntakeService
import org.valvolor.api.APIServices.MatchService
import org.valvolor.api.APIServices.NewsfeedService
import org.valvolor.api.APIServices.PartnerListingService
import org.valvolor.api.APIServices.PaymentSubscriptionsService
import org.valvolor.api.APIServices.PaymentsService
import org.valvolor.api.APIServices.RedemptionHistoryService
import org.valvolor.api.APIServices.RedemptionTemplatesService
import org.valvolor.api.APIServices.RegistrationStatisticsService
import org.valvolor.api.APIServices.ReplacementBeaconService
import org.valvolor.api.APIServices.SightingHistoryService
import org.valvolor.api.APIServices.SightingsService
import org.valvolor.api.APIServices.SignInService
import org.valvolor.api.APIServices.SkillService
import org.valvolor.api.APIServices.TeamsService
import org.valvolor.api.APIServices.TouchpointService
import org.valvolor.api.APIServices.UserService
import org.valvolor.api.Models.AnnouncementsModel
import org.valvolor.api.Models.BHGoal
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BeaconHolderListWrapper
import org.valvolor.api.Models.BeaconHolderWrapperArrayForTabs
import org.valvolor.api.Models.BraintreeToken
import org.valvolor.api.Models.ChatRoomPreviewListResponse
import org.valvolor.api.Models.ChatRoomThreadResponse
import org.valvolor.api.Models.City
import org.valvolor.api.Models.DeterminantRank
import org.valvolor.api.Models.Document
import org.valvolor.api.Models.EncouragementWrapper
import org.valvolor.api.Models.EncouragementsWrapper
import org.valvolor.api.Models.FavorExternalWrapper
import org.valvolor.api.Models.FollowBeaconHolderResponse
import org.valvolor.api.Models.FollowedHoldersWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HighlightListWrapper
import org.valvolor.api.Models.HolderTeamWrapper
import org.valvolor.api.Models.MatchDetailResponse
import org.valvolor.api.Models.MatchResponse
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Newsfeed
import org.valvolor.api.Models.NewsfeedBeaconRedemptions
import org.valvolor.api.Models.NewsfeedCategories
import org.valvolor.api.Models.NewsfeedGoalActionsResponse
import org.valvolor.api.Models.NewsfeedImpactStories
import org.valvolor.api.Models.NewsfeedNeedsResponse
import org.valvolor.api.Models.NewsfeedPaymentResponse
import org.valvolor.api.Models.NewsfeedTouchpointsResponse
import org.valvolor.api.Models.NotificationRegistrationResponse
import org.valvolor.api.Models.NotificationSettings
import org.valvolor.api.Models.PartnerListing
import org.valvolor.api.Models.PartnerNewsFeed
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentApiResponse
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentMethodSaveRequest
import org.valvolor.api.Models.PaymentSubscriptionsWrapper
import org.valvolor.api.Models.PendingPayment
import org.valvolor.api.Models.PendingPaymentsWrapper
import org.valvolor.api.Models.PromoCode
import org.valvolor.api.Models.PromoCodeListing
import org.valvolor.api.Models.ProximityEventReportResponse
import org.valvolor.api.Models.ProximityEventsApiResponse
import org.valvolor.api.Models.RedeemRequest
import org.valvolor.api.Models.RedemptionHistory
import org.valvolor.api.Models.ReferralCode
import org.valvolor.api.Models.RegistrationStatistics
import org.valvolor.api.Models.ReplacementBeacon
import org.valvolor.api.Models.ReplyWrapper
import org.valvolor.api.Models.SearchMatch
import org.valvolor.api.Models.SearchResult
import org.valvolor.api.Models.SightingHistoryResponse
import org.valvolor.api.Models.SightingsApiResponse
import org.valvolor.api.Models.SignInData
import org.valvolor.api.Models.Skill
import org.valvolor.api.Models.SkillsWrapper
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.StipendRule
import org.valvolor.api.Models.SuccessResponse
import org.valvolor.api.Models.TeamMessageWrapper
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.Models.TemplateListWrapper
import org.valvolor.api.Models.TemplateWrapper
import org.valvolor.api.Models.TimelineWrapper
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.api.Models.TouchpointQuestionsWrapper
import org.valvolor.api.Models.TouchpointWrapper
import org.valvolor.api.Models.TouchpointsApiResponse
import org.valvolor.api.Models.User
import org.valvolor.api.Models.UserHolder
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides access to the backend's REST APIs through Retrofit services.
 */
class APIService constructor(
        val subdomain: String = "",
        val apiToken: String = "",
        var httpClient: OkHttpClient? = null) {

    /**
     * Replaced by setEnvironment. Every service field below is created from the instance assigned
     * in init, and created again from the one setEnvironment builds.
     */
    var retrofit: Retrofit
        private set

    /**
     * Each of these fields holds a Retrofit proxy bound to the current retrofit instance. They
     * have no initializer, so a newly added service field must be assigned in init to compile. It
     * must also be recreated in setEnvironment, or it keeps talking to the previous host after an
     * environment switch.
     */
    private var mTouchpointService: TouchpointService
    private var mBeaconHolderService: BeaconHolderService
    private var mMatchService: MatchService
    private var mNewsfeedService: NewsfeedService
    private var mIntakeService: IntakeService
    private var mReplacementBeaconService: ReplacementBeaconService
    private var mPartnerListingService: PartnerListingService
    private var mSightingHistoryService: SightingHistoryService
    private var mSignInService: SignInService
    private var mPaymentsService: PaymentsService
    private var mRegistrationStatisticsService: RegistrationStatisticsService
    private var mSightingsService: SightingsService
    private var mUserService: UserService
    private var mRedemptionTemplatesService: RedemptionTemplatesService
    private var mSkillService: SkillService
    private var mPaymentSubscriptionService: PaymentSubscriptionsService
    private var mCitiesService: CitiesService
    private var documentService: DocumentService
    private var achievablesService: AchievablesService
    private var chatThreadsService: ChatThreadsService
    private var teamsService: TeamsService
    private var redemptionHistoryService: RedemptionHistoryService

    /**
     * value is an index into ENVIRONMENTS_URL, so the numbers must stay 0, 1, 2 in the same order
     * as that array and as ENVIRONMENTS.
     */
    enum class APIEnvironment(val value: Int) {
        PRODUCTION(0), STAGING(1), DEVELOPMENT(2);

        fun getDomain() : String {
            // For example, STAGING has value 1 and reads the second entry of ENVIRONMENTS_URL. A
            // value outside the array's bounds would throw ArrayIndexOutOfBoundsException.
            return APIService.ENVIRONMENTS_URL[value]
        }
    }

    /**
     * Assigned once, as the last step of init, from the build type.
     */
    private val loggingEnabled: Boolean

    /**
     * Records the environment the current retrofit instance was built for. It is set in init and
     * overwritten in setEnvironment.
     */
    private var currentEnvironment: APIEnvironment

    /**
     * The new client keeps this instance's subdomain and API token. Retrofit is then rebuilt
     * against env's host, and every service is created again from it.
     */
    fun setEnvironment(env: APIEnvironment, loggingEnabled: Boolean) {
        // This always builds a fresh client from getHttpClient, so an httpClient passed to the
        // constructor is not reused here, and the loggingEnabled argument only decides whether
        // that new client logs bodies. cachedEnv is not written, so instances created later still
        // start from the cached index.
        retrofit = initRetrofit(env, getHttpClient(loggingEnabled, subdomain, apiToken))
        // This assignment comes after retrofit is replaced, so currentEnvironment names the host
        // the new instance points at.
        this.currentEnvironment = env
        // The services must be recreated after retrofit is reassigned, because proxies built
        // earlier keep the old instance's base URL and client.
        this.mTouchpointService = this.retrofit.create(TouchpointService::class.java)
        this.mBeaconHolderService = this.retrofit.create(BeaconHolderService::class.java)
        this.mMatchService = this.retrofit.create(MatchService::class.java)
        this.mNewsfeedService = retrofit.create(NewsfeedService::class.java)
        this.mIntakeService = retrofit.create(IntakeService::class.java)
        this.mReplacementBeaconService = retrofit.create(ReplacementBeaconService::class.java)
        this.mPartnerListingService = retrofit.create(PartnerListingService::class.java)
        this.mSightingHistoryService = retrofit.create(SightingHistoryService::class.java)
        this.mSignInService = retrofit.create(SignInService::class.java)
        this.mPaymentsService = retrofit.create(PaymentsService::class.java)
        this.mRegistrationStatisticsService = retrofit.create(RegistrationStatisticsService::class.java)
        this.mSightingsService = retrofit.create(SightingsService::class.java)
        this.mUserService = retrofit.create(UserService::class.java)
        this.mRedemptionTemplatesService = retrofit.create(RedemptionTemplatesService::class.java)
        this.mSkillService = retrofit.create(SkillService::class.java)
        this.mPaymentSubscriptionService = retrofit.create(PaymentSubscriptionsService::class.java)
        this.mCitiesService = retrofit.create(CitiesService::class.java)
        this.documentService = retrofit.create(DocumentService::class.java)
        this.achievablesService = retrofit.create(AchievablesService::class.java)
        this.chatThreadsService = retrofit.create(ChatThreadsService::class.java)
        this.teamsService = retrofit.create(TeamsService::class.java)
        this.redemptionHistoryService = retrofit.create(RedemptionHistoryService::class.java)
    }

    /**
     * The message text and the bodyParams request body are both handed to the same service call
     * along with the session token. The result goes through SendMessageToBeaconHolderMapper to
     * produce the EncouragementsWrapper stream.
     */
    fun sendMessageToBeaconHolder(message: String,
                                  bodyParams: RequestBody,
                                  sessionToken: String): Observable<EncouragementsWrapper> {
        return mBeaconHolderService.sendMessageToBeaconHolder(message, bodyParams, sessionToken)
                .flatMap(SendMessageToBeaconHolderMapper)
    }

    /**
     * Unlike sendMessageToBeaconHolder, this passes no message string and no session token:
     * everything travels in bodyParams.
     */
    fun sendMessageToBeaconHolderWithNeed(bodyParams: RequestBody): Observable<EncouragementsWrapper> {
        return mBeaconHolderService.sendMessageToBeaconHolderWithNeed(bodyParams)
                .flatMap(SendMessageToBeaconHolderWithNeedMapper)
    }


    /**
     * Precondition: the response must be unsuccessful, since Retrofit's errorBody() is null for
     * successful responses and the !! would then throw a NullPointerException.
     */
    private fun getNetworkError(response: Response<*>): NetworkRequestError {
        // RequestBodyLogger is fed the raw OkHttp request behind the response, so the returned
        // error also carries the parameters that were sent.
        val bodyLogger = RequestBodyLogger(response.raw().request)
        return NetworkRequestError(response.errorBody()!!, response.code(), bodyLogger.parseParams())
    }

    /*
    Combine profile states into comma separated lists
     */
    private fun validateStages(profileStages: ArrayList<String>): String {

        // The caller's list is modified in place. "LIVE" is appended unless all five named stages
        // are already in it, so callers that reuse the list will see it grow. Because of this step
        // the list is never empty when it reaches the reduce below, and reduce would throw on an
        // empty collection.
        if (!profileStages.contains("LIVE") ||
                !profileStages.contains("EXITED") ||
                !profileStages.contains("TEMPLATE") ||
                !profileStages.contains("DRAFT") ||
                !profileStages.contains("NEEDS_REVIEW")) {
            profileStages.add("LIVE")
        }

        // Blank entries are dropped before the comma join. For example, ["DRAFT", ""] becomes
        // ["DRAFT", "", "LIVE"] after the step above, and then "DRAFT,LIVE".
        return profileStages.filter { it.isNotBlank() }
                .reduce { acc, s -> "$acc,$s" }
    }

    /**
     * This method and getBeaconHolderWithResponse use the same service endpoint. Here the result
     * goes through GetBeaconHolderMapper, while the other returns the raw Response. Note that the
     * two take sessionToken and profileStages in opposite parameter order.
     */
    fun getBeaconHolder(beaconId: String, sessionToken: String, profileStages: ArrayList<String>): Observable<BeaconHolder> {
        // The stage list is turned into a comma-separated string before the request is built, and
        // that also mutates profileStages.
        val stages = validateStages(profileStages)
        return mBeaconHolderService.getHolderWithResponse(beaconId, stages, sessionToken)
                .flatMap(GetBeaconHolderMapper)
    }


    /**
     * The holder is looked up by user ID rather than beacon ID, and the result is mapped to a
     * UserHolder, not a BeaconHolder.
     */
    fun getBeaconHolderFromUserId(userId: String, sessionToken: String) : Observable<UserHolder> {
        return mBeaconHolderService.getHolderFromUserId(userId, sessionToken)
                .flatMap(GetBeaconHolderFromUserIdMapper)
    }

    /**
     * The Retrofit Response is returned unmapped, so the caller sees the HTTP status and error
     * body itself and must handle failures itself.
     */
    fun getBeaconHolderWithResponse(beaconId: String, profileStages: ArrayList<String>, sessionToken: String): Observable<Response<BeaconHolder>> {
        val stages = validateStages(profileStages)
        return mBeaconHolderService.getHolderWithResponse(beaconId, stages, sessionToken)
    }

    /**
     * Only the session token is sent; which holder is featured is decided by the response.
     */
    fun getFeaturedBeaconHolder(sessionToken: String): Observable<BeaconHolder> {
        return mBeaconHolderService.getFeaturedBeaconHolder(sessionToken)
                .flatMap(GetFeaturedBeaconHolderMapper)
    }

    /**
     * The stage list is modified in place exactly as in validateStages, but the joining is done
     * inside the Rx chain instead of by that helper.
     */
    fun searchForBeaconHolderHandle(sessionToken: String, handleToFind: String, profileStage: ArrayList<String>): Observable<List<SearchMatch>> {

        if (!profileStage.contains("LIVE") ||
                !profileStage.contains("EXITED") ||
                !profileStage.contains("TEMPLATE") ||
                !profileStage.contains("DRAFT") ||
                !profileStage.contains("NEEDS_REVIEW")) {
            // This runs when the method is called, before anything subscribes.
            profileStage.add("LIVE")
        }

        // The stages are folded into one string with reduce, which yields a Single. toObservable
        // turns it back into a stream that emits exactly one value, so only one search request is
        // made.
        return Observable.fromIterable(profileStage)
                .reduce("") { acc, s -> "$acc,$s" }
                .toObservable()
                .flatMap(object : Function<String, Observable<Response<SearchResult>>> {
                    override fun apply(concatStages: String): Observable<Response<SearchResult>> {
                        // The concatenated stage string is the third argument, after the session
                        // token and the handle being searched.
                        return mBeaconHolderService.searchForBeaconHoldersHandle(sessionToken, handleToFind, concatStages)
                    }
                })
                .flatMap(SearchForBeaconHolderHandleMapper)
    }

    /**
     * Announcements are read through the beacon holder service and mapped into an
     * AnnouncementsModel.
     */
    fun getAnnouncements(sessionToken: String): Observable<AnnouncementsModel> {
        return mBeaconHolderService.getAnnouncements(sessionToken)
                .flatMap(GetAnnouncementsMapper)
    }

    /**
     * The status filter "LIVE,NEEDS_REVIEW", the true flag and a page size of 10 are fixed;
     * callers control only the page.
     */
    fun getLowIncomeBeaconHolders(sessionToken: String, page: Int) : Observable<BeaconHolderListWrapper> {
        return mBeaconHolderService.getLowIncomeBeaconHolders(
                sessionToken,
                "LIVE,NEEDS_REVIEW",
                true,
                page,
                10
        ).flatMap(GetLowIncomeBeaconHoldersMapper)
    }

    /**
     * The follow request needs only the beacon ID and the session token; the response is mapped to
     * FollowBeaconHolderResponse.
     */
    fun followBeaconHolder(beaconId: String, sessionToken: String) : Observable<FollowBeaconHolderResponse> {
        return mBeaconHolderService.followBeaconHolder(beaconId, sessionToken)
                .flatMap(FollowBeaconHolderMapper)
    }

    fun updateBeaconHolderState(beaconID: String, state: BeaconHolder.BeaconState, sessionToken: String) : Observable<BeaconHolder> {
        // The state is sent as the enum constant's name in lower case, so renaming a BeaconState
        // constant changes the value that goes over the wire.
        return mBeaconHolderService.updateBeaconHolderState(beaconID, state.toString().toLowerCase(), sessionToken)
                .flatMap(UpdateBeaconHolderStateMapper)
    }

    /**
     * Encouragements for one holder are fetched by beacon ID and mapped into an
     * EncouragementsWrapper.
     */
    fun getEncouragementsForHolder(beaconID: String, sessionToken: String) : Observable<EncouragementsWrapper> {
        return mBeaconHolderService.getEncouragements(beaconID, sessionToken)
                .flatMap(GetEncouragementsForHolderMapper)
    }

    /**
     * The holder's timeline is fetched by beacon ID and mapped into a TimelineWrapper.
     */
    fun getHolderTimeline(beaconID: String, sessionToken: String) : Observable<TimelineWrapper> {
        return mBeaconHolderService.getHolderTimeline(beaconID, sessionToken)
                .flatMap(GetHolderTimelineMapper)
    }

    //Achievable service
    fun getGoalsForHolder(homelessID: Int, touchpointID: Int, sessionToken: String) : Observable<List<BHGoal>> {
        // Goals are filtered by both the holder and the touchpoint IDs, and the mapper produces a
        // plain list.
        return achievablesService.getGoalsForHolder(homelessID, touchpointID, sessionToken)
                .flatMap(GetGoalsForHolderMapper)
    }

    fun getGoalActionsForHolder(homelessID: Int, sessionToken: String, status : String? = null) : Observable<List<GoalAction>> {
        // A fixed -1 is passed as the third service argument. A null status is forwarded as null
        // rather than replaced by a default.
        return achievablesService.getGoalActionsForHolder(homelessID, status, -1, sessionToken)
                .flatMap(GetGoalActionsForHolderMapper)
    }
    fun getGoalActionsForHolderWithPendingPayments(homelessID: Int, sessionToken: String, status: String? = null) : Observable<List<GoalAction>> {
        // This calls a separate endpoint from getGoalActionsForHolder and has its own mapper, but
        // takes the same arguments apart from the fixed -1.
        return achievablesService.getGoalActionsForHolderWithPendingPayments(homelessID, status, sessionToken)
                .flatMap(GetGoalActionsForHolderWithPendingPaymentsMapper)
    }

    fun getPendingNeedsFromTouchpointForHolder(homelessID: Int, touchpointID: Int, sessionToken: String) : Observable<List<Need>> {
        // The status is always "pending"; callers cannot ask for other needs through this method.
        return achievablesService.getPendingNeedsFromTouchpointForHolder(homelessID, touchpointID, "pending", sessionToken)
                .flatMap(GetPendingNeedsFromTouchpointForHolderMapper)
    }

    fun getNeedsForHolder(homelessID: Int, sessionToken: String, status: String? = null) : Observable<List<Need>> {
        // The service call takes the session token before the status here, unlike
        // getNeedsWithDonationsAndEncouragementsForHolder.
        return achievablesService.getNeedsForHolder(homelessID, sessionToken, status)
                .flatMap(GetNeedsForHolderMapper)
    }

    fun getNeedsWithDonationsAndEncouragementsForHolder(homelessID: Int, sessionToken: String, status: String? = null) : Observable<List<Need>> {
        // This calls a different endpoint from getNeedsForHolder and passes status before the
        // session token.
        return achievablesService.getNeedsWithDonationsAndEncouragementsForHolder(homelessID, status, sessionToken)
                .flatMap(GetNeedsWithDonationsAndEncouragementsForHolderMapper)
    }

    fun updateGoalAction(actionId: Int, goalActionParams: JSONObject, sessionToken: String) : Observable<GoalAction> {
        // The caller's JSONObject is serialized exactly as given, so it must already contain the
        // complete request body.
        val requestBody = goalActionParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return achievablesService.updateGoalAction(actionId, requestBody, sessionToken)
                .flatMap(UpdateGoalActionMapper)
    }

    /**
     * This uses the same endpoint as updateGoalAction, but builds the body itself and sends only
     * the status.
     */
    fun updateGoalActionStatus(actionId: Int, status: String, sessionToken: String) : Observable<GoalAction> {
        var requestBody : RequestBody
        val goalAction = JSONObject()
        try {
            goalAction.put("status", status)
            val body = JSONObject()
            body.put("goal_action", goalAction)
            // For example, status "done" produces the body {"goal_action":{"status":"done"}}.
            requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        } catch (e: JSONException) {
            e.printStackTrace()
            // If building the JSON fails, an empty object "{}" is sent instead, so a request is
            // still made and the server's response decides the outcome.
            requestBody = JSONObject().toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }

        return achievablesService.updateGoalAction(actionId, requestBody, sessionToken)
                .flatMap(UpdateGoalActionStatusMapper)
    }

    /**
     * This follows the same pattern as updateGoalActionStatus but wraps the status under "need",
     * for example {"need":{"status":"done"}}, falling back to "{}" on a JSONException.
     */
    fun updateNeed(needID: Int, status: String, sessionToken: String) : Observable<Need> {
        var requestBody : RequestBody
        val need = JSONObject()
        try {
            need.put("status", status)
            val body = JSONObject()
            body.put("need", need)
            requestBody = body.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        } catch (e: JSONException) {
            e.printStackTrace()
            requestBody = JSONObject().toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        }
        return achievablesService.updateNeed(needID, requestBody, sessionToken)
                .flatMap(UpdateNeedMapper)
    }

    fun submitNewGoal(goalParams: JSONObject, sessionToken: String) : Observable<BHGoal> {
        // The caller supplies the full JSON body; no wrapping key is added here.
        val requestBody = goalParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return achievablesService.submitNewGoal(requestBody, sessionToken)
                .flatMap(SubmitNewGoalMapper)
    }

    fun submitNewGoalAction(goalActionParams: JSONObject, sessionToken: String) : Observable<GoalAction> {
        // The caller's JSONObject is sent as the JSON body exactly as given.
        val requestBody = goalActionParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return achievablesService.submitNewGoalAction(requestBody, sessionToken)
                .flatMap(SubmitNewGoalActionMapper)
    }

    fun submitNewNeed(needParams: JSONObject, sessionToken: String) : Observable<Need> {
        // The need parameters are serialized as given into a JSON request body.
        val requestBody = needParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return achievablesService.submitNewNeed(requestBody, sessionToken)
                .flatMap(SubmitNewNeedMapper)
    }

    fun updateEncouragementState(beaconid: String, id: String, bodyparams: RequestBody, sessionToken: String) : Observable<EncouragementWrapper> {
        // Both the beacon ID and the encouragement ID identify the record to update; bodyparams
        // carries the new state.
        return mBeaconHolderService.updateEncouragementState(beaconid, id, bodyparams, sessionToken)
                .flatMap(UpdateEncouragementStateMapper)
    }

    fun replyMessage(bodyparams: RequestBody, sessionToken: String): Observable<ReplyWrapper>{
        // The same ReplyMessageMapper is used by getReplyMessage, so both produce a ReplyWrapper
        // the same way.
        return mBeaconHolderService.replyMessage(bodyparams,sessionToken)
                .flatMap(ReplyMessageMapper)
    }

    fun getReplyMessage(messageId: String, sessionToken: String): Observable<ReplyWrapper>{
        // A reply is fetched by its message ID and mapped with the same ReplyMessageMapper as
        // replyMessage.
        return mBeaconHolderService.getReplyMessage(messageId, sessionToken)
                .flatMap(ReplyMessageMapper)
    }

    fun getCities(): Observable<List<City>> {
        // This is the only method here that picks a scheduler: the request runs on the io
        // scheduler. Every other method runs its call on whatever thread subscribes, because
        // RxJava2CallAdapterFactory.create() makes synchronous calls.
        return mCitiesService.getCities()
                .subscribeOn(Schedulers.io())
                .flatMap<List<City>>(GetCitiesMapper)
    }

    fun getPartnerListing(): Observable<PartnerListing> {
        // The partner listing is requested with no session token.
        return mPartnerListingService.getPartnerListing()
                .flatMap<PartnerListing>(GetPartnerListingMapper)
    }

    fun getRegistrationStatistics(): Observable<RegistrationStatistics> {
        // The registration statistics are requested with no session token.
        return mRegistrationStatisticsService.getRegistrationStatistics()
                .flatMap<RegistrationStatistics>(GetRegistrationStatisticsMapper)
    }

    fun getBeaconHolderTouchpoints(beaconHolderId: Int, sessionToken: String): Observable<TouchpointsApiResponse> {
        // Touchpoints for one beacon holder are fetched by its numeric ID with a session token.
        return mTouchpointService.getBeaconHolderTouchpoints(beaconHolderId, sessionToken)
                .flatMap<TouchpointsApiResponse>(GetBeaconHolderTouchpointsMapper)
    }

    fun getBeaconHolders(sessionToken: String): Observable<BeaconHolderListWrapper> {
        // The two status values are passed as separate arguments, not as one comma-joined string
        // as elsewhere.
        return mBeaconHolderService.getBeaconHolders(sessionToken, "LIVE", "NEEDS_REVIEW")
                .flatMap<BeaconHolderListWrapper>(GetBeaconHoldersMapper)
    }

    fun getTouchPointsList(homelessID: Int): Observable<TouchpointsApiResponse> {
        // No session token is sent with this touchpoint request.
        return mTouchpointService.listTouchpointsForHolder(homelessID)
                .flatMap<TouchpointsApiResponse>(GetTouchPointsListMapper)
    }

    fun getTouchpointForUser(userID: Int, page: Int, sessionToken: String): Observable<TouchpointsApiResponse> {
        // Results are paged: the caller picks the page, and the page size is left to the service.
        return mTouchpointService.listPartnerTouchpoints(userID, page, sessionToken)
                .flatMap<TouchpointsApiResponse>(GetTouchpointForUserMapper)
    }

    fun getTouchpointQuestions(sessionToken: String): Observable<TouchpointQuestionsWrapper> {
        // The touchpoint questions are fetched with a session token and mapped into a
        // TouchpointQuestionsWrapper.
        return mTouchpointService.getTouchpointQuestions(sessionToken)
                .flatMap<TouchpointQuestionsWrapper>(GetTouchpointQuestionsMapper)
    }

    // Same questions as getTouchpointQuestions, requested with the slider options
    fun getTouchpointQuestionsWithSliderOptions() : Observable<List<TouchpointQuestion>> {
        // This overload of getTouchpointQuestions takes the fixed integer 1 instead of a session
        // token, and its mapper produces a bare list.
        return mTouchpointService.getTouchpointQuestions(1)
                .flatMap<List<TouchpointQuestion>>(GetTouchpointQuestionsWithSliderOptionsMapper)
    }

    fun subscribeForNotifications(beaconID: String, sessionToken: String): Observable<SuccessResponse> {
        // The subscribe request needs only the beacon ID and the session token, and the reply is
        // mapped to a SuccessResponse.
        return mBeaconHolderService.subscribe(beaconID, sessionToken)
                .flatMap<SuccessResponse>(SubscribeForNotificationsMapper)
    }

    fun unsubscribeForNotifications(beaconID: String, sessionToken: String): Observable<SuccessResponse> {
        // This mirrors subscribeForNotifications against the unsubscribe endpoint.
        return mBeaconHolderService.unsubscribe(beaconID, sessionToken)
                .flatMap<SuccessResponse>(UnsubscribeForNotificationsMapper)
    }

    //TOUCHPOINT SERVICE
    fun reportNewTouchpoint(homelessID: Int, bodyParams: RequestBody): Observable<TouchpointWrapper> {
        return mTouchpointService.reportNewTouchpoint(bodyParams)
                .flatMap<TouchpointWrapper>(ReportNewTouchpointMapper)
    }

    fun getTouchpoint(touchpointID: Int): Observable<Touchpoint> {
        // No session token is sent when fetching a single touchpoint.
        return mTouchpointService.getTouchpoint(touchpointID)
                .flatMap<Touchpoint>(GetTouchpointMapper)
    }

    fun getDeterminantRanks(): Observable<List<DeterminantRank>> {
        // The determinant ranks are requested with no arguments.
        return mTouchpointService.getDeterminantRanks()
                .flatMap<List<DeterminantRank>>(GetDeterminantRanksMapper)
    }

    //Payment Service
    fun getPaymentListForUser(userId: Int, page: Int, sessionToken: String): Observable<PaymentApiResponse> {
        // Payments are paged per user.
        return mPaymentsService.listPayments(userId, page, sessionToken)
                .flatMap<PaymentApiResponse>(GetPaymentListForUserMapper)
    }

    fun savePaymentMethod(userId: Int, paymentMethodSaveRequest: PaymentMethodSaveRequest, sessionToken: String): Observable<PaymentMethod> {
        // The save request object is handed to Retrofit as is, so its converter serializes it into
        // the body.
        return mPaymentsService.savePaymentMethod(userId, paymentMethodSaveRequest, sessionToken)
                .flatMap<PaymentMethod>(SavePaymentMethodMapper)
    }

    fun makePaymentMethodDefault(userID: Int, braitreeToken: String, params: RequestBody, sessionToken: String): Observable<PaymentMethod> {
        // The Braintree token identifies which saved method becomes the default; params carries
        // the rest of the body.
        return mPaymentsService.makePaymentMethodDefault(userID, braitreeToken, params, sessionToken)
                .flatMap<PaymentMethod>(MakePaymentMethodDefaultMapper)
    }

    fun deletePaymentMethod(userID: Int, braitreeToken: String, sessionToken: String): Observable<PaymentMethod> {
        // The method to delete is identified by the user and the Braintree token.
        return mPaymentsService.deletePaymentMethod(userID, braitreeToken, sessionToken)
                .flatMap<PaymentMethod>(DeletePaymentMethodMapper)
    }

    fun getPendingPayments(sessionToken: String): Observable<PendingPaymentsWrapper> {
        // All pending payments are listed with no status filter.
        return mPaymentsService.listPendingPayments(sessionToken)
                .flatMap<PendingPaymentsWrapper>(GetPendingPaymentsMapper)
    }


    fun getPendingPaymentsWithStatus(sessionToken: String, status: String): Observable<PendingPaymentsWrapper> {
        // The status string is passed straight through as the filter.
        return mPaymentsService.listPendingPaymentsWithStatus(sessionToken, status)
                .flatMap<PendingPaymentsWrapper>(GetPendingPaymentsWithStatusMapper)
    }

    fun getUnsettledPendingPayments(sessionToken: String): Observable<PendingPaymentsWrapper> {
        // This is a shortcut for the "unsettled" status.
        return getPendingPaymentsWithStatus(sessionToken, "unsettled")
    }

    fun makePendingPayment(params: RequestBody, sessionToken: String): Observable<PendingPayment> {
        // The pending payment is created from the caller's request body and mapped into a
        // PendingPayment.
        return mPaymentsService.makePendingPayment(params, sessionToken)
                .flatMap<PendingPayment>(MakePendingPaymentMapper)
    }

    fun cancelPendingPayment(pendingPaymentID: Int, sessionToken: String): Observable<Any> {
        // The mapper yields Any, so callers should only rely on success or failure, not on the
        // emitted value.
        return mPaymentsService.cancelPendingPayment(pendingPaymentID, sessionToken)
                .flatMap<Any>(CancelPendingPaymentMapper)
    }

    fun getPaymentMethods(userId: Int, sessionToken: String): Observable<List<PaymentMethod>> {
        // The user's saved payment methods are listed and mapped into a plain list.
        return mPaymentsService.listPaymentMethods(userId, sessionToken)
                .flatMap<List<PaymentMethod>>(GetPaymentMethodsMapper)
    }

    fun getBraintreeToken(sessionToken: String): Observable<BraintreeToken> {
        // The Braintree token is fetched with only the session token and mapped into a
        // BraintreeToken.
        return mPaymentsService.getBraintreeToken(sessionToken)
                .flatMap<BraintreeToken>(GetBraintreeTokenMapper)
    }

    //PromoCodes

    fun getUserPromoCodes(userId: Int, sessionToken: String): Observable<PromoCodeListing> {
        // The user's promo codes are listed and mapped into a PromoCodeListing.
        return mPaymentsService.getUserPromoCodes(userId, sessionToken)
                .flatMap<PromoCodeListing>(GetUserPromoCodesMapper)
    }

    fun getPromoCode(promoCode: String, userId: Int, sessionToken: String): Observable<PromoCode> {
        // The code is looked up in the context of the given user.
        return mPaymentsService.getPromoCode(promoCode, userId, sessionToken)
                .flatMap<PromoCode>(GetPromoCodeMapper)
    }

    fun makePayment(beaconId: String, givingRequest: RequestBody, sessionToken: String, isFullPromo : Boolean = false): Observable<Payment> {
        // When isFullPromo is true, a separate endpoint is called with the same three arguments.
        // Both branches go through MakePaymentMapper.
        return (if (isFullPromo) mPaymentsService.makeFullPromoPayment(beaconId, givingRequest, sessionToken) else mPaymentsService.makePayment(
                beaconId,
                givingRequest,
                sessionToken))
                .flatMap(MakePaymentMapper)
    }

    fun makeRedemption(beaconID: String, redeemRequest: RedeemRequest, sessionToken: String): Observable<Payment> {
        // The RedeemRequest object is converted by Retrofit into the request body.
        return mPaymentsService.makeRedemption(beaconID, redeemRequest, sessionToken)
                .flatMap<Payment>(MakeRedemptionMapper)
    }

    fun getStipendRules(): Observable<ArrayList<StipendRule>> {
        // stipendRules is read as a property, so the service exposes it as a no-argument getter,
        // and each read yields a new Observable.
        return mPaymentsService.stipendRules
                .flatMap<ArrayList<StipendRule>>(GetStipendRulesMapper)
    }

    //Sightings Service
    fun geSightingsForUser(userId: Int, page: Int, sessionToken: String): Observable<SightingsApiResponse> {
        // Sightings are paged per user.
        return mSightingsService.listUserSightings(userId, page, sessionToken)
                .flatMap<SightingsApiResponse>(GeSightingsForUserMapper)
    }

    fun getProximityEventsForUser(userId: Int, page: Int, sessionToken: String): Observable<ProximityEventsApiResponse> {
        // Proximity events are paged per user, like sightings.
        return mSightingsService.listUserProximityEvents(userId, page, sessionToken)
                .flatMap<ProximityEventsApiResponse>(GetProximityEventsForUserMapper)
    }

    fun reportSighting(userId: Int, params: JSONObject, sessionToken: String): Observable<ProximityEventReportResponse> {
        // The caller's JSON is sent as the body exactly as given.
        val requestBody = params.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        return mSightingsService.reportSightedBeacon(userId, requestBody, sessionToken)
                .flatMap<ProximityEventReportResponse>(ReportSightingMapper)
    }

    //Match Service
    fun getMatchList(sessionToken: String): Observable<MatchResponse> {
        // The match list is fetched with only the session token.
        return mMatchService.getMatchList(sessionToken)
                .flatMap<MatchResponse>(GetMatchListMapper)
    }

    fun getMatch(matchId: Int, sessionToken: String): Observable<MatchDetailResponse> {
        // A single match is fetched by ID and mapped into a MatchDetailResponse.
        return mMatchService.getMatch(matchId, sessionToken)
                .flatMap<MatchDetailResponse>(GetMatchMapper)
    }

    fun changeGoalMatch(goalActionId: Int, jsonParams: JSONObject, sessionToken: String): Observable<GoalAction> {
        // The caller's JSON is sent as the body exactly as given, keyed by the goal action ID.
        val requestBody = jsonParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return mMatchService.changeGoalMatch(goalActionId, requestBody, sessionToken)
                .flatMap<GoalAction>(ChangeGoalMatchMapper)
    }

    //SightingHistory Service
    fun getSightingHistory(userId: Int, sessionToken: String, page: Int): Observable<SightingHistoryResponse> {
        // The public method takes sessionToken before page, but the service call takes page before
        // sessionToken.
        return mSightingHistoryService.getSightingHistory(userId, page, sessionToken)
                .flatMap<SightingHistoryResponse>(GetSightingHistoryMapper)
    }

    //Newsfeed Service
    fun getCitygoerNewsfeed(userId: Int, numItems: Int, page: Int, sessionToken: String): Observable<Newsfeed> {
        // The caller controls both the page size (numItems) and the page number.
        return mNewsfeedService.getCitygoerNewsfeed(userId, numItems, page, sessionToken)
                .flatMap<Newsfeed>(GetCitygoerNewsfeedMapper)
    }

    fun getPartnerNewsfeed(userID: Int, numItems: Int, page: Int, sessionToken: String): Observable<PartnerNewsFeed> {
        // This is the partner counterpart of getCitygoerNewsfeed with the same paging arguments.
        return mNewsfeedService.getPartnerNewsfeed(userID, numItems, page, sessionToken)
                .flatMap<PartnerNewsFeed>(GetPartnerNewsfeedMapper)
    }

    fun getNewsfeedCategories(): Observable<NewsfeedCategories> {
        // The newsfeed categories are requested with no arguments.
        return mNewsfeedService.getNewsfeedCategories()
                .flatMap<NewsfeedCategories>(GetNewsfeedCategoriesMapper)
    }

    fun getNewsfeedImpactStories(): Observable<NewsfeedImpactStories> {
        // Read as a getter property, like stipendRules.
        return mNewsfeedService.impactStories
                .flatMap<NewsfeedImpactStories>(GetNewsfeedImpactStoriesMapper)
    }
    fun getNewsfeedBeaconRedemptions(page: Int, numItems: Int = 20): Observable<NewsfeedBeaconRedemptions> {
        // Twenty items per page by default; the two trailing -1 arguments are fixed.
        return mNewsfeedService.getRedemptions(page, numItems, -1,-1)
                .flatMap<NewsfeedBeaconRedemptions>(GetNewsfeedBeaconRedemptionsMapper)
    }

    fun getNewsfeedDonations(page: Int, numItems: Int = 20): Observable<NewsfeedPaymentResponse> {
        // This has the same defaults and fixed -1 arguments as getNewsfeedBeaconRedemptions.
        return mNewsfeedService.getDonations(page, numItems, -1,-1)
                .flatMap<NewsfeedPaymentResponse>(GetNewsfeedDonationsMapper)
    }

    fun getNewsfeedTouchpoints(page: Int, numItems: Int = 20): Observable<NewsfeedTouchpointsResponse> {
        // Only one fixed -1 argument is sent here.
        return mNewsfeedService.getTouchpoints(page, numItems,-1)
                .flatMap<NewsfeedTouchpointsResponse>(GetNewsfeedTouchpointsMapper)
    }

    fun getNewsfeedNeeds(page: Int, numItems: Int = 20, needsStatus : String = "pending", isNeedFulfilled: Boolean = false): Observable<NewsfeedNeedsResponse> {
        // By default this returns unfulfilled needs with status "pending"; the three -1 arguments
        // are fixed.
        return mNewsfeedService.getNeeds(page, numItems, needsStatus,-1,-1,-1,isNeedFulfilled )
                .flatMap<NewsfeedNeedsResponse>(GetNewsfeedNeedsMapper)
    }

    fun getNewsfeedGoalActions(page: Int, numItems: Int = 20, goalActionStatus : String = "pending", actionType: String = "one_time"): Observable<NewsfeedGoalActionsResponse> {
        // By default this returns "pending" actions of type "one_time"; the two -1 arguments are
        // fixed.
        return mNewsfeedService.getGoalActions(page, numItems, goalActionStatus,-1, -1, actionType)
                .flatMap<NewsfeedGoalActionsResponse>(GetNewsfeedGoalActionsMapper)
    }

    //User Service


    fun getUserForNewsfeed(userId: Int, sessionToken: String): Observable<User> {
        // The user is fetched by ID and mapped into a User.
        return mUserService.getUserInfo(userId, sessionToken)
                .flatMap<User>(GetUserForNewsfeedMapper)
    }

    //Intake Service
    fun updateBeaconHolder(beaconId: String, sessionToken: String, intakeRequestDataMap: RequestBody): Observable<BeaconHolder> {
        // The request body is forwarded unchanged to the intake service.
        return mIntakeService.updateBeaconHolder(beaconId, sessionToken, intakeRequestDataMap)
                .flatMap<BeaconHolder>(UpdateBeaconHolderMapper)
    }

    fun updateBeaconHolderWithPicture(beaconId: String, sessionToken: String, data: RequestBody): Observable<BeaconHolder> {
        // The caller builds the body, including the picture part; it is forwarded as is.
        return mIntakeService.updateBeaconHolderWithPicture(beaconId, sessionToken, data)
                .flatMap<BeaconHolder>(UpdateBeaconHolderWithPictureMapper)
    }

    fun createBeaconHolderWithPicture(sessionToken: String, data: RequestBody, isVirtual: Boolean): Observable<BeaconHolder> {
        // isVirtual is passed to the service next to the body; the method name aside, no picture
        // handling happens here.
        return mIntakeService.createBeaconHolder(sessionToken, data, isVirtual)
                .flatMap<BeaconHolder>(CreateBeaconHolderWithPictureMapper)
    }

    //SignIn Service

    fun userSignIn(signInData: SignInData): Observable<User> {
        // Each sign-in variant below calls its own endpoint with the same SignInData and maps the
        // reply to a User.
        return mSignInService.userSignIn(signInData)
                .flatMap<User>(UserSignInMapper)
    }

    fun merchantSignIn(signInData: SignInData): Observable<User> {
        // The same SignInData is sent to the merchant sign-in endpoint.
        return mSignInService.merchantSignIn(signInData)
                .flatMap<User>(MerchantSignInMapper)
    }

    fun nonprofitSignIn(signInData: SignInData): Observable<User> {
        // The same SignInData is sent to the nonprofit sign-in endpoint.
        return mSignInService.nonprofitSignIn(signInData)
                .flatMap<User>(NonprofitSignInMapper)
    }

    fun userSignUp(signInData: SignInData): Observable<User> {
        // Sign-up goes through the sign-in service with the same SignInData shape.
        return mSignInService.userSignUp(signInData)
                .flatMap<User>(UserSignUpMapper)
    }

    //User Service

    fun registerPartnerDevice(userId: Int, token: String, sessionToken: String): Observable<NotificationRegistrationResponse> {
        // The device type string "PARTNER" is the only difference from registerCitygoerDevice.
        return mUserService.registerDevice(userId, token, sessionToken, "PARTNER")
                .flatMap<NotificationRegistrationResponse>(RegisterPartnerDeviceMapper)
    }

    fun registerCitygoerDevice(userId: Int, token: String, sessionToken: String): Observable<NotificationRegistrationResponse> {
        // The device type string "CITYGOER" is the only difference from registerPartnerDevice.
        return mUserService.registerDevice(userId, token, sessionToken, "CITYGOER")
                .flatMap<NotificationRegistrationResponse>(RegisterCitygoerDeviceMapper)
    }

    fun registerMerchant(signInData: SignInData): Observable<User> {
        // Merchant registration goes through the user service, not the sign-in service.
        return mUserService.registerMerchant(signInData)
                .flatMap<User>(RegisterMerchantMapper)
    }

    fun registerNonprofit(signInData: SignInData): Observable<User> {
        // Nonprofit registration also goes through the user service.
        return mUserService.registerNonprofit(signInData)
                .flatMap<User>(RegisterNonprofitMapper)
    }

    fun getHighlights(sessionToken: String): Observable<HighlightListWrapper> {
        // The highlights are fetched with only the session token.
        return mUserService.getHighlight(sessionToken)
                .flatMap<HighlightListWrapper>(GetHighlightsMapper)
    }

    fun getFollowedHolders(sessionToken: String, userId: Int, includeMostRecent: Boolean = true): Observable<FollowedHoldersWrapper> {
        // The public parameter order (token, userId) is the reverse of the service's (userId,
        // token). includeMostRecent defaults to true.
        return mUserService.getFollowedHolders(userId, sessionToken, includeMostRecent)
                .flatMap<FollowedHoldersWrapper>(GetFollowedHoldersMapper)
    }

    fun getFollowedHoldersByBeaconId(sessionToken: String, beaconIdList: List<String>): Observable<BeaconHolderWrapperArrayForTabs> {
        // For example, ["a", "b"] becomes "a,b", and an empty list becomes an empty string.
        val beaconIds = beaconIdList.joinToString(",")
        return mUserService.getFollowedHoldersFromBeaconId(sessionToken, beaconIds)
                .flatMap<BeaconHolderWrapperArrayForTabs>(GetFollowedHoldersByBeaconIdMapper)
    }

    fun getReferralCode(sessionToken: String, userId: Int): Observable<ReferralCode>{
        // The referral code is fetched with the token and user ID and mapped into a ReferralCode.
        return mUserService.getReferralCode(sessionToken,userId)
                .flatMap<ReferralCode> (GetReferralCodeMapper)
    }

    fun createPaymentProfile(userID: Int, sessionToken: String): Observable<User> {
        // The result is mapped back to a User.
        return mUserService.createPaymentProfile(userID, sessionToken)
                .flatMap(CreatePaymentProfileMapper)
    }

    fun getSupportStatus(app: String, version: String): Observable<StatusSupport> {
        // No session token is sent; the app name and version string are the only inputs.
        return mUserService.supportStatus(app, version)
                .flatMap(GetSupportStatusMapper)
    }

    fun setNotificationFrequency(frequency: Int, sessionToken: String): Observable<NotificationSettings> {
        val settings = JSONObject()
        settings.put("frequency", frequency)

        val params = JSONObject()
        params.put("settings", settings)

        // For example, frequency 3 produces {"settings":{"frequency":3}}. There is no try/catch
        // here, so a JSONException would be thrown from this call instead of going through the
        // Observable.
        val requestBody = params.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        return mUserService.setUserSettings(requestBody, sessionToken)
                .flatMap(SetNotificationFrequencyMapper)
    }

    fun getNotificationFrequency(sessionToken: String): Observable<NotificationSettings> {
        // The settings are read back with only the session token and mapped into
        // NotificationSettings.
        return mUserService.getUserSettings(sessionToken)
                .flatMap(GetNotificationFrequencyMapper)
    }

    // Redemption templates
    fun getRedemtionTemplates(sessionToken: String): Observable<TemplateListWrapper> {
        // All redemption templates are listed and mapped into a TemplateListWrapper.
        return mRedemptionTemplatesService.getRedemtionTemplates(sessionToken)
                .flatMap(GetRedemtionTemplatesMapper)
    }

    fun getRedemtionTemplate(templateID: Int, sesionToken: String): Observable<TemplateWrapper> {
        // One template is fetched by its ID and mapped into a TemplateWrapper.
        return mRedemptionTemplatesService.getRedemtionTemplate(templateID, sesionToken)
                .flatMap(GetRedemtionTemplateMapper)
    }

    fun getSkills(sessionToken: String): Observable<SkillsWrapper> {
        // The skills are fetched with the session token; the result can come through the Skill
        // converter factory registered first in initRetrofit.
        return mSkillService.getSkills(sessionToken)
                .flatMap(GetSkillsMapper)
    }

    // Payment Subscriptions
    fun getPaymentSubscriptions(sessionToken: String): Observable<PaymentSubscriptionsWrapper>{
        // The subscriptions are listed with only the session token.
        return mPaymentSubscriptionService.listPaymentSubscriptions(sessionToken)
                .flatMap<PaymentSubscriptionsWrapper>(GetPaymentSubscriptionsMapper)
    }

    fun deleteSubscription(subscriptionID: Int, sessionToken: String): Observable<Any>{
        // The mapper yields Any, so only success or failure is meaningful.
        return mPaymentSubscriptionService.deleteSubscription(subscriptionID, sessionToken)
                .flatMap<Any>(DeleteSubscriptionMapper)
    }

    fun getSubscription(subscriptionID: Int, sessionToken: String) : Observable<PaymentSubscriptionsWrapper>{
        // A single subscription is still returned as a PaymentSubscriptionsWrapper.
        return mPaymentSubscriptionService.getSubscription(subscriptionID, sessionToken)
                .flatMap<PaymentSubscriptionsWrapper>(GetSubscriptionMapper)
    }

    fun updateSubscription(subscriptionID: Int, sessionToken: String, subscriptionParams: PaymentSubscriptionsWrapper) : Observable<PaymentSubscriptionsWrapper>{
        // The wrapper object is converted by Retrofit into the request body.
        return mPaymentSubscriptionService.updateSubscription(subscriptionID, sessionToken, subscriptionParams)
                .flatMap<PaymentSubscriptionsWrapper>(UpdateSubscriptionMapper)
    }

    fun createSubscription(subscriptionParams: PaymentSubscriptionsWrapper, sessionToken: String) : Observable<PaymentSubscriptionsWrapper>{
        // The same wrapper type is used both as the request and as the response.
        return mPaymentSubscriptionService.createSubscription(subscriptionParams, sessionToken)
                .flatMap<PaymentSubscriptionsWrapper>(CreateSubscriptionMapper)
    }

    //Replacement Beacon Service
    fun updateBeacon(oldBeaconID: String, newBeaconID: String, sessionToken: String) : Observable<ReplacementBeacon>{
        // The old and new beacon IDs are both sent, together with the session token.
        return mReplacementBeaconService.updateBeacon(oldBeaconID,newBeaconID,sessionToken)
                .flatMap(UpdateBeaconMapper)
    }

    // Document service
    fun getAllDocuments() : Observable<ArrayList<Document>>{
        // No session token is sent by any of the document calls.
        return documentService.getAllDocuments()
                .flatMap(GetAllDocumentsMapper)
    }

    fun getDocumentsForHolder(holderID: Int): Observable<ArrayList<Document>>{
        // The holder's documents are fetched by its numeric ID and mapped into a list.
        return documentService.getAllDocumentsForHolder(holderID)
                .flatMap(GetDocumentsForHolderMapper)
    }

    fun getDocumentDetails(documentID: Int): Observable<Document>{
        // A single document's details are fetched by ID and mapped into a Document.
        return documentService.getDocumentDetails(documentID)
                .flatMap(GetDocumentDetailsMapper)
    }

    fun deleteDocument(documentID: Int): Observable<Document>{
        // The mapper still produces a Document, so the deleted record can be emitted.
        return documentService.deleteDocument(documentID)
                .flatMap(DeleteDocumentMapper)
    }

    fun saveNewDocument(params: Map<String, RequestBody>): Observable<Document>{
        // Each map entry becomes one named part of the request, keyed by the map key.
        return documentService.submitDocument(params)
                .flatMap(SaveNewDocumentMapper)
    }

    fun downloadFile(url: String, fileToSave: File): Observable<Uri>{
        // A new DownloadFileMapper is built for each call and carries the destination file, which
        // the mapper's output Uri refers to.
        return documentService.downloadFileFromURL(url)
                .flatMap<Uri>(DownloadFileMapper(fileToSave))
    }

    //Chat thread service
    fun getChatRoomPreviewList(page: Int, perPage: Int) : Observable<ChatRoomPreviewListResponse>{
        // The chat room previews are paged by page number and page size.
        return chatThreadsService.getChatRoomPreviewList(page, perPage)
                .flatMap(GetChatRoomPreviewListMapper)
    }

    fun getChatRoomThread(chatRoomId: Int): Observable<ChatRoomThreadResponse>{
        // One chat room thread is fetched by its ID.
        return chatThreadsService.getChatRoomThread(chatRoomId)
                .flatMap(GetChatRoomThreadMapper)
    }

    //Team Service
    fun getTeamPreview(homelessId: Int): Observable<HolderTeamWrapper>{
        // The team preview is fetched by the holder's ID and mapped into a HolderTeamWrapper.
        return teamsService.getTeamPreview(homelessId)
                .flatMap(GetTeamPreviewMapper)
    }

    fun getFavorsForHolder(homelessId: Int): Observable<FavorExternalWrapper>{
        // The favors are fetched by the holder's ID and mapped into a FavorExternalWrapper.
        return teamsService.getFavorsForHolder(homelessId)
                .flatMap(GetFavorsForHolderMapper)
    }

    fun getTeamMessages(homelessID: Int, page: Int, perPage: Int): Observable<TeamMessagesWrapper>{
        // Team messages are paged by page number and page size for one holder.
        return teamsService.getTeamMessages(homelessID, page, perPage)
                .flatMap(GetTeamMessagesMapper)
    }

    // rootMessageId is for if we are replying to a message
    fun postTeamComment(recipientId: Int, message: String, rootMessageId: Int, photoUri: Uri?, photoUriPath: String?) : Observable<TeamMessageWrapper>{

        // The message is sent as a multipart form whose field names use the bracketed
        // team_message[...] keys.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart("team_message[message]", message)
        builder.addFormDataPart("team_message[recipient_id]", recipientId.toString())

        // Any negative rootMessageId leaves the field out, so the message is posted as a new
        // thread rather than as a reply.
        if (rootMessageId >= 0) {
            builder.addFormDataPart("team_message[root_message_id]", rootMessageId.toString())
        }

        if (photoUri != null) {
            builder.addFormDataPart("team_message[image_attachment]", "JPEG_" + System.currentTimeMillis() + ".jpeg", File(photoUriPath).asRequestBody("image/*".toMediaTypeOrNull()))
        }

        return teamsService.postTeamMessage(builder.build())
                .flatMap(PostTeamCommentMapper)
    }

    fun postTeamMessage(recipientId: Int, message: String, photoUri: Uri?, photoUriPath: String?) : Observable<TeamMessageWrapper>{
        // Passing -1 as rootMessageId leaves out the reply field, so this always posts a top-level
        // message.
        return postTeamComment(recipientId,message, -1,photoUri,photoUriPath)
    }

    fun likeTeamMessage(teamMessageId: Int): Observable<TeamMessageWrapper> {
        // Liking needs only the message ID, and the updated message comes back as a
        // TeamMessageWrapper.
        return teamsService.likeTeamMessage(teamMessageId)
                .flatMap(LikeTeamMessageMapper)
    }

    // RedemptionHistory service
    fun getRedemptionHistoryForHolder(homelessID: Int, page: Int): Observable<RedemptionHistory>{
        // Redemption history is paged per holder.
        return redemptionHistoryService.getRedemptionHistoryForHolder(homelessID,page)
                .flatMap(GetRedemptionHistoryForHolderMapper)
    }

    /**
     * The companion's state is shared by every APIService instance, so a change to cachedEnv
     * affects every instance created afterwards.
     */
    companion object {
        // Index into ENVIRONMENTS; -1 selects the first entry
        var cachedEnv: Int = -1

        val ENVIRONMENTS_URL = arrayOf("www.service.example", "www.staging.service.example", "dev.service.example")
        /**
         * ENVIRONMENTS must stay in the same order as ENVIRONMENTS_URL so that index i names host
         * i.
         */
        val ENVIRONMENTS = arrayOf(APIEnvironment.PRODUCTION, APIEnvironment.STAGING, APIEnvironment.DEVELOPMENT)
        /**
         * This always returns the first (production) host, whatever cachedEnv or setEnvironment
         * has chosen.
         */
        val hostWithoutPathOrProtocol: String
            get() = ENVIRONMENTS[0].getDomain()

        /**
         * Both init and setEnvironment build their default clients here.
         */
        private fun getHttpClient(loggingEnabled : Boolean = true, subdomain : String = "", apiToken: String = ""): OkHttpClient {
            val OkBuilder = OkHttpClient.Builder()

            // The read and connect timeouts are both 120 seconds, which also bounds the large
            // multipart uploads and file downloads above.
            OkBuilder.readTimeout(120, TimeUnit.SECONDS)
            OkBuilder.connectTimeout(120, TimeUnit.SECONDS)

            if (loggingEnabled) {
                val loggingInterceptor = HttpLoggingInterceptor()
                // BODY level logs the headers and full bodies of requests and responses.
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
                // Being added first, the logger is the outermost interceptor. It sees each request
                // before the interceptors below act on it, and each response after they have.
                OkBuilder.addInterceptor(loggingInterceptor)
            }

            // The content type interceptor is always installed; the next two are added only for
            // non-blank values.
            OkBuilder.addInterceptor(ContentTypeInterceptor())
            if (!subdomain.isBlank()) {
                // A blank or empty subdomain skips this interceptor entirely.
                OkBuilder.addInterceptor(SubdomainInterceptor(subdomain))
            }
            if (!apiToken.isBlank()) {
                // A blank or empty token skips this interceptor entirely.
                OkBuilder.addInterceptor(ApiTokenInterceptor(apiToken))
            }

            return OkBuilder.build()
        }

        private fun initRetrofit(env: APIEnvironment, client: OkHttpClient): Retrofit {

            // Dates are parsed in the pattern yyyy-MM-dd'T'HH:mm:ss, which has no zone or
            // fractional seconds, so values in another shape fail to convert.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()

            val s = "https://" + ENVIRONMENTS_URL[env.value ]

            // Retrofit tries converter factories in the order they are added, so the Skill factory
            // gets the first chance at each type and Gson handles the rest.
            return Retrofit.Builder()
                    .baseUrl(s)
                    .addConverterFactory(Skill.createSkillConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(client)
                    .build()

        }
    }

    /**
     * A passed httpClient is used unchanged, so subdomain and apiToken only take effect when no
     * client is given. The default client logs only in debug builds.
     */
    init {
        // The property keeps the passed client; a default one is only built for Retrofit
        val okHttpClient = httpClient ?: getHttpClient(BuildConfig.DEBUG, subdomain, apiToken)

        // Any cachedEnv value other than -1 must be 0 to 2, or indexing ENVIRONMENTS throws.
        this.currentEnvironment = if (cachedEnv == -1) ENVIRONMENTS[0] else ENVIRONMENTS[cachedEnv]
        Log.d("shit", this.currentEnvironment.toString())
        // okHttpClient is the caller's client when one was given, so its own interceptors and
        // timeouts apply instead of those from getHttpClient.
        this.retrofit = initRetrofit(currentEnvironment, okHttpClient)

        // These assignments must follow the retrofit assignment, since every proxy is created from
        // that instance.
        this.mTouchpointService = this.retrofit.create(TouchpointService::class.java)
        this.mBeaconHolderService = this.retrofit.create(BeaconHolderService::class.java)
        this.mMatchService = this.retrofit.create(MatchService::class.java)
        this.mNewsfeedService = retrofit.create(NewsfeedService::class.java)
        this.mIntakeService = retrofit.create(IntakeService::class.java)
        this.mReplacementBeaconService = retrofit.create(ReplacementBeaconService::class.java)
        this.mPartnerListingService = retrofit.create(PartnerListingService::class.java)
        this.mSightingHistoryService = retrofit.create(SightingHistoryService::class.java)
        this.mSignInService = retrofit.create(SignInService::class.java)
        this.mPaymentsService = retrofit.create(PaymentsService::class.java)
        this.mRegistrationStatisticsService = retrofit.create(RegistrationStatisticsService::class.java)
        this.mSightingsService = retrofit.create(SightingsService::class.java)
        this.mUserService = retrofit.create(UserService::class.java)
        this.mRedemptionTemplatesService = retrofit.create(RedemptionTemplatesService::class.java)
        this.mSkillService = retrofit.create(SkillService::class.java)
        this.mPaymentSubscriptionService = retrofit.create(PaymentSubscriptionsService::class.java)
        this.mCitiesService = retrofit.create(CitiesService::class.java)
        this.documentService = retrofit.create(DocumentService::class.java)
        this.achievablesService = retrofit.create(AchievablesService::class.java)
        this.chatThreadsService = retrofit.create(ChatThreadsService::class.java)
        this.teamsService = retrofit.create(TeamsService::class.java)
        this.redemptionHistoryService = retrofit.create(RedemptionHistoryService::class.java)
        // Only the build type is stored here; the logging of the default client was already
        // decided when it was built above.
        loggingEnabled = BuildConfig.DEBUG
    }
}
