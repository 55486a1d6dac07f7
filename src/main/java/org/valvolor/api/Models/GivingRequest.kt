/*
 * Models one giving request: a gift amount, an optional promo code, an optional add-on nonprofit
 * donation and a stipend picked from stipend rules. It turns these into charge totals and JSON
 * request parameters. When shouldCalculate is true, totals and the stipend are recomputed from
 * those inputs through calculateBaseAmount and calculateStipend; when it is false, the stored
 * stipendAmount and whatever was set into totalToCharge are returned as given. setPromo,
 * removePromo and isReadyToSubmit call calculateTotals to refresh stipendAmount, which
 * toJsonParams then sends.
 */
package org.valvolor.api.Models

import java.math.BigDecimal
import java.math.RoundingMode
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

class GivingRequest(
    var userId: Int = 0,
    var promoCode: String = "",
    giveAmount: Float = 0.0f,
    var stipendAmount: Float = 0.0f,
    var transactionToken: String = "",
    var transactionNonce: String = "",
    var deviceData: String = "",
    var isRecurringGiving: Boolean = false,
    var nonprofitDonation: NonprofitDonation? = null,
    var shouldCalculate: Boolean = true
) {

    private var hasPromo = false
    var promoCodeValue = 0.0f
    var matches = arrayListOf<MatchedBy>()
    var stipendRules = arrayListOf<StipendRule>()

    private var _totalToCharge = 0.0f
    /**
     * While shouldCalculate is true the getter ignores the stored value, but the setter still
     * records it.
     */
    var totalToCharge: Float
        get() = if (shouldCalculate) totalToChargeBig.toFloat() else _totalToCharge
        set(value) {
            _totalToCharge = value
        }
    var giveAmount = giveAmount

    constructor(userId: Int) : this() {
        this.userId = userId
        stipendAmount = 0.0f
        hasPromo = false
        promoCodeValue = 0.0f
    }

    /**
     * This is also true when both values are zero, as with the default constructor values.
     */
    val isFullPromo get() = giveAmount <= promoCodeValue


    val paymentData get() = transactionToken

    fun isReadyToSubmit(): Boolean {
        calculateTotals()
        // calculateTotals runs first, so checking readiness also refreshes stipendAmount.
        return (transactionToken.isNotBlank() || transactionNonce.isNotBlank()) && giveAmount > 0
    }

    val tippingBig get() = parseNumberToBigDecimal(nonprofitDonation?.amount ?: 0f)
    val promoCodeValueBig get() = parseNumberToBigDecimal(promoCodeValue)
    val giveAmountBig get() = parseNumberToBigDecimal(giveAmount)

    val stipendAmountBig get() = if (shouldCalculate) calculateStipend(calculateBaseAmount()) else parseNumberToBigDecimal(stipendAmount)

    /**
     * Outside full promo this is base plus stipend; for example, gift 20, tip 5 and promo 3 on a
     * one-time gift give base 22.00 plus stipend. In both full-promo branches calculateBaseAmount
     * returns zero, so the result is 0.00.
     */
    val totalToChargeBig: BigDecimal get() = if (!shouldCalculate) parseNumberToBigDecimal(totalToCharge) else if (!isFullPromo) {
        calculateBaseAmount().add(stipendAmountBig)
    } else if (isRecurringGiving) {
        getTotalRecurringChargeBig()
    } else {
        parseNumberToBigDecimal()
    }
    val monthlyRecurringChargeBig: BigDecimal get() {
        // Excludes the add-on donation; for recurring gifts the promo is not subtracted, so gift
        // 10 with promo 3 gives base 10.00 plus stipend.
        val baseAmount = calculateBaseAmount(false)
        val stipendAmount = calculateStipend(baseAmount)
        return if (isRecurringGiving) {
            baseAmount.add(stipendAmount)
        } else {
            parseNumberToBigDecimal()
        }
    }
    fun getTotalRecurringChargeBig() = calculateBaseAmount().add(calculateStipend(calculateBaseAmount()))
    val totalImpactBig: BigDecimal get() {
        val giveAmount = parseNumberToBigDecimal(this.giveAmount)
        // Each match counts one more copy of the gift: gift 10, two matches and tip 2 give 10 + 20
        // + 2 = 32.00.
        val matchAmount = parseNumberToBigDecimal(this.giveAmount * matches.size)
        val tipAmount = parseNumberToBigDecimal(nonprofitDonation?.amount ?: 0f)
        return giveAmount.add(matchAmount).add(tipAmount)
    }

    fun getTotalRecurringCharge() = getTotalRecurringChargeBig().toFloat()
    fun getTotalImpact() = this.giveAmount + this.matches.size * this.giveAmount + (nonprofitDonation?.amount ?: 0f)

    fun toFullPromo() = GivingRequestFullPromo(
        userId, giveAmount, promoCode
    )

    fun setPromo(promoCode: String, promoCodeAmount: Float) {
        hasPromo = true
        this.promoCode = promoCode
        this.promoCodeValue = promoCodeAmount
        // The add-on donation is dropped only when the promo strictly exceeds the gift; an equal
        // promo keeps it.
        if (promoCodeAmount > giveAmount) {
            nonprofitDonation = null
        }
        calculateTotals()
    }

    fun removePromo() {
        hasPromo = false
        promoCode = ""
        promoCodeValue = 0.0f
        calculateTotals()
    }

    fun setPaymentData(isSaved: Boolean, key: String) {
        // Exactly one of token or nonce is kept, and the other is cleared.
        if (isSaved) {
            transactionToken = key
            transactionNonce = ""
        } else {
            transactionNonce = key
            transactionToken = ""
        }
    }

    fun removePaymentData() {
        transactionToken = ""
        transactionNonce = ""
    }

    /**
     * The float is widened to its exact binary value before rounding, so 0.1f becomes
     * 0.1000000014… and then rounds half-even to 0.10.
     */
    fun parseNumberToBigDecimal(n: Float = 0.0f, precision: Int = 2) = BigDecimal(n * 1.0).setScale(precision, RoundingMode.HALF_EVEN)

    /* Business rules */

    fun calculateBaseAmount(addTipping: Boolean = true): BigDecimal {
        return if (isFullPromo) {
            parseNumberToBigDecimal()
        } else {
            val tipping = if (addTipping) tippingBig else parseNumberToBigDecimal()
            // The promo reduces only one-time gifts.
            giveAmountBig.add(tipping).subtract(if (!isRecurringGiving) promoCodeValueBig else parseNumberToBigDecimal())
        }
    }

    private fun recalculateStipend() {
        if (shouldCalculate) {
            stipendAmount = calculateStipend(calculateBaseAmount()).toFloat()
        }
    }

    private fun calculateStipend(baseAmount: BigDecimal): BigDecimal {
        // A zero base always gives a zero stipend, whatever the rules say.
        if (baseAmount.toFloat() == 0f) {
            return BigDecimal(0.0)
        }

        if (stipendRules.isNotEmpty()) {
            // Picks the first rule that either has no bounds or has both bounds with lower < base
            // <= upper; a rule with only one bound never matches.
            val stipend = stipendRules.firstOrNull { it.lowerBound == null && it.upperBound == null || (
                    (it.lowerBound != null && baseAmount > parseNumberToBigDecimal(it.lowerBound ?: 0f, 2)) && (it.upperBound != null && baseAmount <= parseNumberToBigDecimal(
                        it.upperBound ?: 0f, 2
                    ))
                    ) }

            return if (stipend != null) {
                val coefficient = parseNumberToBigDecimal(stipend.coefficient, 3)
                // Cents become dollars, and the stipend is base × coefficient + constant rounded
                // half-up: base 20.00, coefficient 0.03 and 30 cents give 0.600 + 0.300 = 0.90.
                val constant = parseNumberToBigDecimal((stipend.constantCents / 100f).toFloat(), 3)
                val result = baseAmount.multiply(coefficient).add(constant)
                result.setScale(2, RoundingMode.HALF_UP)
            } else {
                parseNumberToBigDecimal()
            }
        }
        return parseNumberToBigDecimal()
    }

    fun formattedRecurringGiving(): String {
        val dateTimeFormat = DateTimeFormat.forPattern("MMMM dd, yyyy")
        // Formats today's date; no field of the request is used.
        return dateTimeFormat.print(DateTime.now())
    }

    fun hasPromo() = hasPromo

    fun hasTipping(): Boolean {
        nonprofitDonation?.also {
            // With no donation the result is false.
            return it.hasAmount()
        }
        return false
    }

    fun toJsonParamsWithNeedId(needId: Int): JSONObject {
        val json = toJsonParams()
        json.put("need_id", needId)
        return json
    }

    fun toJsonParams(): JSONObject {
        val json = JSONObject()
        json.put("citygoer_id", userId)
        // amount is the gift minus the promo value, without the add-on donation; dynamic_stipend
        // is the stored value, current only after calculateTotals.
        json.put("amount", giveAmount - promoCodeValue)
        json.put("donation", giveAmount)
        json.put("dynamic_stipend", stipendAmount)
        json.put("device_data", deviceData)
        json.put("make_monthly_payment", isRecurringGiving.toString())

        nonprofitDonation?.run {
            val donationJson = JSONObject()
            donationJson.put("amount", amount)
            donationJson.put("organization_id", organizationId)
            json.put("nonprofit_donation", donationJson)
        }

        if (promoCode.isNotBlank()) {
            json.put("promo_code", promoCode)
        }

        if (transactionToken.isNotBlank()) {
            json.put("transaction_token", transactionToken)
        }

        if (transactionNonce.isNotBlank()) {
            json.put("payment_method_nonce", transactionNonce)
        }
        return json
    }

    fun calculateTotals() {
        recalculateStipend()
    }

    private val roundedStipend: Float
        get() {
            // Truncates toward zero rather than rounding: 1.239 becomes 123, then 1.23.
            val temp = (100 * this.stipendAmount).toInt()

            return temp / 100f
        }

    companion object {
        private const val TAG = "GivingRequest"

        const val FULL_PROMO_TIPPING_EXCEPTION_MSG =
            "Whoops! An add-on donation to nonprofits can’t be made when your promo code covers the entire donation value."
    }
}
