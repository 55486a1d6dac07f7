/*
 * Holds the state for replacing a holder's beacon. The caller stores a new ID with setNewBeaconID,
 * then replaceBeacon asks the repository for a replacement off the main thread and publishes the
 * result to replacementBeacon, paired with the ID that was sent. A separate map of nearby holders,
 * keyed by beacon ID, is edited in place, and a plain flag records whether that map is empty.
 */
package org.valvolor.app.Activities.ReplacementBeaconActivity

import androidx.lifecycle.MutableLiveData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ReplacementBeacon
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel

class ReplacementBeaconViewModel(
    val beaconHolder: BeaconHolder,
    sessionData: User,
    private val replacementBeaconRepository: ReplacementBeaconRepository
) : BaseViewModel(sessionData) {

    var nearbyProfiles: MutableLiveData<MutableMap<String, BeaconHolder>>? = MutableLiveData(mutableMapOf())
        private set
    private var newBeaconID: String = ""
    val replacementBeacon =
        MutableLiveData<Pair<ReplacementBeacon, String>>()  // result from the API paired with the new beacon ID
    var nearbyProfilesIsEmpty: Boolean = false
    val beaconID = MutableLiveData("")

    init {
        // nearbyProfiles starts empty, so the flag starts true.
        nearbyProfilesIsEmpty = nearbyProfiles?.value?.isEmpty() ?: false
    }

    override fun loadData() {
       TODO("Not yet implemented")
    }

    fun replaceBeacon() { // sends beaconID and new beaconID to API

        // Nothing is sent until setNewBeaconID has stored a non-empty ID.
        if (newBeaconID != "") {
            // Captured so the published pair names the ID actually sent, even if setNewBeaconID
            // changes it before the response arrives.
            val sentBeaconID = newBeaconID
            val disposable = replacementBeaconRepository.getReplacementBeacon(
                beaconHolder.beaconId,
                newBeaconID
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    replacementBeacon.value = Pair(it, sentBeaconID)
                }, {
                    handleError(it)
                })
            this.disposables.add(disposable)

        }
    }

    fun setNewBeaconID(newBeaconID: String) {
        this.newBeaconID = newBeaconID
    }

    fun addNearByBeacon(holder: BeaconHolder) {
        // Keyed by beaconId, so a holder whose ID is already present replaces the earlier entry.
        this.nearbyProfiles?.value?.put(holder.beaconId, holder);
    }

    fun removeNearByBeacon(holder: BeaconHolder) {
        this.nearbyProfiles?.value?.remove(holder.beaconId);
        nearbyProfilesIsEmpty = this.nearbyProfiles?.value?.isEmpty()!!
    }

}
