/*
 * Draws one checkout bill row from a LineItem. bindLineItem applies the base font and picks a text
 * color, then either shows only the divider or fills in the label, the formatted amount and the
 * info button. getFormattedAmount adds a minus sign for promo codes and bold 16dp spans for
 * highlighted amounts. Because holders are recycled, every bind sets visibility and color on each
 * view again rather than relying on earlier state.
 */
package org.valvolor.app.Activities.CheckoutActivity.LineItems

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.view_holder_checkout_line_item.view.*

import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan
import org.valvolor.app.R
import org.valvolor.app.Utils.FormatUtils
import org.valvolor.utils.Fonts

class LineItemViewHolder(itemView: View, override val containerView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    private var lineItem: LineItem? = null

    interface LinetItemActionListener {
        fun onHelpActionClicked()
    }

    fun getItemView(): View {
        return itemView
    }

    fun bindLineItem(lineItem: LineItem, lightOrDark: Boolean) {
        this.lineItem = lineItem
        setupFont()
        // Color precedence: useFTUXPromoCode wins over the lightOrDark theme. For non-divider
        // rows, the highlight check further down can still override both with purple0.
        when {
            lineItem.useFTUXPromoCode -> {
                containerView.linetItemText.setTextColor(ContextCompat.getColor(containerView.context, R.color.light_purple0))
                containerView.linetItemAmountText.setTextColor(ContextCompat.getColor(containerView.context, R.color.light_purple0))
            }
            lightOrDark -> {
                containerView.linetItemText.setTextColor(ContextCompat.getColor(containerView.context, R.color.dark_blue))
                containerView.linetItemAmountText.setTextColor(ContextCompat.getColor(containerView.context, R.color.dark_blue))
            }
            else -> {
                containerView.linetItemText.setTextColor(ContextCompat.getColor(containerView.context, R.color.white))
                containerView.linetItemAmountText.setTextColor(ContextCompat.getColor(containerView.context, R.color.white))
            }
        }

        // Visibility is set in both branches on every bind, because a recycled holder may last
        // have shown a different kind of row.
        if (lineItem.isLineDivider) {
            containerView.divider.visibility = View.VISIBLE
            containerView.linetItemText.visibility = View.GONE
            containerView.linetItemAmountText.visibility = View.GONE
            containerView.infoBtn.visibility = View.GONE
        } else {
            containerView.divider.visibility = View.GONE
            containerView.linetItemText.visibility = View.VISIBLE
            containerView.linetItemAmountText.visibility = View.VISIBLE
            // Set visible here; the action check below then decides whether it stays visible.
            containerView.infoBtn.visibility = View.VISIBLE


            containerView.linetItemText.text = lineItem.text
            containerView.linetItemAmountText.text = getFormattedAmount(lineItem)

            if (lineItem.hasActionAssociated()) {
                containerView.infoBtn.visibility = View.VISIBLE
                // The click calls the listener stored on the item, such as the one the
                // processing-fee row receives from addStippendItem.
                containerView.infoBtn.setOnClickListener { lineItem.action?.onHelpActionClicked() }
            } else {
                containerView.infoBtn.visibility = View.GONE
            }

            // Runs after the theme color, so highlighted rows (promo code, matcher and total
            // impact) show purple0 whichever theme or promo flag applied above.
            if (lineItem.isHilightLineItem) {
                containerView.linetItemText.setTextColor(ContextCompat.getColor(containerView.context, R.color.purple0))
                containerView.linetItemAmountText.setTextColor(ContextCompat.getColor(containerView.context, R.color.purple0))
            }
        }
    }

    /**
     * Resets both text views to the medium face; on highlighted amounts, the bold span from
     * getFormattedAmount then overrides it.
     */
    fun setupFont() {
        val views = arrayOf(containerView.linetItemText, containerView.linetItemAmountText)
        Fonts.apply(containerView.context, views as Array<View>, "manrope-medium.otf")
    }

    private fun getFormattedAmount(lineItem: LineItem): SpannableString {
        var amount: String = FormatUtils().formatNumberToCurrency(lineItem.amount)
        // The minus sign is added only to the displayed text; for promo rows the stored amount
        // stays as the caller gave it.
        if (lineItem.itemType == LineItem.PROMO_CODE_ITEM) {
            amount = "-$amount"
        }
        var spannableStringDollars = SpannableString(amount)
        // Both spans cover the whole string, from 0 to amount.length, and AbsoluteSizeSpan with
        // dip set to true sizes the text at 16dp. Donation, promo, matcher, charge and total
        // impact rows take this path; stipend and divider rows do not.
        if (lineItem.isHighlightAmount) {
            var manropeBold = Fonts.createTypeFace(containerView.context, "manrope-bold.otf")
            spannableStringDollars.setSpan(CustomTypefaceSpan(manropeBold), 0, amount.length, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringDollars.setSpan(AbsoluteSizeSpan(16, true), 0, amount.length, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringDollars
    }
}
