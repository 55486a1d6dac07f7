/*
 * Builds a full-screen, cancelable receipt dialog for one payment. The Builder collects a payment,
 * a payment-type string and a beacon holder, and create() hands them to the private build
 * function. That function fills every view in one pass: it loads the holder photo with Glide,
 * formats the payment date, fills a RecyclerView with line items from ReceiptUtils and shows the
 * transaction id. The type "DONATION_PAYMENT" picks the donation breakdown, and any other string
 * picks the redemption breakdown.
 */
package org.valvolor.app.Activities.ReceiptActivity

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Payment
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItemAdapter
import org.valvolor.app.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object ReceiptPaymentDialog {

    private fun build(context: Context, payment: Payment, paymentType: String, holder: BeaconHolder): Dialog {

        val dialog = Dialog(context);
        // requestWindowFeature has to come before setContentView, and setContentView has to come
        // before every findViewById below so that the views exist.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setContentView(R.layout.fragment_receipt_payment)
        val window = dialog.window;
        // A transparent window background and a MATCH_PARENT size replace the default dialog
        // frame, so the layout's own drawing covers the screen.
        window!!.setBackgroundDrawableResource(android.R.color.transparent);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true)

        //close button
        dialog.findViewById<ImageView>(R.id.imageViewCloseDialog).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // hide() only makes the window invisible without dismissing it, so calling show()
                // again on the same instance brings it back.
                dialog.hide()
            }
        })

        //user info
        val profilePicture = dialog.findViewById<CircleImageView>(R.id.imageViewProfileImage)
        Glide.with(context)
            .load(holder.photo)
            .into(profilePicture)


        //receipt info

        //date
        val dateTimeFormat = DateTimeFormat.forPattern("MMMM dd, yyyy ")
        // Joda prints the full month name in the default locale, a two-digit day and a four-digit
        // year, and the trailing space in the pattern stays in the text.
        val dateTime = DateTime(payment.date)
        dialog.findViewById<TextView>(R.id.textViewDate).text = dateTimeFormat.print(dateTime)
        //sub header
        dialog.findViewById<TextView>(R.id.textViewUserName).text = holder.name


        // The match is exact and case-sensitive, so a misspelled type falls through to the
        // redemption breakdown.
        val chargeDetails = if(paymentType == "DONATION_PAYMENT") {
            ReceiptUtils.getDonationChargeDetails(payment, holder);
        }else{
            ReceiptUtils.getRedemptionChargeDetails(payment, holder);
        }

        //recyclerview
        val chargeDetailsRecyclerView = dialog.findViewById<RecyclerView>(R.id.recyclerViewPaymentItems);
        chargeDetailsRecyclerView.adapter = LineItemAdapter(chargeDetails, false);
        chargeDetailsRecyclerView.layoutManager = LinearLayoutManager(context);

        //footer
        dialog.findViewById<TextView>(R.id.textViewTransactionId).text = context.getString(R.string.receipt_transaction_id, payment.transactionId)

        return dialog;
    }



    /**
     * With no setters called, create() uses an empty Payment, an empty BeaconHolder and the
     * donation type.
     */
    class Builder(private val context:Context){

        private var mPayment: Payment;
        private var mPaymentType = "DONATION_PAYMENT";
        private var mHolder:BeaconHolder;
        private var onHelpActionClicked:(() -> Unit)? = null;

        init{
            this.mPayment = Payment();
            this.mHolder = BeaconHolder();
        }


        fun setPayment(payment: Payment): Builder {
            this.mPayment = payment;
            return this;
        }

        fun setPaymentType(paymentType: String): Builder {
            this.mPaymentType = paymentType;
            return this;
        }

        fun setBeaconHolder(holder: BeaconHolder): Builder {
            this.mHolder = holder;
            return this;
        }

        fun setHelpAction(action: () -> Unit) : Builder {
            this.onHelpActionClicked = action;
            return this;
        }
        /**
         * Each call builds a new Dialog and does not show it, so the caller must call show()
         * itself.
         */
        fun create(): Dialog {
            return build(context, mPayment, mPaymentType, mHolder);
        }
    }




}
