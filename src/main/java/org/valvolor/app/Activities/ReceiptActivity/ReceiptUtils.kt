/*
 * Turns a payment into the ordered list of line items the receipt RecyclerView displays. Donations
 * are broken down from the payment's giving request. Redemptions are broken down from the redeem
 * amount and the holder's balance. Both paths add items to a CheckoutBillBuilder in display order
 * and return buildCheckoutBill's list.
 */
package org.valvolor.app.Activities.ReceiptActivity

import java.math.BigDecimal
import java.math.RoundingMode

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItem
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItemViewHolder

object ReceiptUtils {

    /**
     * The optional callback is wired to the stipend item's help action, and when it is null a
     * click on that action does nothing.
     */
    fun getDonationChargeDetails(payment: Payment, holder:BeaconHolder, onHelpActionClicked:(() -> Unit)? = null): ArrayList<LineItem> {

        val request = payment.toGivingRequest();
        val builder = LineItem.CheckoutBillBuilder()
            .addDonationItem("Your Giving", request.giveAmountBig)

        // Check if tipping was added and include it
        if (request.hasTipping()) {
            // When tipping is present, holder.organization must be non-null, because the !! throws
            // otherwise. A hidden organization gets a generic label instead of its name.
            val tippingLabel = if(holder.organization!!.isHidden ) "Donation to their life care provider" else "Donation to ${holder.organization!!.name}"
            builder.addDonationItem(tippingLabel, request.tippingBig);
        }

        // The charged line adds the tip on top of the total to charge, so 20.00 plus a 2.00 tip
        // shows 22.00.
        val chargedAmount = request.totalToChargeBig.add(request.tippingBig)
        builder.addStippendItem(
                request.stipendAmountBig,
                object: LineItemViewHolder.LinetItemActionListener{
                    override fun onHelpActionClicked() {
                        onHelpActionClicked?.invoke();
                    }
                },
                false
        )
                .addDividerItem()
                .addChargeLineItem(
                        chargedAmount,
                        false
                )
                .addTotalImpactItem(request.totalImpactBig)

        // Check if a promo code was applied and include it
        if (request.hasPromo()) {
            builder.addPromoCodeItem(request.promoCodeValueBig, "Promo Code")
        }
        // Include an item for each matcher
        if (request.matches.isNotEmpty()) {
            // Each matcher gets its own line carrying the full give amount, so two matchers on a
            // 10.00 gift add two 10.00 lines.
            for( match in request.matches){
                builder.addMatcherItem(match.userName, request.giveAmountBig);
            }
        }

        return builder.buildCheckoutBill()

    }

    fun getRedemptionChargeDetails(payment: Payment, holder:BeaconHolder): ArrayList<LineItem> {

        val builder = LineItem.CheckoutBillBuilder();

        // The amount goes through a double and is rounded half-up to two places, so 7.125 shows as
        // 7.13.
        val chargedAmount = BigDecimal(payment.redeemAmount.toDouble()).setScale(2, RoundingMode.HALF_UP)
        // The subtraction happens before rounding and is not clamped: a balance of 50 minus 7.125
        // gives 42.88, and a redeem larger than the balance gives a negative line.
        val remaingBalance = BigDecimal(holder.balance-payment.redeemAmount).setScale(2, RoundingMode.HALF_UP)
        builder.addDonationItem("Amount Charged", chargedAmount)
        builder.addDonationItem("Remaining Balance", remaingBalance)


        return builder.buildCheckoutBill()

    }
}
