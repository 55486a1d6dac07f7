/*
 * Unwraps the "pending_payment" JSON object into a PendingPayment. The getter and setter pass it
 * through unchanged.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Object used to wrap a pending payment item.
 */

public class PendingPaymentResponse {

    @SerializedName("pending_payment")
    private PendingPayment pendingPayment;

    public PendingPayment getPendingPayment() {
        return pendingPayment;
    }

    public void setPendingPayment(PendingPayment pendingPayment) {
        this.pendingPayment = pendingPayment;
    }

}
