/*
 * Shows a bottom-anchored options dialog for one payment method and hands the user's choice back
 * to the settings screen. "Set Default" and "Delete" dismiss the dialog and then call the matching
 * method on the listener with the same item, while "Cancel" only cancels. If the listener has no
 * context, no builder is made and every later step is skipped, so nothing is shown.
 */
package org.valvolor.app.Activities.SettingsView

import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import org.valvolor.app.Activities.CheckoutActivity.PaymentMethodItem
import org.valvolor.app.R

class PaymentMethodOptionsDialogue(val listener: SettingsActivity) {

    fun showDialogue(paymentMethodItem: PaymentMethodItem) {
        var builder: AlertDialog.Builder? = null
        if (listener.context != null) {
            builder = AlertDialog.Builder(listener.context!!)
        }
        if (builder != null) {
            builder.setCancelable(true)
            builder.setPositiveButton("Set Default", { dialog, id ->
                dialog.dismiss()
                listener.setDefaultPaymentMethod(paymentMethodItem)
            })
            builder.setNeutralButton("Cancel", { dialog, id ->
                dialog.cancel()
            })
            builder.setNegativeButton("Delete", { dialog, id ->
                dialog.dismiss()
                listener.deletePaymentMethod(paymentMethodItem)
            })
        }
        // The dialog is created first so its window can be moved to the bottom, with a 2% vertical
        // margin, before it is shown.
        val dialog = builder?.create()
        if (dialog != null) {
            dialog.window.attributes.gravity = Gravity.BOTTOM
            dialog.window.attributes.verticalMargin = 0.02f
        }
        if (dialog != null) {
            // The colours are set in the show listener because the dialog's buttons exist only
            // once it is being shown.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(listener.resources.getColor(R.color.optionsRed))
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(listener.resources.getColor(R.color.optionsBlue))
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(listener.resources.getColor(R.color.optionsBlue))
            }
        }
        dialog?.show()
        // This runs after show(), so the transparent background replaces the window background the
        // dialog gets when it is shown.
        dialog?.window?.setBackgroundDrawableResource(R.color.black_transparent)
    }

}
