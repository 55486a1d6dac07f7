/*
 * Loads the community screen's data through CommunityRepository and publishes each result in its
 * own LiveData on the main thread. The loading indicator is driven by loadedFlags: a tracked load
 * sets its flag false when it starts and true when it finishes or fails. Each change recomputes
 * whether every key in PARTNER_REQUIRED_LOADING is done. Nearby-beacon callbacks then add holders
 * to or remove them from the loaded lists.
 */
package org.valvolor.app.Activities.CommunityActivity

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.StatusSupport
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Utils.AppFlavorController
import org.valvolor.app.Utils.CrashlyticsHelper

class CommunityViewModel(user: User, private val communityRepository: CommunityRepository): BaseViewModel(user) {

    /**
     * Kept as an ArrayList so addNearByBeacon can insert into it in place.
     */
    var localBeaconHolders = MutableLiveData<ArrayList<BeaconHolder>>(arrayListOf())
    /**
     * Nearby holders keyed by beaconId, so a second sighting of the same beacon replaces the first
     * entry.
     */
    val  nearbyProfiles  = MutableLiveData<MutableMap<String, BeaconHolder>>(mutableMapOf())
    var userInfo = MutableLiveData<User>()
    var versionSupport = MutableLiveData<StatusSupport>()
    var shouldStartTrackingRegistration = MutableLiveData<Boolean>(false)

    val announcements = MutableLiveData<List<Highlight>>(emptyList())

    var subscribedBeaconIDS = MutableLiveData<String>()

    /**
     * Every key starts present, which the !! lookup in isLoadingCompleted needs; adding a key to
     * PARTNER_REQUIRED_LOADING without adding it here would throw.
     */
    private var loadedFlags = mutableMapOf(VERSION_SUPPORT to false, SUBSCRIBED_BEACON_IDS to false, LOCAL_BEACONHOLDERS to false)

    override fun loadData() {
        // Shows loading at once. The updateCompleted call at the end recomputes the state from the
        // flags, which the calls in between have just reset to false.
        setLoading(true)
        loadSubscriptions()
        loadPartnerCommunity()
        updateCompleted()
    }

    fun loadPartnerCommunity() {
        loadVersionSupport()
        loadAnnouncements()
        loadBeaconHoldersForCity()

    }

    /*
    Calls endpoint to gather supported version for flavor
     */
    fun loadVersionSupport() {
        // Any flavor other than CITYGOER is reported to the endpoint as "partner".
        val flavor = if(AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.CITYGOER) "citygoer" else "partner"
        val currentVersion = AppFlavorController.getInstance().appVersion
        setLoadedAndUpdateCompleted(VERSION_SUPPORT, false)
        val disposable = communityRepository.getSupportStatus(flavor, currentVersion)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({support ->
                setLoadedAndUpdateCompleted(VERSION_SUPPORT, true)
                versionSupport.value = support
            },{
                    setLoadedAndUpdateCompleted(VERSION_SUPPORT, true)
                    handleError(it)
            })
        disposables.add(disposable)
    }

    /*
    Calls endpoint to gather Announcements for relevant communities
     */
    fun loadAnnouncements() {
        // Not tracked in loadedFlags, so a slow or failed announcements call never holds the
        // loading indicator.
        val disposable = communityRepository.getAnnouncements()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ highlights: List<Highlight> ->
                announcements.value = highlights
            }, {
                handleError(it)
            })
        disposables.add(disposable)
    }

    /*
    Calls endpoint to gather beacon holders for user's city
     */
    private fun loadBeaconHoldersForCity() {
        setLoadedAndUpdateCompleted(LOCAL_BEACONHOLDERS, false)
        val disposable = communityRepository.getBeaconHolders()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ 
                // The cast assumes the repository emits an ArrayList; any other List type throws a
                // ClassCastException.
                localBeaconHolders.value = it as ArrayList<BeaconHolder>
                setLoadedAndUpdateCompleted(LOCAL_BEACONHOLDERS, true)
            }, {
                handleError(it)
                setLoadedAndUpdateCompleted(LOCAL_BEACONHOLDERS, true)
            })
        disposables.add(disposable)
    }

    fun loadSubscriptions() {
        setLoadedAndUpdateCompleted(SUBSCRIBED_BEACON_IDS, false)
        val disposable = communityRepository.getSubscriptionsBeaconId()
            .observeOn(AndroidSchedulers.mainThread())
            .reduce(""
            ) { s: String, s2: String -> if(s.isEmpty()) s2 else "$s, $s2" }
            .subscribe({ 
                // SUBSCRIBED_BEACON_IDS is not in PARTNER_REQUIRED_LOADING, so this flag does not
                // affect the loading state.
                setLoadedAndUpdateCompleted(SUBSCRIBED_BEACON_IDS, true)
                subscribedBeaconIDS.value = it 
            }, {
                setLoadedAndUpdateCompleted(SUBSCRIBED_BEACON_IDS, true)
                handleError(it)
            })
        disposables.add(disposable)
    }

    fun registerFCM(fcmToken: String) {
        Log.d("FCM", "Registering token")
        val disposable = communityRepository.registerFCMToken(fcmToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d("FCM", "Token registered")
            }, {
                // Failures here go only to Crashlytics, not through handleError.
                CrashlyticsHelper().logError(it)
            })
        disposables.add(disposable)
    }

    fun getUserInfo(userId: Int, sessionToken: String) {
        val disposable = communityRepository.getUserInfo(userId, sessionToken)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                user: User ->
                userInfo.value = user
            }, {
                CrashlyticsHelper().logError(it)
            })
        disposables.add(disposable)
    }

    fun addDisposables(disposable: Disposable) {
        disposables.add(disposable)
    }

    /*
    Determines if all items in the PARTNER_REQUIRED_LOADING array have been loaded
     */
    private fun isLoadingCompleted(): Boolean {
        // All flags are ANDed. For example, VERSION_SUPPORT true and LOCAL_BEACONHOLDERS false
        // gives false, so loading stays on.
        return PARTNER_REQUIRED_LOADING.map { loadedFlags[it]!! }.reduce { acc, b -> acc && b }
    }

    private fun setLoadedAndUpdateCompleted(key: String, set: Boolean) {
        loadedFlags[key] = set
        updateCompleted()
    }

    private fun updateCompleted() {
        setLoading(!isLoadingCompleted())
    }

    fun addNearByBeacon(beaconHolderProfile: BeaconHolder) {
        // The map is changed in place without setting value, so nearbyProfiles observers are not
        // notified of additions.
        nearbyProfiles.value?.put(beaconHolderProfile.beaconId, beaconHolderProfile)

        // The !! requires localBeaconHolders to hold a list; it starts as an empty list.
        val currentNearByIds = localBeaconHolders.value!!.map { bh -> bh.id }
        val shouldAdd = !currentNearByIds.contains(beaconHolderProfile.id)

        if(shouldAdd) {
            // A new holder goes to the front of the list, and is only added when its id is absent.
            // This also changes the list in place with no LiveData notification.
            localBeaconHolders.value!!.add(0, beaconHolderProfile)
        }
    }

    fun removeNearByBeacon(beaconHolderProfile: BeaconHolder) {
        // Unlike addNearByBeacon, this reassigns value, so observers are notified of the removal.
        nearbyProfiles.value = nearbyProfiles.value!!.apply {
            remove(beaconHolderProfile.beaconId)
        }

        // Removal relies on BeaconHolder equality with the instance in the list.
        localBeaconHolders.value?.remove(beaconHolderProfile)
    }

    companion object {
        const val LOCAL_BEACONHOLDERS = "LOCAL_BEACONHOLDERS"
        const val SUBSCRIBED_BEACON_IDS = "SUBSCRIBED_BEACON_IDS"
        const val VERSION_SUPPORT = "VERSION_SUPPORT"

        /**
         * Only these keys gate the loading indicator.
         */
        val PARTNER_REQUIRED_LOADING = arrayOf(VERSION_SUPPORT, LOCAL_BEACONHOLDERS)
    }
}
