/*
 * Holds a list of subscriptions under one JSON key and a single subscription under another. When
 * the single subscription is set through its setter, its payment method token is filled in.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentSubscriptionsWrapper {

    @SerializedName("payment_subscriptions")
    private List<PaymentSubscription> paymentSubscriptions = new ArrayList<>();

    @SerializedName("payment_subscription")
    private PaymentSubscription paymentSubscription;

    public List<PaymentSubscription> getPaymentSubscriptions() {
        // Returns a fresh empty list when the field is null; anything added to that list is not
        // stored.
        return paymentSubscriptions == null ? new ArrayList<PaymentSubscription>() : paymentSubscriptions;
    }

    public void setPaymentSubscriptions(List<PaymentSubscription> paymentSubscriptions) {
        this.paymentSubscriptions = paymentSubscriptions;
    }

    public PaymentSubscription getPaymentSubscription() {
        return paymentSubscription;
    }

    /**
     * Copies the payment method's token onto the subscription; both the subscription and its
     * payment method must be non-null. Gson sets fields directly, so this copy runs only when code
     * calls the setter.
     */
    public void setPaymentSubscription(PaymentSubscription paymentSubscription) {
        this.paymentSubscription = paymentSubscription;
        paymentSubscription.setPaymentMethodToken(paymentSubscription.getPaymentMethod().getBraintreeToken());
    }
}
