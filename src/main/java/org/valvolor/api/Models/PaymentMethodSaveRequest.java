/*
 * Request body for saving a payment method. All four values are fixed in the constructor and are
 * only serialized under their JSON keys.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model object used to store value for saving or updating payment method.
 */

public class PaymentMethodSaveRequest implements Serializable{

    /**
     * Serialized under "default", which is a Java keyword, so the field needs a different Java
     * name.
     */
    @SerializedName("default")
    private boolean isDefault;
    @SerializedName("payment_nonce")
    private String paymentNonce;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;


    public PaymentMethodSaveRequest(boolean isDefault, String paymentNonce, String title, String description) {
        this.isDefault = isDefault;
        this.paymentNonce = paymentNonce;
        this.title = title;
        this.description = description;
    }
}
