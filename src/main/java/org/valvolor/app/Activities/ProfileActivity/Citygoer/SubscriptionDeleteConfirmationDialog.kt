/*
 * Shows a full-screen dialog that asks the user to confirm cancelling a payment subscription with
 * a named beacon holder. newInstance stores the name and subscription in the fragment arguments,
 * and onCreate reads them back. onCreateView puts the name into the title and subtitle and sends
 * taps on the close icon and the cancel button to the listener given through setListener. Until
 * setListener is called, both taps do nothing. setupFont uses the inflated view, so it works only
 * after onCreateView has run.
 */
package org.valvolor.app.Activities.ProfileActivity.Citygoer

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.valvolor.api.Models.PaymentSubscription
import org.valvolor.app.R
import org.valvolor.utils.Fonts

class SubscriptionDeleteConfirmationDialog: DialogFragment() {
    private var dialogView: View? = null
    private var listener: OnCancelButtonClicked? = null
    /**
     * This default is kept only when the fragment has no arguments bundle at all.
     */
    private var beaconHolderName: String = "This Beacon Holder"
    private var subscription: PaymentSubscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate because DialogFragment applies it when it builds the
        // dialog, which happens after onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        arguments?.let {
            beaconHolderName = it.getString(BEACON_HOLDER_NAME_PARAM)
            subscription = it.getParcelable(SUBSCRIPTION_TO_CANCEL_PARAM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with no parent, so it gets no layout params from a container.
        dialogView = inflater.inflate(R.layout.subscription_delete_confirmation_dialog_layout, null)

        var viewHeaderTitle = dialogView!!.findViewById<TextView>(R.id.partWaysTitle)
        // context!! throws if the fragment is not attached; the name fills the placeholder in the
        // string resource.
        viewHeaderTitle.text = context!!.resources.getString(R.string.part_ways_with_title, beaconHolderName)

        var viewSubtitle = dialogView!!.findViewById<TextView>(R.id.partWaysSubtitle)
        viewSubtitle.text = context!!.resources.getString(R.string.part_ways_with_subtitle, beaconHolderName)

        val dismissBtn = dialogView!!.findViewById<ImageView>(R.id.cancelSubscriptionCloseBtn)
        dismissBtn.setOnClickListener {
            listener?.dismissCancelSubscriptionDialog()
        }

        val cancelBtn = dialogView!!.findViewById<Button>(R.id.cancelButton)
        cancelBtn.setOnClickListener {
            // subscription!! throws if the dialog was built without newInstance, since then no
            // subscription argument exists.
            listener?.cancelButtonClicked(subscription!!)
        }

        // The window gets a transparent background, no title and full width and height, so only
        // the layout's own background shows.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        return dialogView
    }

    companion object {
        @JvmStatic
        fun newInstance(beaconHolderName: String, subscription: PaymentSubscription) =
            SubscriptionDeleteConfirmationDialog().apply {
                arguments = Bundle().apply {
                    putString(BEACON_HOLDER_NAME_PARAM, beaconHolderName)
                    putParcelable(SUBSCRIPTION_TO_CANCEL_PARAM, subscription)
                }
            }
    }

    /**
     * The host implements this interface to close the dialog or to act on the chosen subscription.
     */
    interface OnCancelButtonClicked {
        fun dismissCancelSubscriptionDialog()
        fun cancelButtonClicked(subscription: PaymentSubscription)
    }

    fun setListener(listener: OnCancelButtonClicked) {
        this.listener = listener
    }

    fun setupFont() {
        // dialogView!! throws if this runs before onCreateView.
        val fontItems: Array<View?> = arrayOf(
            dialogView!!.findViewById(R.id.partWaysTitle),
            dialogView!!.findViewById(R.id.partWaysSubtitle),
            dialogView!!.findViewById(R.id.cancelSubscriptionCloseBtn))
        Fonts.apply(activity, fontItems, "manrope-regular.otf")
    }
}
