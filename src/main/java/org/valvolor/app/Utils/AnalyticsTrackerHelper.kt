/*
 * Sends app usage events and a city user property to Firebase Analytics through one Context-bound
 * helper. Every measure method first asks AppFlavorController whether this is the production build
 * and returns without logging otherwise. trackUserCityProperty runs in every build, but it tags
 * non-production values with a suffix. Each event call builds a Bundle of parameters, often a
 * single string or float, and hands it with an event name to the FirebaseAnalytics instance
 * returned by the firebaseInstance getter. The methods share no mutable state, so they can be
 * called in any order.
 */
package org.valvolor.app.Utils

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.HashMap

/**
 * Keeps only the Context passed in; every event call resolves the analytics instance from it
 * through the firebaseInstance getter.
 */
class AnalyticsTrackerHelper(private val context: Context) {

    companion object {
        private const val TAG = "Analytics"
        /**
         * User property name under which trackUserCityProperty stores the normalized city string.
         */
        private const val CITY_USER_PROPERTY = "city"

        /**
         * Values sent by measureGrantedNotificationPermission for true and false, so the event
         * reports one of two fixed strings instead of a boolean.
         */
        private const val NOTIFICATION_GRANTED = "Opt-IN"
        private const val NOTIFICATION_DENIED = "Opt-Out"

        /**
         * Values sent by measureGrantedLocationPermission; their wording differs from the
         * notification pair above.
         */
        private const val LOCATION_GRANTED = "Granted"
        private const val LOCATION_DENIED = "Denied"
    }

    /**
     * Firebase: for realtime reporting and event management
     */
    private val firebaseInstance: FirebaseAnalytics
        get() = FirebaseAnalytics.getInstance(context)

    /**
     * Firebase: Set city user property to differentiate the cities users are in
     */
    fun trackUserCityProperty(cityDomain: String) {
        // Unlike the measure methods, this never returns early: non-production builds still set
        // the property, but with a suffix so their users stay separable from production ones.
        val appFlavorController = AppFlavorController.getInstance()
        var userPropertyString = cityDomain

        if (!appFlavorController.isProductionApp()) {
            // The suffix is added before normalization, so it is lowercased and underscored along
            // with the city name.
            userPropertyString += "_debug_app"
        }

        // Lowercases using the device's default locale and turns each space into an underscore,
        // e.g. "San Jose" in a non-production build becomes "san_jose_debug_app"; other characters
        // such as hyphens pass through unchanged.
        userPropertyString = userPropertyString.toLowerCase().replace(" ", "_")
        Log.d("CITY_USER_PROPERTY", userPropertyString)

        // Setting the property again replaces the earlier value, so a later call with another city
        // overrides the first.
        this.firebaseInstance.setUserProperty(CITY_USER_PROPERTY, userPropertyString)
    }

    /**
     *  Firebase: Track donations
     */
    fun measureDonationEvent(params: HashMap<String, Any>) {
        val appFlavorController = AppFlavorController.getInstance()
        // Shared production gate: in other builds the donation is not logged at all.
        if(!appFlavorController.isProductionApp()){
            return
        }

        // Precondition: params must hold a Float under "total"; a missing key or an Int or Double
        // value throws at this cast, before anything is logged.
        val donationAmount: Float = params["total"] as Float
        // Read from the "transaction_id" key; an absent key yields null, but a value that is not a
        // String throws.
        val paymentMethod: String? = params["transaction_id"] as String?
        val bundle = Bundle()
        // Currency is fixed, so a total of 25.0f is always reported as value 25.0 in USD.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD")
        bundle.putFloat(FirebaseAnalytics.Param.VALUE, donationAmount)
        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, paymentMethod)
        this.firebaseInstance.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle)
    }

    /**
     * Firebase: Add Payment Info
     */
    fun measurePaymentInfoAdded() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        // Passes a null Bundle, so the event carries no parameters.
        this.firebaseInstance
                .logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null)
    }

    /**
     *  Firebase: Track View Profile
     */
    fun measureProfileView(beaconID: String?, beaconHolderName: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val bundle = Bundle()
        // Either argument may be null; the key is then stored with a null value.
        bundle.putString("Beacon_Holder_Name", beaconHolderName)
        bundle.putString("Beacon_ID", beaconID)

        // Uses a custom event name, unlike the library constants used by the donation, sign-up and
        // share events.
        this.firebaseInstance.logEvent("View_Beacon_Holder", bundle)
        Log.d("ANALYTICS", "Logging Profile View Event")
    }

    fun measureDonationAttempt(params: HashMap<String, Any>) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        // Same cast rule as measureDonationEvent, but under the "donation" key; a missing value or
        // one that is not a Float throws.
        val donationAmount: Float = params["donation"] as Float
        val bundle = Bundle()
        bundle.putFloat(FirebaseAnalytics.Param.VALUE, donationAmount)
        // Uses the literal begin_checkout name and sends only a VALUE parameter, with no currency.
        this.firebaseInstance.logEvent("begin_checkout", bundle)
    }

    fun measureRegistration() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        // No parameters are attached, so the sign-up method is not recorded.
        this.firebaseInstance.logEvent(FirebaseAnalytics.Event.SIGN_UP, null)
    }


    fun measureShare(shareType: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val bundle = Bundle()
        // shareType becomes the METHOD parameter; null is stored as a null value.
        bundle.putString(FirebaseAnalytics.Param.METHOD, shareType)
        this.firebaseInstance.logEvent(FirebaseAnalytics.Event.SHARE, bundle)
    }

    /**
     * Firebase: Activity history view
     */
    fun measureArrivedOnActivityHistory() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        // This and the other Arrived_On methods pass an empty Bundle instead of null; in both
        // cases no parameters are attached.
        this.firebaseInstance
                .logEvent("Arrived_On_Activity_History", Bundle())
    }

    /**
     *  Firebase: Donation history view
     */
    fun measureArrivedOnDonationHistory() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Donation_History", Bundle())
    }

    /**
     * Firebase: Following view
     */
    fun measureArrivedOnFollowing() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Following", Bundle())
    }

    /**
     * Firebase: People Met view
     */
    fun measureArrivedOnPeopleMet() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        this.firebaseInstance
                .logEvent("Arrived_On_People_Met", Bundle())
    }

    /**
     * Firebase: Search view
     */
    fun measureArrivedOnSearch() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Search", Bundle())
    }

    /**
     * Firebase: Onboarding One of Tutorial View
     */
    fun measureArrivedOnOnboardinOne() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        // Each tutorial page, from one to four, has its own event name, so drop-off between pages
        // shows up as a difference in event counts.
        this.firebaseInstance
                .logEvent("Arrived_On_Onboarding_One", Bundle())
    }

    /**
     * Firebase: Onboarding Two of Tutorial View
     */
    fun measureArrivedOnOnboardinTwo() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Onboarding_Two", Bundle())
    }

    /**
     * Firebase: Onboarding Three of Tutorial View
     */
    fun measureArrivedOnOnboardinThree() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Onboarding_Three", Bundle())
    }

    /**
     * Firebase: Onboarding Four of Tutorial View
     */
    fun measureArrivedOnOnboardinFour() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Onboarding_Four", Bundle())
    }


    /**
     * Firebase: Permissions Screen view
     */
    fun measureArrivedOnPermissionScreen() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Permissions_Screen", Bundle())
    }

    /**
     * Firebase: Newsfeed view
     */
    fun measureArrivedOnNewsFeed() {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        this.firebaseInstance
                .logEvent("Arrived_On_Newsfeed", Bundle())
    }

    /**
     * Firebase: Opted In to Push Notifications view
     */
    fun measureGrantedNotificationPermission(granted: Boolean) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val permissionType = if(granted) NOTIFICATION_GRANTED else NOTIFICATION_DENIED
        val bundle = Bundle()
        // The parameter key is the same string as the event name.
        bundle.putString("Granted_Notification_Permission", permissionType)

        this.firebaseInstance
                .logEvent("Granted_Notification_Permission", bundle)
    }

    /**
     * Firebase: Granted or denied location permission
     */
    fun measureGrantedLocationPermission(granted: Boolean) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val permissionType = if(granted) LOCATION_GRANTED else LOCATION_DENIED
        val bundle = Bundle()
        // Reported under Permission_Type, a different key from the one the notification event
        // uses, so a query must use each event's own key.
        bundle.putString("Permission_Type", permissionType)

        this.firebaseInstance
                .logEvent("Granted_Location_Permission", bundle)
    }

    /**
     * Firebase: Logs the card type when a newsfeed item is clicked
     *
     * @param newsfeedItemType: String
     */
    fun measureNewsFeedItemClicked(newsfeedItemType: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val bundle = Bundle()
        // Same Card_Type key as measureNewsFeedItemGiveClicked, so card types line up across the
        // two events while the event names separate plain taps from give taps.
        bundle.putString("Card_Type", newsfeedItemType)

        this.firebaseInstance
                .logEvent("Newsfeed_Items", bundle)
    }

    /**
     * Firebase: Logs the beacon id when the donation button is clicked in a profile
     *
     * @param beaconId: String
     */
    fun measureDonationButtonClicked(beaconId: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }
        val bundle = Bundle()
        // Same Beacon_ID key as measureProfileView, so both events can be matched by beacon.
        bundle.putString("Beacon_ID", beaconId)

        this.firebaseInstance
                .logEvent("Donation_Button_In_Profile", bundle)
    }




    /**
     * Firebase: Logs the type of sticky tile clicked
     *
     * @param stickyTileType: String
     */
    fun measureStickyTileClicked(stickyTileType: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val bundle = Bundle()
        // A null tile type is stored as a null value instead of being skipped.
        bundle.putString("Tile_Type", stickyTileType)

        this.firebaseInstance
                .logEvent("Sticky_Tiles", bundle)
    }


    /**
     * Firebase: Logs the card type when a give button is clicked on a card in the newsfeed
     *
     * @param newsfeedItemType: String
     */
    fun measureNewsFeedItemGiveClicked(newsfeedItemType: String?) {
        val appFlavorController = AppFlavorController.getInstance()
        if(!appFlavorController.isProductionApp()){
            return
        }

        val bundle = Bundle()
        bundle.putString("Card_Type", newsfeedItemType)

        this.firebaseInstance
                .logEvent("Give_Button_On_Newsfeed_Cards", bundle)
    }

    /**
     * Each constant carries its event string, and toString returns that string; here it equals the
     * constant's name, so BLUETOOTH_ENABLE prints as "BLUETOOTH_ENABLE".
     */
    enum class SamaritanCustomEvents(private val event: String) {
        BLUETOOTH_ENABLE("BLUETOOTH_ENABLE"),
        LOCATION_SERVICES_ENABLE("LOCATION_SERVICES_ENABLE"),
        PUSH_NOTIFICATIONS_ENABLE("PUSH_NOTIFICATIONS_ENABLE");

        override fun toString(): String {
            return this.event
        }
    }
}
