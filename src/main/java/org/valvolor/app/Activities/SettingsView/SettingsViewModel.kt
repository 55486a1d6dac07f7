/*
 * Tracks the settings screen's network work for payment methods, the Braintree token and
 * notification settings, and exposes the results as LiveData. Each operation sets its own flag to
 * false before it subscribes to a repository call, and sets it back to true on success or on
 * error. Every flag change recomputes one overall loading state by ANDing all eight flags. Results
 * and callbacks arrive on the Android main thread, and each subscription is added to the inherited
 * disposables.
 */
package org.valvolor.app.Activities.SettingsView

import androidx.lifecycle.MutableLiveData

import com.braintreepayments.api.models.PaymentMethodNonce

import io.reactivex.android.schedulers.AndroidSchedulers

import org.valvolor.api.Models.BraintreeToken
import org.valvolor.api.Models.NotificationSettings
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.User
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Utils.AppFlavorController

class SettingsViewModel(user: User, private val repository: SettingsRepository) : BaseViewModel(user){

    /**
     * Starts as an empty list rather than null, so observers can read it before the first load
     * finishes.
     */
    val paymentMethods = MutableLiveData(listOf<PaymentMethod>())
    val braintreeToken = MutableLiveData<BraintreeToken>()
    val notificationSettings = MutableLiveData<NotificationSettings>()

    // Per-operation flags; true means the operation is not in progress
    private var loadedFlags = mutableMapOf(
        PAYMENT_METHODS to MutableLiveData(true),
        BRAINTREE_TOKEN to MutableLiveData(true),
        NOTIFICATIONS_SETTINGS to MutableLiveData(true),
        SENDING_PAYMENT_METHOD to MutableLiveData(true),
        CHANGING_DEFAULT_PAYMENT_METHOD to MutableLiveData(true),
        DELETE_PAYMENT_METHOD to MutableLiveData(true),
        CHANGING_NOTIFICATION_FREQUENCY to MutableLiveData(true),
        MANUAL_BRAINTREE_LOADING_FLAG to  MutableLiveData(true)
    )

    override fun loadData() {
        // Other flavors skip all three loads, which leaves the LiveData at their initial values
        // and every flag true.
        if(AppFlavorController.getInstance().flavorType == AppFlavorController.AppFlavor.CITYGOER) {
            loadPaymentMethods()
            loadBraintreeToken()
            loadNotificationsFrequency()
        }
    }

    fun loadPaymentMethods() {
        // The flag is cleared before subscribing, so the overall loading state turns on before any
        // result can arrive.
        setLoadedAndUpdateCompleted(PAYMENT_METHODS, false)
        disposables.add(
            this.repository.getPaymentMethods()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The data is published before the flag goes back to true, so observers of the
                    // flag find the new list already in place.
                    paymentMethods.value = it
                    setLoadedAndUpdateCompleted(PAYMENT_METHODS, true)
                }, {
                    // Errors also reset the flag; without this the overall loading state would
                    // stay on.
                    handleError(it)
                    setLoadedAndUpdateCompleted(PAYMENT_METHODS, true)
                })
        )
    }

    fun loadBraintreeToken() {
        setLoadedAndUpdateCompleted(BRAINTREE_TOKEN, false)
        disposables.add(
            this.repository.getBraintreeToken()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    braintreeToken.value = it
                    setLoadedAndUpdateCompleted(BRAINTREE_TOKEN, true)
                }, {
                    handleError(it)
                    setLoadedAndUpdateCompleted(BRAINTREE_TOKEN, true)
                })
        )
    }

    fun loadNotificationsFrequency() {
        setLoadedAndUpdateCompleted(NOTIFICATIONS_SETTINGS, false)
        disposables.add(
            this.repository.getNotificationsSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notificationSettings.value = it
                    setLoadedAndUpdateCompleted(NOTIFICATIONS_SETTINGS, true)
                }, {
                    handleError(it)
                    setLoadedAndUpdateCompleted(NOTIFICATIONS_SETTINGS, true)
                })
        )
    }

    /**
     * The saved method is passed only to onSuccess and paymentMethods is not updated here, so the
     * caller must reload or merge the list itself.
     */
    fun savePaymentMethod(paymentMethodNonce: PaymentMethodNonce, onSuccess: (PaymentMethod) -> Unit) {
        setLoadedAndUpdateCompleted(SENDING_PAYMENT_METHOD, false)
        disposables.add(
            this.repository.savePaymentMethod(paymentMethodNonce)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                    setLoadedAndUpdateCompleted(SENDING_PAYMENT_METHOD, true)
                }, {
                    handleError(it)
                    setLoadedAndUpdateCompleted(SENDING_PAYMENT_METHOD, true)
                    // Only this failure path also sets the manual Braintree flag back to true. On
                    // success that flag is left as it was, so if it had been set false it stays
                    // false until setBraintreeFlagLoaded(true).
                    setLoadedAndUpdateCompleted(MANUAL_BRAINTREE_LOADING_FLAG, true)
                })
        )
    }

    fun setDefaultPaymentMethod(paymentMethod: PaymentMethod,onSuccess: (PaymentMethod) -> Unit, onError: (throwable :Throwable) -> Unit) {
        setLoadedAndUpdateCompleted(CHANGING_DEFAULT_PAYMENT_METHOD, false)
        disposables.add(
            this.repository.setDefaultPaymentMethod(paymentMethod)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                    setLoadedAndUpdateCompleted(CHANGING_DEFAULT_PAYMENT_METHOD, true)
                }, {
                    // onError runs before the shared handleError, and both run before the flag
                    // resets.
                    onError(it)
                    handleError(it)
                    setLoadedAndUpdateCompleted(CHANGING_DEFAULT_PAYMENT_METHOD, true)
                })
        )
    }

    fun deletePaymentMethod(paymentMethod: PaymentMethod, onSuccess: (PaymentMethod) -> Unit, onError: (throwable :Throwable) -> Unit) {
        setLoadedAndUpdateCompleted(DELETE_PAYMENT_METHOD, false)
        disposables.add(
            this.repository.deletePaymentMethod(paymentMethod)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                    setLoadedAndUpdateCompleted(DELETE_PAYMENT_METHOD, true)
                }, {
                    onError(it)
                    handleError(it)
                    setLoadedAndUpdateCompleted(DELETE_PAYMENT_METHOD, true)
                })
        )
    }

    /**
     * position is passed to the repository unchanged, and the repository decides which frequency
     * it stands for.
     */
    fun setNotificationFrequency(position: Int, onSuccess: (NotificationSettings) -> Unit) {
        setLoadedAndUpdateCompleted(CHANGING_NOTIFICATION_FREQUENCY, false)
        disposables.add(
            this.repository.setNotificationFrequency(position)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onSuccess(it)
                    setLoadedAndUpdateCompleted(CHANGING_NOTIFICATION_FREQUENCY, true)
                }, {
                    handleError(it)
                    setLoadedAndUpdateCompleted(CHANGING_NOTIFICATION_FREQUENCY, true)
                })
        )
    }

    /**
     * Sets a flag that no repository call here owns, so work done outside this class can hold the
     * overall loading state on.
     */
    fun setBraintreeFlagLoaded(loaded: Boolean) {
        setLoadedAndUpdateCompleted(MANUAL_BRAINTREE_LOADING_FLAG, loaded)
    }

    private fun setLoadedAndUpdateCompleted(flag: String, loaded: Boolean) {
        // The !! throws if flag is not one of the eight keys in loadedFlags.
        loadedFlags[flag]!!.value = loaded
        updateCompleted()
    }

    private fun updateCompleted() {
        // Loading is on while any flag is false: with PAYMENT_METHODS false and the other seven
        // true, the AND gives false, so setLoading(true) is called.
        setLoading(!isLoadingCompleted())
    }

    /**
     * Returns true only when every named flag is true. An empty subset makes reduce throw, and an
     * unknown name throws on !!.
     */
    fun flagSubsetCompleted(subset: List<String>) = subset.map { loadedFlags[it]!!.value!! }.reduce { e1, e2 -> e1 && e2 }

    /**
     * The map holds eight entries and nothing here removes any, so reduce always has values to
     * fold.
     */
    private fun isLoadingCompleted() = loadedFlags.values.toList().map { it.value!! }.reduce { e1, e2 -> e1 && e2 }

    /**
     * Returns the live flag itself so callers can observe it; setting its value directly would
     * skip updateCompleted.
     */
    fun isLoadingCompleted(flag: String): MutableLiveData<Boolean> = loadedFlags[flag]!!

  /**
   * These are the keys of loadedFlags, and they are public so views can pass them to
   * flagSubsetCompleted and isLoadingCompleted.
   */
  companion object {
      const val PAYMENT_METHODS = "PAYMENT_METHODS"
      const val BRAINTREE_TOKEN = "BRAINTREE_TOKEN"
      const val NOTIFICATIONS_SETTINGS = "NOTIFICATIONS_SETTINGS"
      const val SENDING_PAYMENT_METHOD = "SENDING_PAYMENT_METHOD"
      const val CHANGING_DEFAULT_PAYMENT_METHOD = "CHANGING_DEFAULT_PAYMENT_METHOD"
      const val DELETE_PAYMENT_METHOD = "DELETE_PAYMENT_METHOD"
      const val CHANGING_NOTIFICATION_FREQUENCY = "CHANGING_NOTIFICATION_FREQUENCY"
      const val MANUAL_BRAINTREE_LOADING_FLAG = "MANUAL_BRAINTREE_LOADING_FLAG"
    }

}
