/*
 * Lists nearby beacons whose holder has profile stage "TEMPLATE" as radio buttons, so the user can
 * pick one to replace the beacon of the holder passed in the launching intent. While the activity
 * is started it is bound to GSBeaconService, and the binder's spotted, left and subscribe
 * callbacks update both the view model and the radio group. Checking a button sets the new beacon
 * id on the view model. The replace button asks the view model to replace the beacon, and its
 * replacementBeacon result is handed back to the caller before the activity finishes. Buttons are
 * rebuilt from nearbyBeaconIds in onResume, and that list is emptied in onStop.
 */
package org.valvolor.app.Activities.ReplacementBeaconActivity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import kotlinx.android.synthetic.main.activity_replacement_beacon.*

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.ProximityEvent
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity
import org.valvolor.app.AndroidServices.GSBeaconService
import org.valvolor.app.R
import org.valvolor.app.Utils.BeaconManager
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

class ReplacementBeaconActivity : BaseActivity(), ServiceConnection,
    BeaconManager.OnNearbyBeaconsChangeListener {
    val TAG = "REPLACEMENT_BEACON"
    private val sessionData = UserSessionData(this)
    private val nearbyBeaconIds = ArrayList<String>()
    val context = this
    private var viewModel: ReplacementBeaconViewModel? = null
    private var beaconHolder: BeaconHolder? = null
    private var gsBeaconServiceBinder: GSBeaconService.GSBeaconServiceBinder? = null
    /**
     * Maps a beacon id to its radio button, so a departing beacon's button can be removed and a
     * checked choice re-checked after a rebuild.
     */
    private var nearbyBeaconsRadioBtnIDS: MutableMap<String, View> = HashMap()
    /**
     * Keyed by the string form of the generated view id, because the group's listener and
     * checkedRadioButtonId report Int view ids that must be turned back into beacon ids.
     */
    var radioButtonIDToBeaconIDMap: MutableMap<String, String> = mutableMapOf()

    /**
     * Binding here pairs with the unbind in onStop, so beacon callbacks arrive only while the
     * activity is started.
     */
    override fun onStart() {
        super.onStart()
        bindToBeaconService()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replacement_beacon)

        // Fails if the intent carries no BEACON_EXTRA.
        val beaconHolder = getBeaconHolder()
        nearbyBeaconsRadioBtnIDS = HashMap()

        getViewModel().error.observe(this, Observer { t ->
            if (t != null) {
                showErrorDialog(t)
            }
        })

        // The second element of the pair is the new beacon id sent back to the caller.
        getViewModel().replacementBeacon.observe(this, Observer { beaconPair ->
            returnToProfile(beaconPair.second)
        })

        backButton.setOnClickListener {
            finish()
        }

        replacementBeaconRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radioID = checkedId.toString()
            // Throws if the checked view id has no map entry, so every button added to the group
            // must be registered in radioButtonIDToBeaconIDMap first.
            getViewModel().setNewBeaconID(radioButtonIDToBeaconIDMap[radioID]!!)
        }

        replacementButton.setOnClickListener {
            getViewModel().replaceBeacon()
        }

        infoButton.setOnClickListener {
            // The dialog is built from the first name of the holder whose beacon is being
            // replaced.
            val fragment = PopUpReplacementBeaconDialog.newInstance(beaconHolder.firstName)
            fragment.show(fragmentManager, "")
        }
        setupFont()
    }

    fun setupFont() {
        val imageViews: Array<View> =
            arrayOf(infoButton, backButton, replacementBeaconRadioGroup)

        val mediumFontPath = "manrope-medium.otf"
        val semiBoldFontPath = "manrope-semibold.otf"

        Fonts.apply(context, imageViews, mediumFontPath)

        val textViews: Array<View> =
            arrayOf(headerText, noBeaconNearbyLbl)

        Fonts.apply(context, textViews, semiBoldFontPath)
    }

    fun returnToProfile(newBeaconID: String) {
        sendInfoBack(newBeaconID)
        finish()
    }

    /**
     * The caller receives the new beacon id under "NEWBEACONRESULT" with result code RESULT_NEWID.
     */
    fun sendInfoBack(newBeaconID: String) {
        val intent = Intent()
        intent.putExtra("NEWBEACONRESULT", newBeaconID)
        setResult(RESULT_NEWID, intent)
    }

    private fun bindToBeaconService() {
        Log.d(TAG, "Binding Community Activity")
        bindService(
            Intent(
                this,
                GSBeaconService::class.java
            ), this, Context.BIND_AUTO_CREATE
        )
    }

    private fun unbindFromBeaconService() {
        unbindService(this)
        gsBeaconServiceBinder?.unsubscribeToNearbyBeaconEvents(this)
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        // Subscribing registers this activity as the listener for the onSubscribe, onBeaconSpotted
        // and onBeaconLeft callbacks below.
        gsBeaconServiceBinder = service as GSBeaconService.GSBeaconServiceBinder?
        gsBeaconServiceBinder?.subscribeToNearbyBeaconEvents(this)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        gsBeaconServiceBinder?.unsubscribeToNearbyBeaconEvents(this)
    }

    fun addBeaconHolderToNearbyList(holder: BeaconHolder) {
        addBeaconHolderToNearbyList(holder.beaconId)
    }

    /**
     * isEmpty comes from the view model's nearby state, not from nearbyBeaconIds, so the "no
     * beacon" label returns only when the view model has no nearby profiles left.
     */
    fun removeBeaconHolderFromNearbyList(holder: BeaconHolder, isEmpty: Boolean) {
        // Throws if the holder has no beacon id.
        val beaconID = holder.beaconId!!

        nearbyBeaconIds.remove(beaconID)

        val btn: RadioButton? = nearbyBeaconsRadioBtnIDS[beaconID] as RadioButton?
        replacementBeaconRadioGroup.removeView(btn)

        if (isEmpty) {
            replacementButton.visibility = View.GONE
            noBeaconNearbyLbl.visibility = View.VISIBLE
        }
    }

    /**
     * A second spot of the same id appends it again and creates another button, and the map
     * entries then point to the newest button.
     */
    fun addBeaconHolderToNearbyList(beaconID: String) {
        nearbyBeaconIds.add(beaconID)
        addNearbyRadioBtn(beaconID)
    }

    private fun addNearbyRadioBtn(beaconID: String) {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        val scale = context.resources.displayMetrics
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 20f, scale
        )

        val nearbyRadioBtn = AppCompatRadioButton(
            ContextThemeWrapper(
                context,
                R.style.radio_btn
            )
        )
        nearbyRadioBtn.background = getDrawable(R.drawable.botton_big_line)
        nearbyRadioBtn.layoutParams = layoutParams
        nearbyRadioBtn.text = beaconID
        // A fresh unique id lets the RadioGroup track which button is checked; ids change on every
        // rebuild.
        nearbyRadioBtn.id = View.generateViewId()
        // These padding values are raw pixels, not dp.
        nearbyRadioBtn.setPadding(10, 50, 10, 50)
        nearbyRadioBtn.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        nearbyRadioBtn.layoutDirection = View.LAYOUT_DIRECTION_RTL
        nearbyRadioBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val mediumFontPath = "manrope-medium.otf"
        Fonts.apply(context, nearbyRadioBtn, mediumFontPath)

        // Both maps are filled before the button joins the group, so the check listener can always
        // resolve it.
        radioButtonIDToBeaconIDMap[nearbyRadioBtn.id.toString()] = beaconID
        nearbyBeaconsRadioBtnIDS[beaconID] = nearbyRadioBtn

        replacementBeaconRadioGroup.addView(nearbyRadioBtn)
        // Any added button reveals the group and the replace button and hides the "no beacon"
        // label.
        replacementBeaconRadioGroup.visibility = View.VISIBLE
        replacementButton.visibility = View.VISIBLE
        noBeaconNearbyLbl.visibility = View.GONE
    }

    override fun onNearbyBeaconListChanged(nearbyList: List<BeaconHolder>) {
        Log.d("BEACON_SCANNING", "Nearby List just changed => $nearbyList")
    }

    /**
     * Every spotted holder reaches the view model, but only TEMPLATE holders become choices.
     */
    override fun onBeaconSpotted(event: ProximityEvent) {
        val beaconHolder = event.beaconHolder

        notifyHolderSpotted(beaconHolder)

        getViewModel()
            .addNearByBeacon(beaconHolder)
    }


    /**
     * The view model is updated first, so nearbyProfilesIsEmpty already reflects this departure
     * when the list is updated.
     */
    override fun onBeaconLeft(holder: BeaconHolder) {
        Log.d("BEACON_SCANNING", "Beacon Departed on CommunityPresenter => ${holder.beaconId}")

        getViewModel()
            .removeNearByBeacon(holder)

        notifyHolderLeft(holder, getViewModel().nearbyProfilesIsEmpty)
    }

    /**
     * Seeds the list with the holders already nearby when the subscription starts, using the same
     * path as a single sighting.
     */
    override fun onSubscribe(nearbyBeaconHolders: List<BeaconHolder>) {
        Log.d("BEACON_SCANNING", "Adding nearbyBeaconHolders from CommunityPresenter")

        for (holder in nearbyBeaconHolders) {
            getViewModel()
                .addNearByBeacon(holder)

            notifyHolderSpotted(holder)
        }
    }

    override fun onUnsubscribe() {}

    private fun notifyHolderSpotted(holder: BeaconHolder) {
        // Holders at any other stage are only logged.
        if (holder.profileStage == "TEMPLATE") {
            Log.d(IntakeActivity.TAG, "Beacon Spotted on ReplacementBeaconActivity => ${holder.beaconId}")
            addBeaconHolderToNearbyList(holder)
        } else {
            Log.d(
                IntakeActivity.TAG,
                "Ignoring beaconHolder => " + holder.beaconId + " Profile Stage => " + holder.profileStage
            )
        }
    }

    private fun notifyHolderLeft(holder: BeaconHolder, isEmpty: Boolean) {
        if (holder.profileStage == "TEMPLATE") {
            Log.d(IntakeActivity.TAG, "Removing Beacon Spotted to NearbyFragment => ${holder.beaconId}")
            removeBeaconHolderFromNearbyList(holder, isEmpty)
        } else {
            Log.d(
                IntakeActivity.TAG, "Ignoring beaconHolder => "
                        + holder.beaconId + " Profile Stage => " + holder.profileStage
            )
        }
    }




    /**
     * Created lazily on first use. It throws if the session has no city subdomain or API token.
     * ViewModelProviders gives back the same instance while this activity's scope lives.
     */
    fun getViewModel(): ReplacementBeaconViewModel {
        if (viewModel == null) {
            val user = sessionData.getUserData()
            val citySubdomain = sessionData.getCurrentCitySubdomain()
            val apiToken = sessionData.getUserData().apiToken
            val repository = ReplacementBeaconRepository(user, citySubdomain!!, apiToken!!)
            viewModel = ViewModelProviders.of(
                this,
                ReplacementBeaconViewModelFactory(getBeaconHolder(), repository, sessionData)
            ).get(ReplacementBeaconViewModel::class.java)
        }

        return viewModel!!
    }

    /**
     * Cached after the first read; throws if the intent has no extras or the parcelable is
     * missing.
     */
    fun getBeaconHolder(): BeaconHolder {
        if (beaconHolder == null) {
            val extras = intent
            beaconHolder = extras.extras!!.getParcelable<Parcelable>(BEACON_EXTRA) as BeaconHolder?
        }

        return beaconHolder!!
    }

    override fun onPause() {
        super.onPause()
        // Only the views are dropped; nearbyBeaconIds is kept so onResume can rebuild them.
        replacementBeaconRadioGroup.removeAllViews()
    }

    override fun onResume() {
        super.onResume()
        // The choice is read as a beacon id because rebuilt buttons get new view ids. Example: if
        // beacon "A" was checked under view id 7 and is rebuilt as id 12, the lookup of "7" gives
        // "A" and the button with id 12 is checked.
        val checkedBeaconID = radioButtonIDToBeaconIDMap[replacementBeaconRadioGroup.checkedRadioButtonId.toString()]
        replacementBeaconRadioGroup.removeAllViews()
        nearbyBeaconIds.forEach { addNearbyRadioBtn(it) }
        if (checkedBeaconID != null && nearbyBeaconIds.contains(checkedBeaconID)) {
            nearbyBeaconsRadioBtnIDS[checkedBeaconID]?.let { replacementBeaconRadioGroup.check(it.id) }
        }
    }

    override fun onStop() {
        super.onStop()
        unbindFromBeaconService()
        // After a restart the list is filled again only by callbacks from the rebound service.
        nearbyBeaconIds.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        replacementBeaconRadioGroup.removeAllViews()
        // Observers are removed explicitly in addition to the lifecycle-bound removal.
        getViewModel().replacementBeacon.removeObservers(this)
        getViewModel().error.removeObservers(this)
    }

    companion object {
        const val BEACON_EXTRA = "BEACON_EXTRA"
        /**
         * Result code the calling screen checks for before reading "NEWBEACONRESULT".
         */
        const val RESULT_NEWID = 1618
    }
}
