/*
 * Runs the main newsfeed screen: a horizontal tab strip whose first tab is the current city's
 * public feed and whose other tabs are the followed beacon holders, each shown as a page in a
 * pager with swiping turned off. The followedMembers observer builds the tabs and pages. Team
 * pages start as LoadingTeamFragment placeholders, and the currentPosition observer swaps each one
 * for a TeamChatFragment once its team has loaded. The activity also acts as the listener for the
 * fragments, view holders and bottom sheets it hosts, passing their calls to the view model or
 * AppNavigator. Shared fields such as beaconHolder, teamFragmentList and the remembered post
 * positions connect these callbacks to the checkout and chat results handled in onActivityResult.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_newsfeed_v2.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BeaconHolderWrapperForTabs
import org.valvolor.api.Models.FavorWrapper
import org.valvolor.api.Models.GoalAction
import org.valvolor.api.Models.HolderTeam
import org.valvolor.api.Models.Need
import org.valvolor.api.Models.Organization
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.TeamMessage
import org.valvolor.api.Models.TeamMessagesWrapper
import org.valvolor.api.NetworkRequestError
import org.valvolor.api.SamaritanError
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.ChatThreads.ChatThreadActivity.ChatThreadActivity
import org.valvolor.app.Activities.CommonUI.FullScreenMessage.FullScreenMessageDialog
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.GoalStakeFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragment
import org.valvolor.app.Activities.CommonUI.NewsfeedBottomSheetFragments.MeetNeedFinanciallyFragmentListener
import org.valvolor.app.Activities.CommonUI.OrganizationInfoDialog
import org.valvolor.app.Activities.CommunityActivity.LocalBeaconHoldersLayout.LocalBeaconHoldersAdapter
import org.valvolor.app.Activities.NewsfeedV2.BeaconHolders.SearchResultsAdapter
import org.valvolor.app.Activities.NewsfeedV2.BeaconHolders.SearchResultsViewHolder
import org.valvolor.app.Activities.NewsfeedV2.TeamSelector.TeamsTabAdapter
import org.valvolor.app.Activities.NewsfeedV2.TeamSelector.TeamsTabViewHolder
import org.valvolor.app.Activities.NewsfeedV2.ViewPager.NewsfeedViewPagerAdapter
import org.valvolor.app.Activities.TeamChatActivity.TeamChatCommentsActivity.TeamChatCommentsActivity
import org.valvolor.app.Activities.TeamChatActivity.TeamChatFragment
import org.valvolor.app.Activities.TeamChatActivity.TeamChatRepository
import org.valvolor.app.Activities.TeamChatActivity.TeamChatViewModel
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.ImageUtils
import org.valvolor.app.Utils.UserSessionData

class NewsfeedV2Activity : BaseActivity(),
        SearchResultsViewHolder.BeaconHoldersViewHolderListener,
        TeamsTabViewHolder.TeamsTabViewHolderListener,
        TeamChatFragment.TeamChatFragmentListener,
        NewsfeedV2Fragment.NewsfeedV2FragmentListener,
        GoalStakeFragment.GoalStakeFragmentListener,
        MeetNeedFinanciallyFragmentListener {


    /**
     * The last intent URI handled by checkForURLIntent; it is null until a URI has been seen.
     */
    private var uriData: Uri? = null
    lateinit var viewModel: NewsfeedV2ViewModel
    private lateinit var teamsTabadapter: TeamsTabAdapter
    private lateinit var userSessionData: UserSessionData
    private var hasLoadedData = false
    /**
     * Index 0 always holds newsFeedFragment, and index i > 0 belongs to followedMembers[i - 1].
     * This list is given to NewsfeedViewPagerAdapter, and pages are replaced in place and then
     * followed by notifyItemChanged.
     */
    public var teamFragmentList: ArrayList<Fragment> = ArrayList();
    /**
     * The holder of the team tab selected most recently; it keeps its value when tab 0 is chosen.
     * The callbacks that read it with !! throw until a team tab has been opened.
     */
    private var beaconHolder: BeaconHolder? = null
    private var newsfeedV2AppBarController: NewsfeedV2AppBarController? = null
    lateinit var teamChatViewModel: TeamChatViewModel
    private lateinit var searchSearchResultsAdapter: SearchResultsAdapter
    lateinit var newsFeedFragment: NewsfeedV2Fragment
    /**
     * Reassigned from teamFragmentList at the current position before each post update, so it
     * follows the page on screen.
     */
    private var teamChatFragment: TeamChatFragment? = null
    /**
     * -1 means no comment screen result is pending; the comments branch of onActivityResult runs
     * only for values >= 0 and resets the field afterwards.
     */
    private var lastCommentClickedPosition: Int = -1
    var filteredBeaconHolders: ArrayList<BeaconHolder>? = arrayListOf()
    /**
     * The adapter is built on the filteredBeaconHolders list itself, so displayNearbyBeacons
     * refills that list in place instead of replacing it.
     */
    var localBeaconHoldersAdapter: LocalBeaconHoldersAdapter? = filteredBeaconHolders?.let { LocalBeaconHoldersAdapter(it) }
    var goalStakeFragment: GoalStakeFragment? = null
    var meetNeedFinanciallyFragment: MeetNeedFinanciallyFragment? = null
    var holderTeam :HolderTeam? = null
    /**
     * The post position stored when a goal checkout, need checkout or need message is opened;
     * onActivityResult reads it back to update that post.
     */
    var goalOrNeedOrMessagePositionToUpdate: Int = -1
    /**
     * True only while a chat opened for a specific need is pending; it gates the 1017 branch of
     * onActivityResult.
     */
    var isNeedBasedMessage: Boolean = false

    /**
     * NEED_DONATION_RESULT_CODE and RELOAD_PENDING_PAYMENTS_RESULT_CODE are both 1011, which is
     * the result code the goal checkout branch (request 1010) checks for.
     */
    companion object {
        const val RELOAD_PENDING_PAYMENTS_REQUEST_CODE = 1013
        const val RELOAD_PENDING_PAYMENTS_RESULT_CODE = 1011
        const val NEED_DONATION_RQEUEST_CODE = 1012
        const val NEED_DONATION_RESULT_CODE = 1011
        const val JOIN_TEAM_REQUEST_CODE = 1120
        const val JOIN_TEAM_RESULT_CODE = 1121
        const val TEAM_CHAT_COMMENTS_REQUEST_CODE: Int = 3006
        const val TAG = "NEWSFEEDV2_ACTIVITY"
        const val TITLE_QUERY_PARAMETTER = "title"
        const val MESSAGE_QUERY_PARAMETTER = "message"
        private const val NEWSFEED_FRAGMENT_TAG = "NEWSFEED_FRAGMENT_TAG"
    }

    //region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newsfeed_v2)

        newsfeedV2AppBarController = NewsfeedV2AppBarController(this)
        newsfeedV2AppBarController?.initAppBarLayout()

        // The newsfeed fragment is created only here. The followedMembers observer reuses
        // teamFragmentList[0], so this instance survives each rebuild of the tabs.
        newsFeedFragment = NewsfeedV2Fragment.newInstance()
        teamFragmentList.add(newsFeedFragment)
        // setupViewModel must run first because it creates userSessionData and viewModel, which
        // every later call uses. Adapters created after the observers are registered still exist
        // in time, because LiveData delivers values only once the activity is started.
        setupViewModel()
        startListeningToViewModel()
        setupTeamSelectorRecyclerView()
        setupSearchRecyclerView()
        // Sends the stored Firebase token only if it has not been marked as registered yet.
        registerFCM(userSessionData.isTokenRegistered)
        AnalyticsTrackerHelper(this).measureArrivedOnNewsFeed()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeViewModelListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the uriData check in checkForURLIntent stops the same message from
        // opening twice.
        checkForURLIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // toInt throws on a team_id that is not numeric. Example: team_id "42" matching content[3]
        // sets currentPosition to 3, and the currentPosition observer then shows or loads page 3.
        val teamId = intent?.getStringExtra("team_id")
        if (!teamId.isNullOrEmpty()) {
            val index = teamsTabadapter.content.indexOfFirst { it.beaconHolder.id==teamId.toInt() }
            if (index > -1) {
                teamSelectorRecyclerView.scrollToPosition(index +1)
                // Clears the highlight of the previous tab (0 if no position is set yet) before
                // moving to the new one.
                teamsTabadapter.content[viewModel.currentPosition.value ?: 0].isClicked = false
                viewModel.currentPosition.value = index
                teamsTabadapter.content[index].isClicked = true
                teamsTabadapter.notifyDataSetChanged()
            }
        }
        // Runs for every new intent, whether or not a matching team tab was found.
        newsFeedFragment.loadSectionViews(intent)
    }
    //endregion


    //region Call Backs

    override fun openTeam(beaconHolder: BeaconHolder, position :Int) {
        // Setting currentPosition fires the observer that switches the pager; the loop then leaves
        // only the chosen tab highlighted.
        viewModel.currentPosition.value = position
        teamsTabadapter.content.forEach { it.isClicked = false }
        teamsTabadapter.content[position].isClicked = true
        teamsTabadapter.notifyDataSetChanged()
    }

    override fun onBeaconHolderClicked(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(context, beaconHolder.beaconId)
    }

    //endregion

    //region View Model
    private fun setupTeamSelectorRecyclerView() {
        // Starts empty. It is attached to the RecyclerView only when the loadingStatus observer
        // sees loading completed.
        teamsTabadapter = TeamsTabAdapter(ArrayList(), this)
        teamSelectorRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
    }

    private fun setupViewModel() {
        userSessionData = UserSessionData(this)
        // Both repositories are built from the same user data and city subdomain.
        // ViewModelProviders hands back the existing view model for this activity after a
        // configuration change, so the factory is only used when no view model exists yet.
        val repository = NewsfeedV2Repository(userSessionData.userData, userSessionData.currentCitySubdomain)
        val teamChatRepository = TeamChatRepository(userSessionData.userData, userSessionData.currentCitySubdomain)
        viewModel = ViewModelProviders.of(this, NewsfeedV2ViewModelFactory(userSessionData.userData, repository, teamChatRepository)).get(NewsfeedV2ViewModel::class.java)
    }

    private fun startListeningToViewModel() {
        viewModel.searchBeaconHolders.observe(this, Observer {
            searchSearchResultsAdapter.beaconHoldersList = it
            searchSearchResultsAdapter.notifyDataSetChanged()
        })
        viewModel.error.observe(this, Observer {
            if (it != null) {
                handleError(it)
            }
        })
        // Example: followed members [A, B] give tabs [city, A, B] and pages [newsfeed, Loading(A),
        // Loading(B)]. Each emission turns every team page back into a placeholder, including
        // pages that had already loaded.
        viewModel.followedMembers.observe(this, Observer { teams ->
            val beaconHolderTabs = ArrayList<BeaconHolderWrapperForTabs>();
            // First tab stands for the current city's public feed
            val publicTab = BeaconHolder();
            // The city tab's holder is a fresh BeaconHolder with this marker beaconId and the city
            // name.
            publicTab.beaconId = "-99999"
            publicTab.name = userSessionData.currentCityName
            beaconHolderTabs.add(BeaconHolderWrapperForTabs(publicTab,true))
            beaconHolderTabs.addAll(teams.map { BeaconHolderWrapperForTabs(it,false) })
            teamsTabadapter.content = beaconHolderTabs
            teamsTabadapter.notifyDataSetChanged()
            // The pages are built before the list is cleared because index 0 reads
            // teamFragmentList[0]; clearing first would lose the newsfeed fragment.
            val pages = beaconHolderTabs.mapIndexed{ index, beaconHolderWrapperForTabs -> if(index ==0) teamFragmentList[0] else LoadingTeamFragment.newInstance( beaconHolderWrapperForTabs.beaconHolder)}
            teamFragmentList.clear()
            teamFragmentList.addAll(pages)
            // One adapter only: a new one would remove the newsfeed fragment the old one holds.
            if (newsfeedViewPager.adapter == null) newsfeedViewPager.adapter = NewsfeedViewPagerAdapter(supportFragmentManager, lifecycle, teamFragmentList)
            else newsfeedViewPager.adapter!!.notifyDataSetChanged()
            // Swiping is turned off, so pages change only through the tab strip and
            // currentPosition.
            newsfeedViewPager.isUserInputEnabled = false;
        })

        viewModel.versionSupport.observe(this, Observer {
            if (it != null) {
                ensureVersionSupport(it)
            }
        })

        viewModel.shouldStartTrackingRegistration.observe(this, Observer {
            if (it) {
                AnalyticsTrackerHelper(this).measureRegistration()
            }
        })

        // Shows the holders loader while loading unless hasLoadedData is set, and hides it when
        // loading stops. The tab adapter is attached once the view model reports loading
        // completed.
        viewModel.loadingStatus.observe(this, Observer {
            if (it) {
                if (!hasLoadedData) {
                    beaconHoldersLoader.visibility = View.VISIBLE
                }
            } else {
                beaconHoldersLoader.visibility = View.GONE
            }

            if(viewModel.isLoadingCompleted()){
                teamSelectorRecyclerView.adapter = teamsTabadapter
            }
        })

        viewModel.isLoadingCompleted(NewsfeedV2ViewModel.START_FOLLOWING_BEACON_HOLDER).observe(this, Observer {
            // The full-screen loader is hidden only for true; null or false keeps it visible.
            loader.visibility = if (it == true) View.INVISIBLE else View.VISIBLE
        })

        viewModel.currentPosition.observe(this, Observer {
            val fragment = teamFragmentList[it]

            when{
                it == 0 -> newsfeedViewPager.setCurrentItem(it, false)
                else ->{
                    // Tab it maps to followedMembers[it - 1], which becomes the holder used by
                    // later callbacks. Example: it = 2 selects the second followed member.
                    beaconHolder = viewModel.followedMembers.value!![it-1]
                    when{
                        fragment is TeamChatFragment ->{
                            teamChatFragment = teamFragmentList[it] as TeamChatFragment
                            newsfeedViewPager.adapter!!.notifyItemChanged(it)
                            newsfeedViewPager.setCurrentItem(it, false)
                        }

                        fragment is LoadingTeamFragment ->{
                            // The callback keeps this tab's holder, since beaconHolder moves on
                            // when another tab is opened before the team arrives.
                            val tabHolder = beaconHolder!!
                            // Team loading is asynchronous. Its callback fetches messages and
                            // favors for the holder and then puts a TeamChatFragment, built from
                            // the team and holder, in place of the placeholder at the same index.
                            viewModel.loadTeamForHolder(tabHolder.id!!, { team ->
                                viewModel.loadTeamMessages(tabHolder,  tabHolder.beaconId)
                                viewModel.getFavors(tabHolder.id!!, tabHolder.beaconId)
                                val args = Pair(team!! ,tabHolder)
                                teamFragmentList[it] = TeamChatFragment.newInstance(args)
                                newsfeedViewPager.adapter!!.notifyItemChanged(it)
                                newsfeedViewPager.setCurrentItem(it, false)
                                // This runs again each time a placeholder is replaced, so the
                                // flag observers are added once per newly loaded team.
                                setupTeamChatObservers(it)
                            })
                        }
                        else ->{
                            // Any other page type at a team index is reported with the generic
                            // fallback message.
                            val messageFallback = SamaritanError.messageFallback
                            showErrorDialog(SamaritanErrorBuilder().setMessage(messageFallback).setDisplayMessage(messageFallback).setShouldReport(true).build())
                        }
                    }
                }
            }
        })
        viewModel.loadData()
    }

    private fun removeViewModelListeners() {
        viewModel.error.removeObservers(this)
        viewModel.versionSupport.removeObservers(this)
        viewModel.shouldStartTrackingRegistration.removeObservers(this)
        viewModel.loadingStatus.removeObservers(this)
        viewModel.searchBeaconHolders.removeObservers(this)
    }

    private fun setupSearchRecyclerView() {
        // This needs the view model to expose a non-null initial search list; it throws otherwise.
        searchSearchResultsAdapter = SearchResultsAdapter(viewModel.searchBeaconHolders.value!!, this)
        searchedBeaconHoldersRecyclerView.adapter = searchSearchResultsAdapter
        searchedBeaconHoldersRecyclerView.layoutManager = LinearLayoutManager(this)
        searchedBeaconHoldersRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Touching the results hides the keyboard. Returning false leaves the touch unconsumed, so
        // the list still scrolls.
        searchedBeaconHoldersRecyclerView.setOnTouchListener { v, event ->
            hideKeyboard()
            false
        }

    }

    private fun registerFCM(isRegistered: Boolean) {
        // The flag is set right after the registration call, so later launches skip registering
        // this token again.
        if (!userSessionData.firebaseToken.isNullOrBlank() && !isRegistered) {
            viewModel.registerFCM(userSessionData.firebaseToken)
            userSessionData.setIsTokenRegistered()
        }
    }

    //endregion

    //region Local Handlers
    private fun handleError(throwable: Throwable) {
        // The check compares exact classes, so subclasses go to the dialog. A NetworkRequestError
        // with a status other than 401 shows nothing.
        if (throwable.javaClass == NetworkRequestError::class.java) {
            if ((throwable as NetworkRequestError).status == 401) {
                handleUnAuthorize()
            }
        } else {
            showErrorDialog(throwable)
        }
    }

    /**
     * A 401 clears the stored session and sends the user back to the splash screen.
     */
    private fun handleUnAuthorize() {
        userSessionData.clearSessionData()
        AppNavigator.getInstance().goToSplashScreen(this)
    }

    private fun ensureVersionSupport(statusSupport: StatusSupport) {
        // could_update only informs the user. should_update, must_update and deprecated log the
        // user out and open the Play Store when OK is pressed. Any other status is only logged.
        when (statusSupport.client_status) {
            "could_update" -> {
                showUpdateMessage("Your Samaritan App is out of date!", "There is a new version of your samaritan app, you can update it through the Google Play Store", false)
            }
            "should_update" -> {
                showUpdateMessage("Your Samaritan App is out of date!", "To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.", true)
            }
            "must_update" -> {
                showUpdateMessage("Your Samaritan App is out of date!", "To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.", true)
            }
            "deprecated" -> showUpdateMessage("Your Samaritan App is out of date!", "To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.", true)
            else -> Log.e("COMMUNITY_ACTIVITY", "Version supported")
        }
    }

    /**
     * Used for the title and message query parameters of a launch URI.
     */
    private fun showFullScreenMessage(title: String, message: String) {
        FullScreenMessageDialog.newInstance(title, message).show(supportFragmentManager, "FULL_SCREEN_MESSAGE")
    }

    private fun checkForURLIntent() {
        Log.d(TAG, "Cheching for URL DATA....")
        val uri: Uri? = this.intent?.data
        // uriData remembers the last URI shown, so onResume does not reopen the same message each
        // time the activity returns. A URI without the title or message query parameter shows
        // nothing.
        if (uri != uriData && uri != null) {
            val title = uri.getQueryParameter(TITLE_QUERY_PARAMETTER)
            val message = uri.getQueryParameter(MESSAGE_QUERY_PARAMETTER)
            if (title != null && message != null) {
                showFullScreenMessage(title, message)
            }
            uriData = uri


        } else Log.d(TAG, "NO DATA FOUND....")
    }

    /**
     * With logout true, pressing OK clears the session, opens the Play Store and finishes this
     * activity. With false, the button only dismisses the dialog.
     */
    private fun showUpdateMessage(title: String, message: String, logout: Boolean) {
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton("Ok") { dialog, which ->
                    if (logout) {
                        UserSessionData(this).clearSessionData()
                        AppNavigator.getInstance().goToPlaystore(this)
                        finish()
                    }
                }
                .show()
    }

    fun displayNearbyBeacons() {

            filteredBeaconHolders?.clear()
            // Falls back to an empty list when nearbyProfiles or its value is null, which leaves
            // the adapter empty.
            filteredBeaconHolders?.addAll(viewModel.nearbyProfiles?.value?.values ?: ArrayList())
            localBeaconHoldersAdapter?.notifyDataSetChanged()
    }

    override fun openTeamPage(team: HolderTeam) {
    }

    //endregion


    fun setupTeamChatObservers(currentPosition:Int) {

        // A flag value of true means messages finished loading, so the chat fragment's loading
        // icon is shown only while it is false.
        viewModel.isLoadingTeamFlagsCompleted("TEAM_MESSAGES_TAG").observe(this, Observer {
            if(it != null && teamChatFragment != null){
                teamChatFragment?.showLoadingIcon(!it)
            }
        })

        // The follow, post and like flags all call one check, so the full-screen loader reflects
        // the three together.
        viewModel.isLoadingTeamFlagsCompleted("FOLLOW_BEACON_HOLDER_TAG").observe(this, Observer {
                updateFullScreenLoaderStatus()
        })

        viewModel.isLoadingTeamFlagsCompleted("POST_TEAM_MESSAGE_TAG").observe(this, Observer {
            updateFullScreenLoaderStatus()
        })

        viewModel.isLoadingTeamFlagsCompleted("LIKE_TEAM_MESSAGE_TAG").observe(this, Observer {
            updateFullScreenLoaderStatus()
        })

        // Errors then reach both this observer and the handleError observer registered in
        // startListeningToViewModel.
        viewModel.error.observe(this, teamErrorObserver)
    }

    // One observer for every loaded team: observing again with it adds nothing.
    private val teamErrorObserver = Observer<Throwable> { e -> showErrorDialog(e) }

    private fun updateFullScreenLoaderStatus(){
        val tags = listOf("FOLLOW_BEACON_HOLDER_TAG", "POST_TEAM_MESSAGE_TAG", "LIKE_TEAM_MESSAGE_TAG")
        // The loader is removed only when the view model reports this subset of team flags
        // completed.
        var completed = viewModel.teamFlagSubsetCompleted(tags)
        loader.visibility = if(completed)  View.GONE else View.VISIBLE
    }


    override fun scrollViewFinishedScrolling() {
        // Loads more messages for the currently selected holder when the chat list reaches the end
        // of its scroll.
        viewModel.loadTeamMessages(beaconHolder!!, beaconHolder!!.beaconId)
    }

    override fun getUserFirstName(): String {
        // Throws if the session has no first name.
        return userSessionData.userData.firstName!!
    }

    override fun openCameraPictureCapture(){}
    override fun openPhotoGallery(){}
    override fun createNewPost(message:String, onSuccess: (TeamMessage) -> Unit) {
        viewModel.postTeamMessage(message, beaconHolder!!, onSuccess)
    }
    override fun getPictureUriObservable(): MutableLiveData<Uri?> {
        return viewModel.pictureUri
    }
    override fun getMessagesObservable(teamChat: String): MutableLiveData<TeamMessagesWrapper> {
        // This and the next two lookups are keyed by the team chat string, and each throws if the
        // view model has no entry for that key.
        return viewModel.messagesForTeamChat[teamChat]!!
    }
    override  fun getLoadingMessagesObservable(teamChat: String): MutableLiveData<Boolean> {
        return viewModel.loadingMessagesForTeamChat[teamChat]!!
    }
    override fun getFavorsObservable(teamChat: String): MutableLiveData<FavorWrapper> {
        return viewModel.favorWrapperForTeamChat[teamChat]!!
    }

    override fun requestPicturePermissions() {
    }
    override  fun updateStatusCompleted(beaconHolder: BeaconHolder) {
        // This mutates the current FavorWrapper directly without setting a new value, so observers
        // of the LiveData are not notified.
        viewModel.favorWrapperForTeamChat[beaconHolder.beaconId]!!.value!!.shouldReturnFavor = false
    }

    override fun newCommentClicked(message: TeamMessage, adapterPosition: Int) {
        // The position is kept so that the comments result can update this post.
        AppNavigator.getInstance().goToTeamChatCommentsActivity(this, beaconHolder, message, TEAM_CHAT_COMMENTS_REQUEST_CODE)
        lastCommentClickedPosition = adapterPosition
    }

    override fun likePostClicked(message: TeamMessage, adapterPosition: Int) {
        // The callback casts whichever page is current when the like completes, then refreshes the
        // liked post at adapterPosition.
        viewModel.likeTeamMessage(message ,{
            teamChatFragment = teamFragmentList[viewModel.currentPosition.value!!] as TeamChatFragment
            teamChatFragment?.updatePostAtPosition(adapterPosition, it)
        })
    }

    override fun openOrgDialog(organization: Organization, isHidden: Boolean) {
        // The org dialog is always shown with the fixed label "Beacon Holder"; isHidden is not
        // read.
        val organizationInfoDialog = OrganizationInfoDialog.getInstance(organization, "Beacon Holder")
        organizationInfoDialog!!.show(supportFragmentManager, "ORGANIZATION_INFO_FRAGMENT_TAG")
    }

    override fun getNewsfeedViewModel(): NewsfeedV2ViewModel {
        return viewModel
    }

    override fun onRefresh() {
        // Reloads the data for the selected holder on pull to refresh.
        viewModel.reloadData(beaconHolder!!, beaconHolder!!.beaconId)
    }

    @Throws(FileNotFoundException::class)
    fun getPhotoUriFromBitmap(bitmap: Bitmap): Uri {
        // The file name comes from the current time, so each call writes a new full-quality JPEG
        // to filesDir. The use block closes the stream before resizeAndCompress reads the same
        // file name.
        val fileName = "JPEG_" + System.currentTimeMillis() + ".jpeg"
        val path = File(filesDir, fileName).path
        FileOutputStream(path).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        }
        val photoUri = ImageUtils.resizeAndCompress(this, bitmap, fileName)
        return photoUri
    }

    fun getGalleryPhotoUriPath(uri: Uri): String {
        // Reads the _data column of the first row returned for the URI; startManagingCursor ties
        // the cursor to this activity's lifecycle.
        val projection = arrayOf("_data")
        val cursor = managedQuery(uri, projection, null, null, null)
        startManagingCursor(cursor)
        val columnIndex = cursor.getColumnIndexOrThrow("_data")
        cursor.moveToFirst()
        return cursor.getString(columnIndex)
    }

    override fun openAnnouncmentCard(url:String){
        if(url.startsWith("samaritan://")){
            AppNavigator.getInstance().openDeepLink(context, Uri.parse(url))
        }else{
            AppNavigator.getInstance().openBrowserURL(context, url)
        }
    }



    override fun canUseCamera(): Boolean {
        return  false
    }

    //region closeGoalStakeFragment Handlers
    override fun closeGoalStakeFragment() {
        // Throws if the goal sheet was never opened.
        goalStakeFragment!!.dismiss()
    }

    override fun submitGoalStakeRequest(amount: Float, beaconHolder: BeaconHolder,  goalAction: GoalAction) {
        // Request code 1010 is matched in onActivityResult together with result code 1011.
        AppNavigator.getInstance().goToPendingDonationCheckout(this, beaconHolder, amount, goalAction.id , 1010)
        closeGoalStakeFragment()
    }

    override fun closeMeetNeedFinanciallyFragment() {
        meetNeedFinanciallyFragment?.dismiss()
    }

    override fun submitPaymentRequest(amount: Float, beaconHolder: BeaconHolder,  need: Need) {
        AppNavigator.getInstance().goToNeedDonationCheckout(this, beaconHolder, amount, need.id , NEED_DONATION_RQEUEST_CODE)
        closeMeetNeedFinanciallyFragment()
    }
    //endregion


    //region closeGoalStakeFragment Handlers
    override fun openGoalCheckout(goal: GoalAction, position:Int) {
        // The position is stored so that the payment returned from checkout can be applied to this
        // goal post.
        openGoalDonateFragment(beaconHolder!!, goal)
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun OpenNeedCheckout(need: Need, position:Int) {
        openMeetNeedFinanciallyFragment(beaconHolder!!, need)
        goalOrNeedOrMessagePositionToUpdate = position
    }

    override fun messageHolder(need: Need?, position: Int) {
        // The flag is reset on every call, so only a need-based chat marks the next 1017 result as
        // relevant. A plain message passes 0 instead of a need id.
        isNeedBasedMessage = false
        if(need == null){
            AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder, 1017, 0)
        }else{
            isNeedBasedMessage = true
            goalOrNeedOrMessagePositionToUpdate = position
            // The need id is converted to an int, and toInt throws if it is not numeric.
            AppNavigator.getInstance().goToChatThreadActivity(this, beaconHolder, 1017 , need!!.id!!.toInt())
        }
    }

    private fun openMeetNeedFinanciallyFragment(beaconHolder: BeaconHolder, need: Need) {
        meetNeedFinanciallyFragment = MeetNeedFinanciallyFragment.newInstance(beaconHolder, need)
        meetNeedFinanciallyFragment?.show(supportFragmentManager, "MEET_NEED_FINANCIALLY_FRAGMENT")
    }

    private fun openGoalDonateFragment(beaconHolder: BeaconHolder, goal: GoalAction) {
        goalStakeFragment = GoalStakeFragment.newInstance(beaconHolder, goal)
        goalStakeFragment?.show(supportFragmentManager, "GOAL_STAKE_FRAGMENT")
    }
    //endregion



    //region Lifecycle
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            // Example: a completed goal checkout returns 1011, and the Payment extra is applied to
            // the post at goalOrNeedOrMessagePositionToUpdate with isGoal set.
            requestCode == 1010 && resultCode == 1011 -> {
                val payment = data!!.getExtras()!!.getParcelable<Payment>("COMPLETED_PAYMENT")
                teamChatFragment = teamFragmentList[viewModel.currentPosition.value!!] as TeamChatFragment
                teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, payment = payment, isGoal = true)
            }
            // The need checkout branch ignores the result code and acts only when data is present.
            requestCode == 1012 -> {
                if (data != null) {
                    val payment = data!!.getExtras()!!.getParcelable<Payment>("COMPLETED_PAYMENT")
                    teamChatFragment = teamFragmentList[viewModel.currentPosition.value!!] as TeamChatFragment
                    teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, payment = payment, isNeed = true)
                }
            }
            requestCode == 1017 && resultCode == ChatThreadActivity.CHAT_THREAD_ACTIVITY_RESULT_CODE && isNeedBasedMessage -> {
                // The chat screen reports through a boolean extra keyed by the holder's beaconId;
                // false leaves the post unchanged.
                if(data!!.getExtras()!!.getBoolean(beaconHolder!!.beaconId)){
                    teamChatFragment = teamFragmentList[viewModel.currentPosition.value!!] as TeamChatFragment
                    teamChatFragment?.updatePostAtPosition(goalOrNeedOrMessagePositionToUpdate, isMessage = true)
                }
            }
            // The returned team message replaces the post at the remembered position, and the
            // position is then cleared.
            requestCode == TEAM_CHAT_COMMENTS_REQUEST_CODE && resultCode == TeamChatCommentsActivity.TEAM_CHAT_COMMENTS_RESULT_CODE && lastCommentClickedPosition >= 0 -> {
                teamChatFragment = teamFragmentList[viewModel.currentPosition.value!!] as TeamChatFragment
                teamChatFragment?.updatePostAtPosition(lastCommentClickedPosition, teamMessage = data?.getParcelableExtra("RETURN_INTENT_TEAM_MESSAGE"))
                lastCommentClickedPosition = -1
            }
        }
    }


    //endregion

}
