/*
 * Shows the redemption receipt screen by inflating its layout in onCreate, without reading extras
 * or wiring any views.
 */
package org.valvolor.app.Activities.ReceiptActivity.RedemptionReceipt

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.valvolor.app.R

class RedemptionReceiptActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redemption_receipt)
    }
}
