/*
 * Drives a community screen that lists local beacon holders and announcements from a view model,
 * and shows whether beacon detection is running and how many beacons are nearby. onCreate builds
 * the view model, attaches observers to its LiveData streams, registers broadcast receivers for
 * Bluetooth, location-provider and finish actions, then sets up the list. Beacon events arrive
 * through a bound GSBeaconService: onStart binds, onServiceConnected subscribes this activity as
 * the nearby-beacon listener, and onStop unbinds. Hardware callbacks rebind or unbind the service
 * and switch the status indicator, while beacon callbacks push holders into the view model and
 * refresh the count bubble. The list adapter wraps filteredBeaconHolders directly, so the list is
 * updated by clearing and refilling that one ArrayList and notifying the adapter.
 */
package org.valvolor.app.Activities.CommunityActivity

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.disposables.Disposable

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ProximityEvent
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.FullScreenMessage.FullScreenMessageDialog
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.CommunityActivity.LocalBeaconHoldersLayout.LocalBeaconHoldersAdapter
import org.valvolor.app.Activities.NewsfeedV2.BeaconHolders.AnnouncementsAdapter
import org.valvolor.app.AndroidServices.GSBeaconService
import org.valvolor.app.BroadcastReceivers.HardwareChangeReceiver
import org.valvolor.app.R
import org.valvolor.app.Utils.AnalyticsTrackerHelper
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.app.Utils.HardwareManager
import org.valvolor.app.Utils.UserSessionData

/**
 * Implements ServiceConnection so the activity itself is passed to bindService and unbindService,
 * and the hardware and beacon listener interfaces so HardwareManager and the service binder can
 * call back into it.
 */
class CommunityActivity : BaseActivity(), ServiceConnection, HardwareManager.OnHardwareChange, BeaconManager.OnNearbyBeaconsChangeListener {


    //CONSTANTS
    val  TAG = "COMMUNITY_ACTIVITY"

    /**
     * Action string of the broadcast that closes this activity; a sender must use the same string
     * for the filter registered in onCreate to match.
     */
    val FINISH_COMMUNITY_ACTIVITY = "FINISH_COMMUNITY_ACTIVITY"


    private var appBarController: AppBarController? = null
    private var userSessionData: UserSessionData? = null

    /**
     * Latest user delivered by the view model's userInfo stream; only that observer writes it.
     */
    private var userData: User? = null

    /**
     * Last intent URI already handled by checkForURLIntent, kept so the same message is not shown
     * again on every onResume.
     */
    private var uriData: Uri? = null

    private var hasRenderedFirstPartnerData: Boolean = false

    /**
     * Filled by viewModel(); several members dereference it with !!, so it must be set before they
     * run, which onCreate does before anything else reads it.
     */
    var viewModel: CommunityViewModel? = null

    var hardwareChangeReceiver: HardwareChangeReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_community_partner)

        this.appBarController = AppBarController(this)
        this.userSessionData = UserSessionData(this)

        // Must follow the UserSessionData line, because viewModel() reads user data and the city
        // subdomain from it; with either missing it passes a null factory to ViewModelProviders.
        this.viewModel = viewModel()

        // Observers are attached as soon as the view model exists; the call ends by asking the
        // view model to loadData.
        this.startListeningForViewModelUpdates()


        hardwareChangeReceiver = HardwareChangeReceiver()

        // One receiver instance is registered for both the Bluetooth state action and the location
        // providers action, so the single unregisterReceiver in onDestroy removes both.
        this.registerReceiver(hardwareChangeReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        this.registerReceiver(hardwareChangeReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))



        initUI()


        registerFCM()

        // Registered here and unregistered in onDestroy, so the finish broadcast closes the
        // activity at any point in its lifetime, including while stopped.
        registerReceiver(finishBroadcastReceiver, IntentFilter(FINISH_COMMUNITY_ACTIVITY))


        if(userSessionData!!.userData.isNonProfit == false){
            findViewById<SwipeRefreshLayout>(R.id.pendingApprorvalSwipeLayout).visibility = View.VISIBLE
        }
        findViewById<SwipeRefreshLayout>(R.id.pendingApprorvalSwipeLayout).visibility = View.GONE
        // Pull-to-refresh asks the API for fresh user info and stops the spinner at once without
        // waiting for the reply; the answer arrives later through the userInfo observer.
        findViewById<SwipeRefreshLayout>(R.id.pendingApprorvalSwipeLayout).setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                getUserInfoFromApi(userSessionData!!.userID, userSessionData!!.sessionToken)
                findViewById<SwipeRefreshLayout>(R.id.pendingApprorvalSwipeLayout).isRefreshing = false
            }
        })

    }

    /**
     * Passes the stored Firebase token to the view model only when it is neither null nor blank;
     * an empty or whitespace-only token is skipped.
     */
    private fun registerFCM() {
        if (this.userSessionData?.firebaseToken.isNullOrBlank().not()) {
            this.userSessionData?.firebaseToken?.let { this.viewModel?.registerFCM(it) }
        }
    }

    /**
     * Creates the view model once and caches it; ViewModelProviders ties it to this activity, so
     * the same instance is returned after a configuration change. The repository and factory are
     * built only when both the user data and the current city subdomain are present.
     */
    fun viewModel(): CommunityViewModel {
        if (this.viewModel == null) {
            val userData = this.userSessionData?.userData
            val subdomain = this.userSessionData?.currentCitySubdomain
            val repository = if (userData != null && subdomain != null) CommunityRepository(userData, subdomain) else null
            val factory = if (repository != null && this.userSessionData?.userData != null) CommunityViewModelFactory(this.userSessionData?.userData!!, repository) else null
            this.viewModel = ViewModelProviders.of(this, factory).get(CommunityViewModel::class.java)
        }
        return this.viewModel!!
    }

    /**
     * Sets up the app bar and the beacon holder list, marks the screen open, registers with
     * HardwareManager for hardware callbacks and applies the current Bluetooth and location state,
     * which can bind the beacon service.
     */
    fun initUI() {

        appBarController?.initAppBarLayout()



        findViewById<RecyclerView>(R.id.localBeaconHoldersRecyclerView).layoutManager = LinearLayoutManager(this)

        // The adapter is built again around the same filteredBeaconHolders list the field
        // initializer used, so later clear and addAll calls on that list are what the RecyclerView
        // shows.
        this.localBeaconHoldersAdapter = this.filteredBeaconHolders?.let { LocalBeaconHoldersAdapter(it) }
        findViewById<RecyclerView>(R.id.localBeaconHoldersRecyclerView).adapter = this.localBeaconHoldersAdapter


        isOpen = true
        HardwareManager.getInstance().addListener(this)

        // Location counts as on only when permission is granted and location is enabled; both it
        // and Bluetooth must be on for the service to be bound.
        updateHardwareState(HardwareManager.getInstance().isBluetoothEnabled, HardwareManager.getInstance().isLocationPermissionsGranted(this) && HardwareManager.getInstance().isLocationEnabled(this))
    }

    /**
     * Backing list shared with the adapter; it is changed in place and never reassigned, so
     * notifyDataSetChanged shows every change.
     */
    var filteredBeaconHolders: ArrayList<BeaconHolder>? = ArrayList<BeaconHolder>()

    var localBeaconHoldersAdapter: LocalBeaconHoldersAdapter? = filteredBeaconHolders?.let { LocalBeaconHoldersAdapter(it) }


    fun startListeningForViewModelUpdates() {
        //GET MOST RECENT UPDATES FROM VIEW MODEL

        this.hasRenderedFirstPartnerData = false


        // Any non-null error value opens an error dialog.
        this.viewModel?.error?.observe(this,Observer{
            if (it != null) {
                showErrorDialog(it)
            }
        })

        this.viewModel?.shouldStartTrackingRegistration?.observe(this, Observer{
            if (it) {
                AnalyticsTrackerHelper(this@CommunityActivity).measureRegistration()
            }
        })

        this.viewModel?.versionSupport?.observe(this, Observer {
            if (it != null) {
                this.ensureVersionSupport(it)
            }
        })

        // Subscribed beacon IDs reported by the view model are stored in the user session.
        this.viewModel?.subscribedBeaconIDS?.observe(this, Observer {

            if (it != null) { this.userSessionData!!.setBeaconIdsSubscriotions(it) }

        })

        // Empty emissions are ignored, so the title and the loading spinner stay as they are until
        // at least one holder arrives; a non-empty list replaces the whole content of the shared
        // list.
        viewModel?.localBeaconHolders?.observe(this, Observer {

            if (it.isEmpty() == false) {
                this.filteredBeaconHolders?.clear()
                findViewById<TextView>(R.id.localBeaconHolders_title).visibility = View.VISIBLE
                this.filteredBeaconHolders?.addAll(it)
                this.localBeaconHoldersAdapter!!.notifyDataSetChanged()
                findViewById<ProgressBar>(R.id.beaconHoldersLoading).visibility = View.GONE
            }
        })


        // Every user info emission calls loadData again; only a user flagged as nonprofit is saved
        // to the session and has the pending approval layout hidden.
        this.viewModel?.userInfo?.observe(this, Observer {
            userData = it
            this.viewModel?.loadData()
            if(userData != null) {
                if(userData!!.isNonProfit == true){
                    userSessionData!!.setUserData(userData)
                    findViewById<SwipeRefreshLayout>(R.id.pendingApprorvalSwipeLayout).visibility = View.GONE
                }
            }
        })
        // Each non-empty announcement list gets a new adapter and a horizontal layout manager;
        // tapping an announcement sends its URL to openURL.
        viewModel?.announcements?.observe(this, Observer {
            if (it.isEmpty() == false){
                findViewById<LinearLayout>(R.id.announcements_container).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.beaconHoldersLoading).visibility = View.GONE
                findViewById<RecyclerView>(R.id.announcement_rv).adapter = AnnouncementsAdapter(it) { uri -> openURL(uri) }
                findViewById<RecyclerView>(R.id.announcement_rv).layoutManager = LinearLayoutManager(this,RecyclerView.HORIZONTAL,false)
            }

        })

        this.viewModel?.loadData()
    }

    /**
     * Null URLs are ignored; URLs starting with the app's custom scheme go to the in-app deep link
     * navigator, and anything else, such as an https address, opens in the browser.
     */
    private fun openURL(url:String?){
        url?.let {
            if (url.startsWith("samaritan://") ){
                AppNavigator.getInstance().openDeepLink(this.context, Uri.parse(url))


            }else{
                AppNavigator.getInstance().openBrowserURL(this.context,url)
            }
        }
    }
    fun getUserInfoFromApi(userId:Int, sessionToken:String){
         viewModel?.getUserInfo(userId,sessionToken)
    }
    /**
     * Hands an Rx subscription to the view model so its lifetime follows the view model; both the
     * view model and d must be non-null or the !! throws.
     */
    fun addDisposables(d: Disposable?) {
        this.viewModel!!.addDisposables(d!!)
    }



    /**
     * Binding in onStart and unbinding in onStop keeps the beacon service connection only while
     * the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        bindToBeaconService()
    }

    override fun onStop() {
        unbindFromBeaconService()
        super.onStop()
    }

    /**
     * Set true in initUI and false in onDestroy.
     */
    private var isOpen: Boolean = false


    /**
     * Undoes the registrations made in onCreate and initUI: the HardwareManager listener and both
     * receivers. unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.d(TAG, "DESTROYING COMUNITY ACTIVITTY")

        HardwareManager.getInstance().removeListener(this)

        unregisterReceiver(this.finishBroadcastReceiver)

        unregisterReceiver(hardwareChangeReceiver)
        isOpen = false
        this@CommunityActivity.removeViewModelListeners()

    }

    /**
     * Re-reads hardware state in case it changed while the screen was away, refreshes the list
     * from the view model's current holders and handles a new intent URI.
     */
    override fun onResume() {
        super.onResume()

        overridePendingTransition(android.R.anim.fade_in, R.animator.slide_out_left)


        updateHardwareState(HardwareManager.getInstance().isBluetoothEnabled, HardwareManager.getInstance().isLocationPermissionsGranted(this) && HardwareManager.getInstance().isLocationEnabled(this))
        this.refreshBeaconHolderRecycler()
        checkForURLIntent()

        appBarController?.resetAppBarLayout()
    }

    /**
     * Codes for updateStatusLabel: 0 selects the detecting label and 1 the not-detecting label.
     */
    private var LISTENING_ENABLED = 0

    private val LISTENING_DISABLED = 1

    /**
     * Finishes the activity only for the exact FINISH_COMMUNITY_ACTIVITY action; a null or other
     * action is ignored.
     */
    private val finishBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                if (action == FINISH_COMMUNITY_ACTIVITY) {
                    this@CommunityActivity.finish()
                }
            }
        }
    }

    private fun showFullScreenMessage(title:String, message:String) {


        FullScreenMessageDialog.newInstance(title ,message).show(supportFragmentManager,"FULL_SCREEN_MESSAGE")


    }

    /**
     * With logout true, pressing Ok clears the session, opens the store page and finishes the
     * activity; with logout false the button only dismisses the dialog.
     */
    fun showUpdateMessage(title:String, message:String, logout:Boolean){
        val alertDialog: AlertDialog? = this.let {
            val  builder = AlertDialog.Builder(it)
            builder.setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton("Ok") { dialog, id ->

                    if (logout) {
                        UserSessionData(this).clearSessionData()
                        AppNavigator.getInstance().goToPlaystore(this)
                        this@CommunityActivity.finish()
                    }

                }
            builder.create()
        }

        alertDialog!!.show()
    }

    val TITLE_QUERY_PARAMETTER = "title"
    val MESSAGE_QUERY_PARAMETTER = "message"

    /**
     * Shows a full-screen message when the intent URI carries both title and message query
     * parameters. The URI is remembered even when they are missing, so each distinct URI is
     * handled once; for example a URI ending in ?title=Hi&message=Welcome shows Hi and Welcome on
     * the first resume and nothing on later resumes.
     */
    private fun checkForURLIntent() {

        Log.d(TAG, "Cheching for URL DATA....")

        val uri = intent.data
        if (uri != uriData && uri != null) {

            val title = uri.getQueryParameter(TITLE_QUERY_PARAMETTER)
            val message = uri.getQueryParameter(MESSAGE_QUERY_PARAMETTER)

            if (title != null && message != null) {
                this.showFullScreenMessage(title, message)
            }

            this.uriData = uri
        }else{
            Log.d(TAG, "NO DATA FOUND....")
        }

    }


    private fun updateBeaconListeningStatus(isEnabled: Boolean){
             findViewById<View>(R.id.beaconStatusIndicator).background = resources.getDrawable(if (isEnabled) R.drawable.indicator_on else R.drawable.indicator_off)
    }

    /**
     * Values other than the two listening codes leave the label unchanged.
     */
    private fun updateStatusLabel(statusLabel:Int){

        if (statusLabel == LISTENING_ENABLED){
            findViewById<TextViewWithTypeface>(R.id.beaconStatusIndicatorLabel).setText("Detecting Beacon")
        }
        else if (statusLabel == LISTENING_DISABLED){
            findViewById<TextViewWithTypeface>(R.id.beaconStatusIndicatorLabel).setText("Not Detecting")
        }

    }

    /**
     * Set in onServiceConnected and used to unsubscribe this activity from nearby beacon events.
     */
    private var gsBeaconServiceBinder: GSBeaconService.GSBeaconServiceBinder? = null

    /**
     * True only between onServiceConnected and the next unbind or disconnect; updateHardwareState
     * checks it so it does not bind twice.
     */
    private var boundToGSService = false

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; the binder arrives later through
     * onServiceConnected.
     */
    private fun bindToBeaconService() {
        Log.d("BEACON_SCANNING", "Binding Community Activity")
        bindService(Intent(this@CommunityActivity, GSBeaconService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    private fun unbindFromBeaconService() {

        // Unbinding fails when the service is not bound or the binder is not connected yet
        try {
            unbindService(this)

            this@CommunityActivity.gsBeaconServiceBinder!!.unsubscribeToNearbyBeaconEvents(this)
            boundToGSService = false
        }catch (e:Exception){
            Log.e(TAG, "Error trying to restart beaconHolder service on community screen")

        }
    }

    private fun updateHardwareState(isBluetoothOn: Boolean, isLocationOn: Boolean) {

        // Binds only when not already bound; any other combination unbinds, which also drops this
        // activity's beacon subscription.
        if (isBluetoothOn == true && isLocationOn == true) {
            if (!this.boundToGSService) bindToBeaconService()
        } else {
            unbindFromBeaconService()
        }

        // Both on shows enabled; otherwise the service is unbound and the display shows disabled.
        run {
            if (isBluetoothOn && isLocationOn == true) {
                updateBeaconListeningStatus(true)
                updateStatusLabel(LISTENING_ENABLED)
            } else {
                updateBeaconListeningStatus(false)
                updateStatusLabel(LISTENING_DISABLED)
            }

        }
    }

    /**
     * Called when the connection to the service is lost; clearing the flag lets the next
     * updateHardwareState bind again.
     */
    override fun onServiceDisconnected(className: ComponentName?) {
        this.gsBeaconServiceBinder?.unsubscribeToNearbyBeaconEvents(this)

        boundToGSService = false
    }

    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        Log.d("BEACON_SCANNING", "Community Activity - onServiceConnected")
        // The cast throws if the service returns any other binder type.
        this.gsBeaconServiceBinder = service as GSBeaconService.GSBeaconServiceBinder
        this.gsBeaconServiceBinder!!.subscribeToNearbyBeaconEvents(this)
        boundToGSService = true
    }

    /**
     * Recomputes both conditions from HardwareManager instead of using the event alone, because
     * scanning needs Bluetooth and location together.
     */
    override fun onLocationStateChange() {

        val isBluetoothOn = HardwareManager.getInstance().isBluetoothEnabled
        val isLocationOn = HardwareManager.getInstance().isLocationPermissionsGranted(this) && HardwareManager.getInstance().isLocationEnabled(this)

        updateHardwareState(isBluetoothOn,isLocationOn)

        // Rebind so the service restarts scanning with the new hardware state
        if(isBluetoothOn && isLocationOn){
            unbindFromBeaconService()
            bindToBeaconService()
        }

    }

    override fun onBluetoothStateChange() {
        val isBluetoothOn = HardwareManager.getInstance().isBluetoothEnabled
        val isLocationOn = HardwareManager.getInstance().isLocationPermissionsGranted(this) && HardwareManager.getInstance().isLocationEnabled(this)
        updateHardwareState(isBluetoothOn,isLocationOn)

        // Rebind so the service restarts scanning with the new hardware state
        if(isBluetoothOn && isLocationOn){
            unbindFromBeaconService()
            bindToBeaconService()
        }

    }

    /**
     * Copies the view model's current localBeaconHolders into the shared list and rewrites the
     * nearby count from the size of nearbyProfiles. The !! requires localBeaconHolders to already
     * hold a value.
     */
    fun refreshBeaconHolderRecycler(){
        this.filteredBeaconHolders?.clear()
        this.filteredBeaconHolders?.addAll(viewModel?.localBeaconHolders?.value!!)
        this@CommunityActivity.localBeaconHoldersAdapter?.notifyDataSetChanged()
        val nearbyProfilesSize = this.viewModel?.nearbyProfiles?.value?.size
        this@CommunityActivity.displayNearbyBeaconsCount(nearbyProfilesSize.toString())
    }

    /**
     * Each listed holder is added to the view model's nearby set. The count first shows the
     * incoming list size, then refreshBeaconHolderRecycler overwrites it with the size of the view
     * model's nearbyProfiles.
     */
    override fun onNearbyBeaconListChanged(nearbyList: MutableList<BeaconHolder>?) {
        if(nearbyList != null){
            nearbyList.forEach {
                 viewModel?.addNearByBeacon(it)
            }
        }
        if (nearbyList != null) {
            this@CommunityActivity.displayNearbyBeaconsCount(nearbyList.size.toString())
        }
        refreshBeaconHolderRecycler()
    }


    /**
     * The shown count is read from the view model after the holder is added, so it reflects all
     * nearby holders, not just this event.
     */
    override fun onBeaconSpotted(event: ProximityEvent?) {

        if(event != null) {
            viewModel?.addNearByBeacon(event.beaconHolder)
        }
        val nearbyProfilesSize = this.viewModel?.nearbyProfiles?.value?.size
        this@CommunityActivity.displayNearbyBeaconsCount(nearbyProfilesSize.toString())
    }

    /**
     * The count is read after removal; for example, 3 nearby holders minus this one shows 2.
     */
    override fun onBeaconLeft(holder: BeaconHolder?) {
        if (holder != null) {
            viewModel?.removeNearByBeacon(holder)
        }
        val nearbyProfilesSize = this.viewModel?.nearbyProfiles?.value?.size
        this@CommunityActivity.displayNearbyBeaconsCount(nearbyProfilesSize.toString())
    }

    /**
     * Same flow as onNearbyBeaconListChanged: holders are added to the view model, and the final
     * count comes from refreshBeaconHolderRecycler.
     */
    override fun onSubscribe(nearbyBeaconHolders: List<BeaconHolder>?) {
        if (nearbyBeaconHolders != null) {
            nearbyBeaconHolders.forEach {

                viewModel?.addNearByBeacon(it)

            }
        }

        if (nearbyBeaconHolders != null) {
            this@CommunityActivity.displayNearbyBeaconsCount(nearbyBeaconHolders.size.toString())
        }
        refreshBeaconHolderRecycler()
    }

    override fun onUnsubscribe() {
        refreshBeaconHolderRecycler()
    }


    /**
     * The count arrives as text and is parsed with toInt, so it must be a plain integer string; 0
     * hides both the bubble and the number, while 2 shows both with 2.
     */
    fun displayNearbyBeaconsCount(count:String){
        findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsCount).setText(count)
        findViewById<View>(R.id.nearbyBeaconsBubble).visibility = if(count.toInt() == 0) View.GONE else View.VISIBLE
        findViewById<TextViewWithTypeface>(R.id.nearbyBeaconsCount).visibility = if(count.toInt() == 0) View.GONE else View.VISIBLE
    }

    /**
     * Replaces the shared list with the values of the view model's nearbyProfiles map; a null map
     * leaves the list empty.
     */
    fun displayNearbyBeacons(){

        this.filteredBeaconHolders?.clear()
        this.viewModel?.nearbyProfiles?.value?.let {
            this.filteredBeaconHolders?.addAll(it.values)
        }
        this@CommunityActivity.localBeaconHoldersAdapter?.notifyDataSetChanged()

    }

    /**
     * Called from onDestroy to detach this activity's observers from four of the view model's
     * streams.
     */
    private fun removeViewModelListeners() {
        this@CommunityActivity.viewModel!!.error.removeObservers(this@CommunityActivity)
        this@CommunityActivity.viewModel!!.shouldStartTrackingRegistration.removeObservers(this@CommunityActivity)
        this@CommunityActivity.viewModel!!.versionSupport.removeObservers(this@CommunityActivity)
        this@CommunityActivity.viewModel!!.subscribedBeaconIDS.removeObservers(this@CommunityActivity)
    }

    /**
     * Maps the server's client_status to a dialog: deprecated, should_update and must_update log
     * out and open the store when Ok is pressed, could_update only informs, and any other value is
     * just logged.
     */
    fun ensureVersionSupport(statusSupport: StatusSupport) {

        when (statusSupport.client_status) {
            "deprecated" -> {
                this.showUpdateMessage("Your Samaritan App is out of date!", "To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.",true)
            }
            "could_update" -> {
                this.showUpdateMessage("Your Samaritan App is out of date!", "There is a new version of your samaritan app, you can update it through the Google Play Store",false)
            }
            "should_update" -> {
                this.showUpdateMessage("Your Samaritan App is out of date!", "To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.",true)
            }
            "must_update" -> {
                this.showUpdateMessage("Your Samaritan App is out of date!","To avoid interruptions and errors caused by an out-of-date application, please update Samaritan.",true)
            }
            else -> {

                Log.e("COMMUNITY_ACTIVITY", "Version supported")

            }
        }
    }

    /**
     * Clears the session and opens the splash screen; this method does not finish the activity
     * itself.
     */
    fun handleUnAuthorize() {
        this@CommunityActivity.userSessionData!!.clearSessionData()
        AppNavigator.getInstance().goToSplashScreen(this@CommunityActivity)
    }
}
