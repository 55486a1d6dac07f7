/*
 * Models one row of the checkout bill and assembles rows into a display-ordered list. Each
 * companion factory fixes the flags and itemType for one kind of row, CheckoutBillBuilder appends
 * rows through those factories, and buildCheckoutBill sorts them by itemType, so the order on
 * screen comes from the type constants and not from the order of add calls. LineItemViewHolder
 * later reads the flags to choose colors, fonts and whether the info button shows.
 */
package org.valvolor.app.Activities.CheckoutActivity.LineItems

import java.math.BigDecimal

/**
 * The constructor is private, so rows are made only through the companion factories, which keep
 * the flags consistent with itemType. Of all the fields, only action can be reassigned after
 * creation.
 */
class LineItem private constructor(val text: String, val amount: BigDecimal, val isHilightLineItem: Boolean = false,
                                   val isHighlightAmount: Boolean = false, var action: LineItemViewHolder.LinetItemActionListener? = null, val
                                   isLineDivider: Boolean = false, val itemType: Int = 0, val forceRoundingValue: Boolean = false,
                                   val useFTUXPromoCode: Boolean = false) : Comparable<LineItem> {

    /**
     * These itemType values also act as sort keys: lower values come first in the built bill, so
     * DONATION_ITEM rows lead and TOTAL_IMPACT rows end it.
     */
    companion object {
        val DONATION_ITEM = 0
        val STIPEND_ITEM = 1
        val MATCHER_ITEM = 2
        val PROMO_CODE_ITEM = 3
        val LINE_DIVIDER_ITEM = 4
        val CHARGE_ITEM = 5
        val TOTAL_IMPACT = 6

        fun createDonationLineItem(text: String, amount: BigDecimal): LineItem {
            return LineItem(text, amount, isHilightLineItem = false, isHighlightAmount = true, itemType =
                    DONATION_ITEM)
        }

        /**
         * Takes amount before text, unlike the other factories. For this type the view holder adds
         * a leading minus sign without changing the stored amount.
         */
        fun createPromoCodeItem(amount: BigDecimal, text : String): LineItem {
            return LineItem(text, amount, isHilightLineItem = true, isHighlightAmount = true, itemType =
                    PROMO_CODE_ITEM)
        }

        fun createMatcherItem(text: String, amount: BigDecimal): LineItem {
            return LineItem(text, amount, isHilightLineItem = true, isHighlightAmount = true, itemType =
                    MATCHER_ITEM)
        }

        fun createStipendLineItem(text: String, amount: BigDecimal, listener: LineItemViewHolder.LinetItemActionListener? = null,
                                  forceRoundingValue : Boolean, useFTUXPromoCode: Boolean): LineItem {
            return LineItem(text, amount, isHilightLineItem = false, isHighlightAmount = false, action =
                    listener, itemType = STIPEND_ITEM, forceRoundingValue = forceRoundingValue, useFTUXPromoCode = useFTUXPromoCode)
        }

        /**
         * A divider has empty text and a zero amount. When isLineDivider is set, the view holder
         * hides both and shows only the divider line.
         */
        fun createLineDivider(): LineItem {
            return LineItem("", BigDecimal(0.0), isHilightLineItem = false,
                    isHighlightAmount = false, isLineDivider = true, itemType = LINE_DIVIDER_ITEM)
        }

        fun createChargeLineItem(amount: BigDecimal, forceRoundingValue: Boolean): LineItem {
            return LineItem("Your Charge", amount, isHilightLineItem = false,
                    isHighlightAmount = true, itemType = CHARGE_ITEM, forceRoundingValue = forceRoundingValue)
        }

        fun createTotalImpactItem(amount: BigDecimal): LineItem{
            return LineItem("Total Impact", amount, isHilightLineItem = true,
                    isHighlightAmount = true, itemType = TOTAL_IMPACT, forceRoundingValue = false)
        }
    }

    /**
     * The view holder shows the info button and wires its click only when this returns true.
     */
    fun hasActionAssociated(): Boolean {
        return this.action != null
    }

    /**
     * Each add call appends one row to a single list kept across all calls and returns the same
     * builder, so calls can be chained.
     */
    class CheckoutBillBuilder {
        private val checkoutBill = ArrayList<LineItem>()

        fun addDonationItem(text: String, amount: BigDecimal): CheckoutBillBuilder {
            checkoutBill.add(createDonationLineItem(text, amount))
            return this
        }

        fun addPromoCodeItem(amount: BigDecimal, text: String = "Promo Code"): CheckoutBillBuilder {
            checkoutBill.add(createPromoCodeItem(amount, text))
            return this
        }

        fun addMatcherItem(text: String, amount: BigDecimal): CheckoutBillBuilder {
            // Prefixes the label, so passing X shows the row as "Matched by X".
            checkoutBill.add(createMatcherItem("Matched by ${text}", amount))
            return this
        }

        fun addStippendItem(amount: BigDecimal, listener: LineItemViewHolder.LinetItemActionListener? = null, forceRoundingValue: Boolean =
                false, useFTUXPromoCode: Boolean = false): CheckoutBillBuilder {
            // The label is fixed here; the caller supplies only the amount, the listener and the
            // flags.
            checkoutBill.add(createStipendLineItem("Processing fee", amount, listener, forceRoundingValue, useFTUXPromoCode))
            return this
        }

        fun addDividerItem(): CheckoutBillBuilder {
            checkoutBill.add(createLineDivider())
            return this
        }

        fun addChargeLineItem(amount: BigDecimal, forceRoundingValue: Boolean = false): CheckoutBillBuilder {
            checkoutBill.add(createChargeLineItem(amount, forceRoundingValue))
            return this
        }

        fun addTotalImpactItem(amount: BigDecimal): CheckoutBillBuilder {
            checkoutBill.add(createTotalImpactItem(amount))
            return this
        }

        /**
         * ArrayList.sort is stable, so rows of the same type keep their add order. For example,
         * adding a charge, then a divider, then a donation yields donation (0), divider (4),
         * charge (5). The returned list is the builder's own list, so later add calls would change
         * it.
         */
        fun buildCheckoutBill(): ArrayList<LineItem> {
            checkoutBill.sort()
            return checkoutBill
        }


    }

    /**
     * Orders rows by the difference of their itemType values. Equal types compare as 0, so under
     * the stable sort they keep their relative order.
     */
    override fun compareTo(other: LineItem): Int {
        return itemType - other.itemType
    }
}
