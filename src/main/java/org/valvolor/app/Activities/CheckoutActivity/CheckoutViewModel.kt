/*
 * Drives a checkout screen. It loads payment methods, a Braintree token, stipend rules, matchers
 * and optionally a first-time promo code from CheckoutRepository, and folds the results into the
 * shared GivingRequest. It publishes bill line items, selectable payment methods and promo codes
 * through LiveData. Each load marks a flag in loadedFlags, and the loading state clears only once
 * every flag is true; a failure still marks its flag. Line items are rebuilt whenever matches,
 * stipend rules, tip or promo change, but only after both matches and stipend rules have arrived.
 * processDonation then hands off to finishPayment, which picks a pending-payment, need or plain
 * transaction call and publishes the resulting Payment.
 */
package org.valvolor.app.Activities.CheckoutActivity

import android.util.Log

import androidx.lifecycle.MutableLiveData

import io.card.payment.CreditCard
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.BraintreeToken
import org.valvolor.api.Models.GivingRequest
import org.valvolor.api.Models.NonprofitDonation
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.PaymentMethod
import org.valvolor.api.Models.PaymentMethodSaveRequest
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItem
import org.valvolor.app.Utils.FormatUtils
import org.valvolor.api.Models.User

/**
 * goalActionId and needId use a negative value to mean "not set" (see isPendingPayment and
 * isNeedPayment). useFTUXPromoCode is a var, but its shown reads all happen during loading and
 * line-item building.
 */
class CheckoutViewModel(
    val holder: BeaconHolder,
    val givingRequest: GivingRequest,
    val goalActionId: Int,
    val needId: Int,
    val isRecurringGiving: Boolean,
    var useFTUXPromoCode: Boolean,
    val isFromFTUX: Boolean,
    private val checkoutRepository: CheckoutRepository,
    userSessionData: User
) : BaseViewModel(userSessionData) {

    // Select options and Data associated to the available options
    val checkoutLineItems = MutableLiveData<ArrayList<LineItem>>(ArrayList())
    /**
     * Holds saved vault methods followed by the "Add a Credit Card..." and PayPal button items, in
     * the order built by loadPaymentMethods; savePaymentMethod re-sorts it by subtype.
     */
    val paymentMethodItems = MutableLiveData<ArrayList<PaymentMethodItem>>(ArrayList())
    /**
     * Read by processDonation to choose the payment route; null means nothing usable is selected,
     * which makes processDonation raise an error unless a promo covers the whole donation.
     */
    var selectedPaymentMethod : PaymentMethodItem? = null
    /**
     * Starts as an empty list, so the `!!` reads in the promo methods hold as long as nothing
     * assigns null to it.
     */
    val promoCodeItems = MutableLiveData<ArrayList<PromoCodeItem>>(ArrayList())
    /**
     * Holds one of the TIP_OPTION_* amounts; it is forced back to 0f whenever a full-cover promo
     * conflicts with an add-on donation.
     */
    val selectedTipOption = MutableLiveData(TIP_OPTION_0)
    /**
     * Set only in processDonation's PayPal branch, where it receives the loaded Braintree token's
     * value.
     */
    val braintreeTokenNonce = MutableLiveData("")

    // SCANNED CREDIT CARD
    val scannedCreditCard = MutableLiveData<CreditCard?>(null)
    // DONATION RECEIPT
    val completedPayment = MutableLiveData<Payment?>(null)
    /**
     * Set to false (not left unset) when stipend rules fail, so observers can tell a finished
     * failure from a load still in progress.
     */
    val processingRulesLoadedSuccessfully = MutableLiveData(false)
    /**
     * Receives the PaymentMethod returned by savePaymentMethod, before the item list is re-sorted.
     */
    val newPaymentMethodSavedInVault = MutableLiveData<PaymentMethod?>(null)
    /**
     * Cached copy of isLoadingCompleted, refreshed on every flag change. While it is false,
     * validateAndAddPromoCode reports through the FTUX flag instead of toggling the loading state
     * itself.
     */
    private var loadingDataCompleted = false


    /**
     * True for any goalActionId of 0 or more; finishPayment checks this before isNeedPayment, so a
     * pending payment wins if both ids are set.
     */
    val isPendingPayment get() = goalActionId >= 0
    val isNeedPayment get() = needId >= 0

    /**
     * Replaced when loadBraintreeToken succeeds; until then processDonation's PayPal branch reads
     * a default-constructed token.
     */
    var braintreeToken = BraintreeToken()
    /**
     * Six flags, one per initial load plus the line-item build. All must be true before the
     * loading state clears. The map is never empty, so reduce in isLoadingCompleted cannot fail.
     */
    private var loadedFlags = mutableMapOf(
        FTUX_PROMO_CODE_LODED to false,
        PAYMENT_METHODS_LOADED to false,
        BRAINTREE_TOKEN_LOADED to false,
        MATCHES_LOADED to false,
        CHECKOUT_LINE_ITEMS to false,
        STIPEND_RULES_LOADED to false

    )

    /**
     * Logical AND over all flags; for example, five true and CHECKOUT_LINE_ITEMS false gives
     * false.
     */
    private val isLoadingCompleted get() = loadedFlags.values.reduce { a, b -> a && b }
    /**
     * Sets the flag even on failure paths so loading can still finish. Once all flags are true,
     * each later call re-runs setLoading(false), for example when line items are rebuilt.
     */
    private fun setLoadedForFlag(flag: String, isLoaded: Boolean) {
        Log.d(TAG, "FLAG => $flag: $isLoaded")
        loadedFlags[flag] = isLoaded
        loadingDataCompleted = isLoadingCompleted
        Log.d(TAG, "loadingDataCompleted.value  => $loadingDataCompleted")
        if (loadingDataCompleted) setLoading(false)
    }

    /**
     * The *_EXTRA and id constants are keys for passing the constructor arguments between screens.
     * TIP_OPTION_* are the selectable add-on donation amounts, and the private *_LOADED strings
     * key loadedFlags.
     */
    companion object {
        const val IS_RECURRING_GIVING_EXTRA = "IS_RECURRING_GIVING_EXTRA"
        const val IS_FROM_FTUX_EXTRA = "IS_FROM_FTUX_EXTRA"
        const val BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA"
        const val GOAL_ACTION_ID = "GOAL_ACTION_ID"
        const val NEED_ID = "NEED_ID"
        const val GIVE_AMOUNT_EXTRA = "GIVE_AMOUNT_EXTRA"
        const val USE_FTUX_PROMO_CODE_EXTRA = "USE_FTUX_PROMO_CODE_EXTRA"
        const val TIP_OPTION_3 = 5F
        const val TIP_OPTION_2 = 2F
        const val TIP_OPTION_1 = 1F
        const val TIP_OPTION_0 = 0F

        private const val FTUX_PROMO_CODE_LODED = "FTUX_PROMO_CODE_LODED"
        private const val PAYMENT_METHODS_LOADED = "PAYMENT_METHODS_LOADED"
        private const val BRAINTREE_TOKEN_LOADED = "BRAINTREE_TOKEN_LOADED"
        private const val MATCHES_LOADED = "MATCHES_LOADED"
        private const val CHECKOUT_LINE_ITEMS = "CHECKOUT_LINE_ITEMS"
        private const val PROMO_CODES_LOADED = "PROMO_CODES_LOADED"
        private const val STIPEND_RULES_LOADED = "STIPEND_RULES_LOADED"

        private const val PROMO_CODE_LABEL = "Add a promo code..."
        private const val CREDIT_CARD_LABEL = "Add a Credit Card..."
        private const val PAYPAL_LABEL = "PayPal"


        /**
         * Code validated automatically in loadData when useFTUXPromoCode is set.
         */
        private const val FTUX_PROMO_CODE = "first"

        const val TAG = "CHECKOUT_FORM"
        const val CARDIO_CODE : Int = 4132
    }

    /**
     * Matches are fetched only for a one-off, non-pending, non-FTUX gift; in every other case
     * MATCHES_LOADED is marked true at once.
     */
    private fun shouldLoadMatches() = !isRecurringGiving && !isPendingPayment && !useFTUXPromoCode

    /**
     * Starts every initial request together; their subscriptions go into disposables so they are
     * cleared with the view model. Flags that have no request in this flow are marked true
     * synchronously, so the count of outstanding flags reflects only real work.
     */
    override fun loadData() {
        setLoading(true)

        if(shouldLoadMatches()) {
            disposables.add(loadMatches())
        }
        else {
            // Because this happens before the stipend rules return, a skipped match load means
            // line items are built as soon as stipend rules arrive.
            setLoadedForFlag(MATCHES_LOADED, true)
        }

        val paymentMethods = loadPaymentMethods()
        val braintreeToken = loadBraintreeToken()
        val stipendRules = loadStipendRules()
        if(useFTUXPromoCode) {
            // The promo request reports back through FTUX_PROMO_CODE_LODED because
            // loadingDataCompleted is still false at this point.
            validateAndAddPromoCode(FTUX_PROMO_CODE)
        }

        else {
            setLoadedForFlag(FTUX_PROMO_CODE_LODED, true)
        }
        disposables.add(braintreeToken)
        disposables.add(paymentMethods)
        disposables.add(stipendRules)
    }

    /**
     * Does nothing until both MATCHES_LOADED and STIPEND_RULES_LOADED are true, so early calls
     * from setTippingOption or promo changes are ignored until then. The `!!` holds because both
     * keys are put into loadedFlags at construction.
     */
    private fun loadCheckoutLineItems() {
        val matchersLoaded = loadedFlags[MATCHES_LOADED]!!
        val stipendRulesLoaded = loadedFlags[STIPEND_RULES_LOADED]!!
        if(matchersLoaded && stipendRulesLoaded) {
            // Pre calculate values before showing view model.
            givingRequest.calculateTotals()
            // The FTUX bill always shows the promo line and never shows matchers or an add-on
            // donation; the normal bill shows those only when present.
            checkoutLineItems.value = if(useFTUXPromoCode) buildFTUXCheckoutLineItems() else buildNormalCheckoutLineItems()

            // Marking this flag after the first successful build is what lets the loading state
            // clear.
            setLoadedForFlag(CHECKOUT_LINE_ITEMS, true)
        }
    }

    /**
     * Order of lines: giving, stipend, labelled promo, divider, amount charged, total impact; no
     * condition skips any of them.
     */
    private fun buildFTUXCheckoutLineItems(): ArrayList<LineItem> {

        val checkoutBuilder =  LineItem.CheckoutBillBuilder()

        checkoutBuilder.addDonationItem("Your Giving", givingRequest.giveAmountBig)
        checkoutBuilder.addStippendItem(
            givingRequest.stipendAmountBig,
            null,
            forceRoundingValue = true,
            useFTUXPromoCode = useFTUXPromoCode
        )

        checkoutBuilder.addPromoCodeItem(
            givingRequest.promoCodeValueBig,
            "First Time Donation Promo"
        )

        checkoutBuilder.addDividerItem()
        checkoutBuilder.addChargeLineItem(
            givingRequest.totalToChargeBig,
            true
        )

        checkoutBuilder.addTotalImpactItem(
            givingRequest.totalImpactBig
        )

        return checkoutBuilder.buildCheckoutBill()
    }

    /**
     * Adds optional lines between the giving line and the stipend line: an add-on donation, a
     * promo and one line per matcher. The divider, charge and impact lines always close the bill.
     */
    private fun buildNormalCheckoutLineItems() : ArrayList<LineItem>{


        val checkoutBuilder =  LineItem.CheckoutBillBuilder()

        checkoutBuilder.addDonationItem("Your Giving", givingRequest.giveAmountBig)

        // The add-on line needs both an organization and a nonprofit donation with an amount, so
        // choosing tip 0f leaves it out.
        val shouldAddAddOnDonation = holder.organization != null && givingRequest.nonprofitDonation != null && givingRequest.nonprofitDonation!!.hasAmount()
        if(shouldAddAddOnDonation) {
            // Hidden organizations are shown with a generic label instead of their header.
            val organizationName =  if (!holder.organization.isHidden) "Donation to ${holder.organization.header}" else "Donation to their life care provider"
            checkoutBuilder.addDonationItem(
                organizationName,
                givingRequest.tippingBig
            )
        }

        val hasPromo = givingRequest.hasPromo()

        if(hasPromo) {
            checkoutBuilder.addPromoCodeItem(
                givingRequest.promoCodeValueBig
            )
        }

        // Each matcher gets its own line carrying the full giving amount; with a gift of 10 and
        // two matchers the bill shows two matcher lines of 10 each.
        if(!givingRequest.matches.isNullOrEmpty()) {
            for (matcher in givingRequest.matches) {
                checkoutBuilder.addMatcherItem(
                    text = matcher.userName,
                    amount = givingRequest.giveAmountBig
                )
            }
        }

        checkoutBuilder.addStippendItem(
            givingRequest.stipendAmountBig,
            null,
            forceRoundingValue =  true
        )

        checkoutBuilder.addDividerItem()

        checkoutBuilder.addChargeLineItem(
            amount = givingRequest.totalToChargeBig,
            forceRoundingValue = true
        )

        checkoutBuilder.addTotalImpactItem(
            givingRequest.totalImpactBig
        )

        return checkoutBuilder.buildCheckoutBill()
    }

    /**
     * Builds the payment-method list: it picks the default saved method as the selection, appends
     * the card and PayPal buttons, and clears isDefault on every other saved method. The lambda
     * parameter shadows the LiveData field, which is why the result is published through
     * this.paymentMethodItems.
     */
    private fun loadPaymentMethods() : Disposable {
        return checkoutRepository
            .paymentmethods
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ paymentMethodItems ->
                setLoadedForFlag(PAYMENT_METHODS_LOADED, true)
                // The first item whose method is marked default becomes the selection; if none is
                // marked, the selection is null and processDonation will ask the user to choose.
                selectedPaymentMethod = paymentMethodItems.firstOrNull { it.paymentMethod.isDefault }
                // The buttons are appended after the saved methods, so they always end the list
                // here.
                paymentMethodItems.add(PaymentMethodItem(CREDIT_CARD_LABEL, PaymentMethodItem.ButtonType.CARD))
                paymentMethodItems.add(PaymentMethodItem(PAYPAL_LABEL, PaymentMethodItem.ButtonType.PAYPAL))

                // Only the selected method keeps its "Default" flag in the UI
                val updatedPaymentMethodItems : ArrayList<PaymentMethodItem> = paymentMethodItems.map {paymentMethodItem ->
                    if(paymentMethodItem.paymentMethod != null && selectedPaymentMethod !=null && selectedPaymentMethod?.paymentMethod != null) {
                        // Update list to remove all "is default" flags
                        if(paymentMethodItem.paymentMethod.id != selectedPaymentMethod!!.paymentMethod.id) {
                            // Items are changed in place. For example, if saved methods A and B
                            // are both flagged default, A is selected and B's flag is cleared,
                            // leaving one default shown.
                            paymentMethodItem.paymentMethod.isDefault = false
                        }
                    }

                    // Every item, buttons included, is told whether the FTUX promo is in use.
                    paymentMethodItem.setFtuxCode(useFTUXPromoCode)

                    paymentMethodItem
                }.toCollection(ArrayList())


                this.paymentMethodItems.value = updatedPaymentMethodItems
                  },
                { error ->
                    setLoadedForFlag(PAYMENT_METHODS_LOADED, true)
                    // The flag is still marked, so a failed load leaves an empty list rather than
                    // an endless spinner.
                    handleError(error)
                })
    }

    private fun loadBraintreeToken() : Disposable {
        return checkoutRepository
            .braintreeToken
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ token ->
                setLoadedForFlag(BRAINTREE_TOKEN_LOADED, true)
                // Stored for the PayPal branch of processDonation.
                braintreeToken = token
            }, { error ->
                setLoadedForFlag(BRAINTREE_TOKEN_LOADED, true)
                handleError(error)
            })
    }

    /**
     * On success or failure the flag is set and line items are rebuilt; on failure
     * givingRequest.matches keeps its previous value, so the bill simply has no matcher lines.
     */
    private fun loadMatches() : Disposable {
        return checkoutRepository
            .matches
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ matches ->
                setLoadedForFlag(MATCHES_LOADED, true)
                // Matches must be stored before loadCheckoutLineItems, because
                // buildNormalCheckoutLineItems reads them.
                givingRequest.matches = matches
                loadCheckoutLineItems()
            }) { error ->
                setLoadedForFlag(MATCHES_LOADED, true)
                loadCheckoutLineItems()
                handleError(error)
            }
    }

    private fun loadUserPromoCodes() : Disposable {
        return checkoutRepository.userPromoCodes.observeOn(AndroidSchedulers.mainThread())
            .subscribe({ promoCodes ->
                promoCodeItems.value = promoCodes
            }, { error ->
                handleError(error)
            })
    }

    /**
     * Stipend rules feed givingRequest.calculateTotals through loadCheckoutLineItems; success or
     * failure is also exposed through processingRulesLoadedSuccessfully.
     */
    private fun loadStipendRules() : Disposable {
        return checkoutRepository.getStipendRules().observeOn(AndroidSchedulers.mainThread()).subscribe({ stipendRules ->
            setLoadedForFlag(STIPEND_RULES_LOADED, true)
            givingRequest.stipendRules = stipendRules
            loadCheckoutLineItems()
            processingRulesLoadedSuccessfully.value = true
        }, { error ->
            setLoadedForFlag(STIPEND_RULES_LOADED, true)
            loadCheckoutLineItems()
            processingRulesLoadedSuccessfully.value = false
            handleError(error)
        })
    }


    /**
     * Applies an add-on donation amount. When the promo already covers the whole gift, any
     * non-zero tip is refused: the error is shown, the tip selector is reset to 0f and the
     * donation is cleared. Without an organization the donation is cleared, since
     * NonprofitDonation needs an organization id.
     */
    fun setTippingOption(tipAmount : Float) {
        if(givingRequest.isFullPromo && tipAmount != 0f) {
            error.value = SamaritanErrorBuilder()
                .setDisplayMessage("Whoops! An add-on donation to nonprofits can’t be made when your promo code covers the entire donation value.")
                .setMessage("Whoops! An add-on donation to nonprofits can’t be made when your promo code covers the entire donation value.")
                .setShouldReport(false)
                .build()
            selectedTipOption.value = 0f
            givingRequest.nonprofitDonation = null
        }
        else {
            if (holder.organization != null) {
                // The `!!` requires the organization to carry an id; the new donation then appears
                // in the rebuilt bill through shouldAddAddOnDonation.
                givingRequest.nonprofitDonation = NonprofitDonation(tipAmount, holder.organization.id!!)
                loadCheckoutLineItems()
            }
            else {
                // Scenario where no organization is attached
                givingRequest.nonprofitDonation = null
            }
        }
        loadCheckoutLineItems()
    }

    /**
     * Validates a code and, on success, adds it to promoCodeItems as the selected promo. Recurring
     * giving ignores codes entirely. During the initial load it reports through
     * FTUX_PROMO_CODE_LODED; afterwards it shows and hides the loading state on its own.
     */
    fun validateAndAddPromoCode(promoCodeText : String) {
        if(!isRecurringGiving) {
            if(loadingDataCompleted) {
                setLoading(true)
            }
            disposables.add(
                checkoutRepository.validatePromoCode(promoCodeText)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ promoCodeItem ->
                        if(loadingDataCompleted) {
                            setLoading(false)
                        }
                        else {
                            setLoadedForFlag(FTUX_PROMO_CODE_LODED, true)
                        }
                        // Clears every existing selection before the new item is added, so only
                        // the new code can end up selected.
                        unSelectPromoCodeItems()
                        val items = promoCodeItems.value!!
                        items.add(promoCodeItem)
                        givingRequest.setPromo(promoCodeItem.promoCode.code, promoCodeItem.promoCode.value.toFloat())
                        promoCodeItems.value = items
                        // Selecting through the shared handler also runs the full-cover check and
                        // rebuilds the line items.
                        onPromoSelectionStateChanged(promoCodeItem, true)
                    }, { error ->
                        if(loadingDataCompleted) {
                            setLoading(false)
                        }
                        else {
                            setLoadedForFlag(FTUX_PROMO_CODE_LODED, true)
                        }
                        handleError(error)
                    })
            )
        }

    }

    /**
     * Resets both the selected and loading markers on every promo item, then republishes the same
     * list so observers redraw.
     */
    private fun unSelectPromoCodeItems() {
        val items = promoCodeItems.value!!
        for (item in items) {
            item.isSelected = false
            item.isLoading = false
        }
        promoCodeItems.value = items
    }

    private fun unSelectPaymentMethodItems() {
        val items = paymentMethodItems.value ?: ArrayList()
        for (item in items) {
            item.isSelected = false
            item.isLoading = false

        }
        paymentMethodItems.value = items
    }

    /**
     * The item must already be in promoCodeItems, because indexOf returns -1 otherwise and
     * items[index] then throws. All others are deselected first, so at most one promo is selected.
     */
    fun onPromoSelectionStateChanged(promoCodeItem: PromoCodeItem, isSelected : Boolean) {
        unSelectPromoCodeItems()
        val items = promoCodeItems.value!!
        val index = items.indexOf(promoCodeItem)
        val selectedItem = items[index]
        selectedItem.isSelected = isSelected

        if (!isSelected) {
            givingRequest.removePromo()
        }
        else {
            givingRequest.setPromo(promoCodeItem.promoCode.code, promoCodeItem.promoCode.value.toFloat())
        }

        // A code typed by the user disappears from the list when deselected, while saved codes
        // stay available.
        if(promoCodeItem.subType == ItemSelectorItem.ElementSubType.PROMO_CODE_ENTERED && !isSelected) {
            items.removeAt(index)
        }

        // Applies when the new selection makes the promo cover the entire gift while an add-on
        // donation exists; only the tip selector is reset here.
        if(givingRequest.isFullPromo && givingRequest.nonprofitDonation != null) {
            // Only reset value if full promo code is applied
            error.value = SamaritanErrorBuilder()
                .setMessage("Whoops! An add-on donation to nonprofits can’t be made when your promo code covers the entire donation value.")
                .setDisplayMessage("Whoops! An add-on donation to nonprofits can’t be made when your promo code covers the entire donation value.")
                .setShouldReport(false)
                .build()
            selectedTipOption.value = 0f
        }

        promoCodeItems.value = items
        loadCheckoutLineItems()
    }

    /**
     * Only one payment method stays selected. If the item is not in the list, everything is
     * deselected and selectedPaymentMethod keeps its old value.
     */
    fun handlePaymentMethodSelection(paymentMethodItem: PaymentMethodItem) {
        unSelectPaymentMethodItems()
        val items = paymentMethodItems.value ?: arrayListOf()
        val index = items.indexOf(paymentMethodItem)
        if (index >= 0) {
            items[index].isSelected = true
            selectedPaymentMethod = items[index]
        }
        paymentMethodItems.value = items
    }

    /**
     * Chooses how to pay. A promo covering the whole gift skips payment data. A vaulted method
     * supplies its stored token. The PayPal button publishes the Braintree token and proceeds. Any
     * other selection, such as the add-card button, does nothing here.
     */
    fun processDonation() {
        if(givingRequest.isFullPromo) {
            // Full promo code flow: no payment method is captured.
            finishPayment()
        }
        else
        {
            // Partial promo code flow: Payment method configuration is required.
            // User must provide valid payment method.
            if (selectedPaymentMethod == null) {
                error.value = SamaritanErrorBuilder()
                    .setDisplayMessage("Make sure you've selected a payment method.")
                    .setMessage("Make sure you've selected a payment method.")
                    .setShouldReport(false)
                    .build()
            } else if (selectedPaymentMethod!!.isVaultMethod) {   // A vaulted method is being used.
                val paymentMethod = selectedPaymentMethod!!.paymentMethod
                // The true flag marks the data as a vaulted method, in contrast to
                // setPayPalOneTimeCode which passes false with a one-time nonce.
                givingRequest.setPaymentData(true, paymentMethod.braintreeToken)
                finishPayment()
            } else if (selectedPaymentMethod!!.isPaymentMethodButton && selectedPaymentMethod!!.isPayPal) {
                // Selected to use PayPal for the nonce
                braintreeTokenNonce.value = braintreeToken.token
                finishPayment()
            }
        }
    }


    /**
     * Saves a new method to the vault, then makes it the only selected item and the payment data
     * for the gift.
     */
    fun savePaymentMethod(saveRequest : PaymentMethodSaveRequest) {
        setLoading(true)
        disposables.add(checkoutRepository.savePaymentMethod(saveRequest)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setLoading(false)
                newPaymentMethodSavedInVault.value = it
                val newPaymentMethodItem = PaymentMethodItem(it, false, ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT)

                // We have to update the current items
                val paymentMethodItems : ArrayList<PaymentMethodItem> = this.paymentMethodItems.value!!
                // Clears every existing selection so the newly saved method is the only one
                // selected.
                paymentMethodItems.forEach {
                    it.isSelected = false;
                }
                newPaymentMethodItem.isSelected = true

                paymentMethodItems.add(newPaymentMethodItem)
                this.selectedPaymentMethod = newPaymentMethodItem

                // Orders items by subtype rank: loading first, then vault methods, then buttons,
                // then promo kinds. For example, a new vault card with rank 1 moves ahead of the
                // card and PayPal buttons at rank 2. The sort is stable, so it lands after the
                // existing vault methods.
                paymentMethodItems.sortWith { o1, o2 ->
                    val rank1 = when(o1.subType) {
                        ItemSelectorItem.ElementSubType.LOADING -> 0
                        ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT -> 1
                        ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON, ItemSelectorItem.ElementSubType.PAYMENT_METHOD_NEW -> 2
                        ItemSelectorItem.ElementSubType.PROMO_CODE_ENTERED -> 3
                        ItemSelectorItem.ElementSubType.PROMO_CODE_SAVED -> 4
                        ItemSelectorItem.ElementSubType.PROMO_CODE_BUTTON -> 5
                        ItemSelectorItem.ElementSubType.PROMO_CODE_INPUT -> 6
                        else -> 7
                    }


                    val rank2 = when(o2.subType) {
                        ItemSelectorItem.ElementSubType.LOADING -> 0
                        ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT -> 1
                        ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON, ItemSelectorItem.ElementSubType.PAYMENT_METHOD_NEW -> 2
                        ItemSelectorItem.ElementSubType.PROMO_CODE_ENTERED -> 3
                        ItemSelectorItem.ElementSubType.PROMO_CODE_SAVED -> 4
                        ItemSelectorItem.ElementSubType.PROMO_CODE_BUTTON -> 5
                        ItemSelectorItem.ElementSubType.PROMO_CODE_INPUT -> 6
                        else -> 7
                    }

                    rank1 - rank2
                }

                this.paymentMethodItems.value = paymentMethodItems
                val paymentMethod = it
                // Makes the saved method the payment data immediately, so processDonation's vault
                // branch and finishPayment can use it.
                givingRequest.setPaymentData(true, paymentMethod.braintreeToken)
                Observable.just(paymentMethod)
            }, { handleError(it) }))
    }

    /**
     * Sends the gift on one of three routes and publishes the resulting Payment with the holder,
     * recurring flag and formatted monthly charge attached. The pending route needs
     * givingRequest.paymentData to be set already, or `!!` throws.
     */
    private fun finishPayment()
    {
        setLoading(true)
        // Each branch of the if ends in a subscribe call, so this holds the Disposable of
        // whichever request was started.
        val stripeDisposable =
        if(isPendingPayment)
        {
            checkoutRepository.makePendingPayment(goalActionId,
                givingRequest.giveAmount, givingRequest.paymentData!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Only the pending route returns a different response type, which is
                        // converted to a Payment first; the other routes return a Payment
                        // directly.
                        val payment = Payment.fromPendingPayment(it)
                        payment.beaconHolder = holder
                        payment.beaconId = holder.beaconId
                        payment.isRecurringPayment = isRecurringGiving
                        payment.monthlyCharge = FormatUtils().formatNumberToCurrency(givingRequest.monthlyRecurringChargeBig)
                        completedPayment.value = payment
                    }, {
                        handleError(it)
                    })
        }
        else
        {
            // A needId of 0 or more sends the gift against that need; otherwise it goes out as a
            // regular transaction for the holder.
            if (isNeedPayment) {
                checkoutRepository.makeNeedDonation(needId, givingRequest, holder)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            it.beaconHolder = holder
                            it.beaconId = holder.beaconId
                            it.isRecurringPayment = isRecurringGiving
                            it.monthlyCharge = FormatUtils().formatNumberToCurrency(givingRequest.monthlyRecurringChargeBig)
                            completedPayment.value = it
                        },
                        {
                            handleError(it)
                        }
                    )
            } else {
                checkoutRepository.beginTransactionRequest(givingRequest, holder)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            it.beaconHolder = holder
                            it.beaconId = holder.beaconId
                            it.isRecurringPayment = isRecurringGiving
                            it.monthlyCharge = FormatUtils().formatNumberToCurrency(givingRequest.monthlyRecurringChargeBig)
                            completedPayment.value = it
                        },
                        {
                            handleError(it)
                        }
                    )
            }
        }
        disposables.add(stripeDisposable)
    }

    /**
     * Starts the loading state and hands the scan to observers through scannedCreditCard.
     */
    fun setScannedCreditCard(scan : CreditCard) {
        setLoading(true)
        scannedCreditCard.value = scan
    }

    /**
     * Stores a one-time PayPal nonce as non-vault payment data and selects the PayPal item. If the
     * list has no PayPal item, nothing is selected and selectedPaymentMethod becomes null.
     */
    fun setPayPalOneTimeCode(nonce: String) {
        givingRequest.setPaymentData(false, nonce)
        val paymentMethods =  paymentMethodItems.value!!
        val paypalMethodMatch = paymentMethods.firstOrNull{it.isPayPal}
        if(paypalMethodMatch != null) {
            paymentMethods.forEach{it.isSelected = false}
            val paypalMethod = paymentMethods[paymentMethods.indexOf(paypalMethodMatch)]
            paypalMethod.isSelected = true

        }
        paymentMethodItems.value = paymentMethods
        selectedPaymentMethod = paypalMethodMatch
    }

    /**
     * Recurring gifts and pending payments both need a vaulted method.
     */
    fun requiredVaultPaymentMethod() = isRecurringGiving || isPendingPayment

}
