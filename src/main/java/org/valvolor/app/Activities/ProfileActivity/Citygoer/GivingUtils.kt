/*
 * Builds the text shown for donation amounts. getAnimationSpannable formats an amount as currency
 * through Payment and adds a per-month suffix for recurring gifts. It then styles the whole string
 * bold, 1.3 times larger, in the given color and in a typeface loaded from manrope-bold.otf.
 * displayAmount returns the plain formatted string. The object also holds impact sentences keyed
 * by amount and a fixed array of amounts.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.utils.Fonts

object GivingUtils {
    /**
     * Keys are amounts as Float. Each sentence starts with a space so it can follow the formatted
     * amount. <BEACON_HOLDER_NAME> is not replaced anywhere in this object. Both the map and the
     * reference to it can be changed at runtime.
     */
    var valuesLabels: MutableMap<Float, String> = mutableMapOf(1f to " can help remind a person that someone cares",
                                                                       3f to " can help <BEACON_HOLDER_NAME> enjoy a cup of coffee",
                                                                       5f to " can help <BEACON_HOLDER_NAME> make a round-trip on the bus or train",
                                                                       10f to " can help <BEACON_HOLDER_NAME> keep warm with a hat and gloves",
                                                                       20f to " can help <BEACON_HOLDER_NAME> pay for a needed haircut or medication",
                                                                       25f to " can help <BEACON_HOLDER_NAME> purchase a week's worth of groceries",
                                                                       50f to " can help <BEACON_HOLDER_NAME> attain clothes needed for an interview",
                                                                       75f to " can help <BEACON_HOLDER_NAME> spend one night in a hotel bed",
                                                                       100f to " can help <BEACON_HOLDER_NAME> keep their cellphone on for two months",
                                                                       200f to " can help <BEACON_HOLDER_NAME> store their belongings for 3-4 months",
                                                                       250f to " can help <BEACON_HOLDER_NAME> put a deposit down on an apartment")

    /**
     * 40f has no key in valuesLabels, so looking it up there gives null.
     */
    val amountsToDisplay = arrayOf(5f, 10f, 40f, 100f)

    fun getAnimationSpannable(context: Context, amount: Float, impactAmountColor: Int, isOneTimeDonation: Boolean = true): SpannableString {
        val usDollarFormatted = Payment.getDisplayCurrency(amount)
        val amountToDisplayLabel = getAmountToDisplayLabel(usDollarFormatted, isOneTimeDonation)
        val spannableString = SpannableString(amountToDisplayLabel)
        // Every span below covers the whole label, from 0 to its length, so a " / month" suffix is
        // styled the same as the amount.
        val spannableStringLength = amountToDisplayLabel.length
        val tf = Fonts.createTypeFace(context, "manrope-bold.otf")

        val bss = StyleSpan(Typeface.BOLD)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps each span from spreading onto text inserted at either
        // end.
        spannableString.setSpan(bss, 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val fsp = RelativeSizeSpan(1.3f)
        spannableString.setSpan(fsp, 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The custom typeface is layered over the bold StyleSpan set above.
        val typefaceSpan = CustomTypefaceSpan(tf)
        spannableString.setSpan(typefaceSpan, 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val fcs = ForegroundColorSpan(impactAmountColor)
        spannableString.setSpan(fcs, 0, spannableStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * If formattedAmount is "$10", a recurring gift gives "$10 / month" and a one-time gift gives
     * "$10" unchanged.
     */
    private fun getAmountToDisplayLabel(formattedAmount: String, isOneTimeDonation: Boolean): String{
        // recurring donations are labelled per month
        return if (isOneTimeDonation) {
            formattedAmount
        } else {
            "$formattedAmount / month"
        }
    }
    /**
     * This converts to Double before formatting, while getAnimationSpannable passes the Float
     * directly to the same Payment.getDisplayCurrency.
     */
    fun displayAmount(amount: Float): String{
        return Payment.getDisplayCurrency(amount.toDouble()) }
}
