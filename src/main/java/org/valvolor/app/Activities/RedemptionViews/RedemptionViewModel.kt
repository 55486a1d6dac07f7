/*
 * Runs a step-by-step redemption flow for a beacon holder. It loads a list of templates, or uses
 * the single template it was given. The user picks a template, fills its items and an amount,
 * reviews a summary, and submits. The submitted request produces a Payment in resultTransaction.
 * Step numbers depend on shouldLoadTemplateList. When it is true, the steps are list, selected and
 * confirmation (0–2); otherwise they are selected and confirmation (0–1). Repository results are
 * observed on the main thread, and each subscription is added to disposables.
 */
package org.valvolor.app.Activities.RedemptionViews

import android.util.Log
import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.api.Models.RedeemRequest
import org.valvolor.api.Models.Template
import org.valvolor.api.Models.TemplateItem
import org.valvolor.api.Models.User
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseViewModel
import org.valvolor.app.Activities.RedemptionViews.Confirmation.RedemptionSummary

class RedemptionViewModel(
    user: User,
    val isBeaconNearby: Boolean,
    val holder: BeaconHolder,
    private val iRedemptionRepository: RedemptionRepository,
    var template: Template?
) : BaseViewModel(user) {
    /**
     * Checked in validateTemplateItems against the template's minAmount and the holder's balance
     * before submitting.
     */
    var redemptionAmount = 0.00
    /**
     * Any value other than REIMBURSE_US is described as "Fulfillment" in the submitted
     * description.
     */
    var partnerPaymentType: String = REIMBURSE_US
    val templates = MutableLiveData(ArrayList<Template>())
    val selectedTemplate = MutableLiveData<Template?>(null)
    val selectedTemplateItems = MutableLiveData(ArrayList<TemplateItem>())
    /**
     * Holds step indexes whose meaning depends on shouldLoadTemplateList. It can also reach FINISH
     * (-1) through previousStep.
     */
    val currentStep = MutableLiveData(0)
    val summary = MutableLiveData("")
    /**
     * Set only on a successful submit, after the beacon holder has been attached to the payment.
     */
    val resultTransaction = MutableLiveData<Payment?>(null)
    var setupCompleted = MutableLiveData(false)
    var redemptionSummary = MutableLiveData<RedemptionSummary?>(null)

    companion object {
        const val PAY_MERCHANT = "PAY_MERCHANT"
        const val REIMBURSE_US = "REIMBURSE_US"
        const val TEMPLATE_LIST_STEP = 0
        const val TEMPLATE_LIST_SELECTED_TEMPLATE = 1
        const val TEMPLATE_LIST_CONFIRMATION = 2
        const val SELECTED_TEMPLATE = 0
        const val CONFIRMATION = 1
        // previousStep called from step 0 yields -1, which equals this value.
        const val FINISH = -1
        const val TAG = "REDEMPTION_VIEW"
    }

    override fun loadData() {
        setLoading(true)
        // A template passed in skips the network fetch and is selected immediately.
        if (template != null) {
            Log.d("REDEMPTION_TEMPLATES", "Single Template checkout")
            template?.let {
                templates.value = arrayListOf(it)
                selectedTemplate.value = it
                selectedTemplateItems.value = it.items as ArrayList<TemplateItem>
            }
            setupCompleted.value = true
            setLoading(false)
        } else {
            Log.d("REDEMPTION_TEMPLATES", "Multiple Template checkout")
            // Without a template, the full list is fetched. Its items may be empty until
            // selectTemplate loads them.
            val disposable = iRedemptionRepository.getRedemptionTemplates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        templates.value = it
                        setupCompleted.value = true
                        setLoading(false)
                    }, {
                        handleError(it)
                    }
                )
            disposables.add(disposable)
        }
    }

    /**
     * A template whose items are null or empty is treated as not yet loaded, and is fetched in
     * full before it is selected.
     */
    fun selectTemplate(templateIndex: Int) {
        val template = templates.value!![templateIndex]
        if (template.items.isNullOrEmpty()) {
            setLoading(true)
            val disposable = iRedemptionRepository.getTemplate(template)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Replacing the list entry means that selecting the same index again takes
                        // the else branch without refetching.
                        templates.value!![templateIndex] = it
                        selectedTemplate.value = templates.value!![templateIndex]
                        selectedTemplateItems.value = it.items as ArrayList<TemplateItem>
                        setLoading(false)
                        // From step 0 in list mode, nextStep only advances to step 1, because the
                        // summary is built when leaving the selected step.
                        nextStep()
                    },
                    {
                        handleError(it)
                    }
                )
            disposables.add(disposable)

        } else {
            selectedTemplate.value = template
            selectedTemplateItems.value = template.items as ArrayList<TemplateItem>
            nextStep()
        }
    }

    fun submitRedemption() {
        setLoading(true)
        // Joins the template/items text with a "Request Type" section, so the request description
        // contains more than the summary shows.
        val description =
            (getRedemptionDescription(selectedTemplate.value!!, selectedTemplateItems.value!!)
                    ).plus(getPartnerPaymentTypeDescription(partnerPaymentType))
        val redeemRequest = getRedeemRequest(description, redemptionAmount)
        val disposable = iRedemptionRepository.submitRedemption(redeemRequest, holder.beconId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ payment ->
                setLoading(false)
                // The holder is copied onto the returned payment so later screens can read it from
                // resultTransaction.
                payment.beaconHolder = holder
                resultTransaction.value = payment
            }, {
                setLoading(false)
                handleError(it)

            })
        disposables.add(disposable)


    }

    private fun getRedeemRequest(description: String, redemptionAmount: Double): RedeemRequest {
        return RedeemRequest().apply {
            amount = redemptionAmount
            this.description = description
            // The merchant ID comes from the logged-in session's user ID, not from the beacon
            // holder.
            merchantID = userSessionData.userId
        }
    }

    /**
     * Has a side effect: an item with a non-empty value and an empty response gets value copied
     * into response. Example: category "Food", title "Meal", one item "Qty" with value "2" gives
     * "Food - Meal\n\n- Qty:\n2\n\n".
     */
    private fun getRedemptionDescription(template: Template, templateItems: ArrayList<TemplateItem>): String {
        return "${template.category} - ${template.title}\n\n".plus(
            templateItems.joinToString(separator = "\n\n") { it ->
                if (it.value != "" && it.response == "") {
                    it.response = it.value
                }
                "- ${it.title}:\n${it.response}"
            }
                    + "\n\n"
        )
    }

    private fun getRedemptionSummary(template: Template, templateItems: ArrayList<TemplateItem>): RedemptionSummary {
        return RedemptionSummary(holder, redemptionAmount, getRedemptionDescription(template, templateItems),
                                 partnerPaymentType)
    }

    fun isTemplateListStep(): Boolean {
        // Step 0 counts as the list step only in list mode; in single mode, step 0 is the
        // selected-template step.
        return shouldLoadTemplateList() && currentStep.value == TEMPLATE_LIST_STEP
    }

    fun isSelectedTemplateStep(): Boolean {
        return if (shouldLoadTemplateList()) currentStep.value == TEMPLATE_LIST_SELECTED_TEMPLATE
        else currentStep.value!! == SELECTED_TEMPLATE
    }

    fun isConfirmationStep(): Boolean {
        return if (shouldLoadTemplateList()) currentStep.value == TEMPLATE_LIST_CONFIRMATION
        else currentStep.value!! == CONFIRMATION
    }

    /**
     * Leaving the selected step rebuilds redemptionSummary from the current items and amount, so
     * the confirmation step shows the latest input.
     */
    fun nextStep() {
        if (isSelectedTemplateStep()) {
            val template = selectedTemplate.value!!
            val templateItems = selectedTemplateItems.value!!
            redemptionSummary.value = getRedemptionSummary(template, templateItems)
        }
        val step = currentStep.value!! + 1

        // Caps at the last step. Example: in list mode at step 2, step becomes 3, which equals
        // TEMPLATE_LIST_CONFIRMATION + 1, so the step stays at 2.
        if (shouldLoadTemplateList()) {
            // there is one more step (templates list)
            currentStep.value = if (step != TEMPLATE_LIST_CONFIRMATION + 1) step else currentStep.value!!
        } else {
            currentStep.value = if (step != CONFIRMATION + 1) step else currentStep.value!!
        }
    }

    fun previousStep() {
        val step = currentStep.value!! - 1
        // Only -2 is refused, so going back from step 0 gives FINISH (-1), and further calls stay
        // at -1.
        currentStep.value = if (step != -2) step else currentStep.value!!

    }

    private fun getPartnerPaymentTypeDescription(partnerPaymentType: String): String {
        val description = when (partnerPaymentType) {
            REIMBURSE_US -> "Reimbursement"
            else -> "Fulfillment"
        }
        return "- Request Type:\n${description}\n\n"
    }

    /**
     * True if at least one template is not a single template. An empty list gives false. Requires
     * templates.value to be non-null.
     */
    fun shouldLoadTemplateList(): Boolean {

        return templates.value!!
            .map {
                !it.isSingleTemplate
            }
            .any { it }
    }

    fun validateTemplateItems(): Boolean {
        // A null items list is treated as a single passing item.
        val verifyResponse = selectedTemplateItems.value
            ?.map {
                Pair(
                    it.isValid,
                    if (it.isValid.not()) "${it.title} is a required field please fill in the blank" else ""
                )
            } ?: arrayListOf(Pair(true, ""))

        val minAmount = selectedTemplate.value?.minAmount ?: 1.0
        // A null minAmount defaults to 1.0. Example: an amount of 0.5 fails with "Minimum
        // redemption amount is 1.0".
        val invalidMinAmount = redemptionAmount == 0.0 || redemptionAmount < minAmount
        val userHasNotEnoughFunds = redemptionAmount > holder.balance
        // Takes the first failing item's message; if no item fails, the message is empty.
        var (isValid, message) = verifyResponse.firstOrNull { !it.first } ?: Pair(true, "")
        // Priority order: insufficient funds first, then minimum amount, then the item message.
        // Example: amount 50 with balance 40 reports funds even if items are invalid.
        message = when {
            userHasNotEnoughFunds -> "Can not proceed, there are not enough funds in your beacon balance"
            invalidMinAmount -> "Minimum redemption amount is ${minAmount}"
            else -> message
        }
        isValid = if (invalidMinAmount || userHasNotEnoughFunds) false else isValid

        if (!isValid) {
            // Publishes the failure through error, marked not to be reported.
            error.value = SamaritanErrorBuilder()
                .setMessage(message)
                .setDisplayMessage(message)
                .setShouldReport(false)
                .build()

        }


        return isValid
    }
}
