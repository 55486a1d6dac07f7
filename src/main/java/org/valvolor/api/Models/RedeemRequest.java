/*
 * Request body for a redemption. The merchant id, amount and description are set through setters
 * and serialized under their JSON keys.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class RedeemRequest {

    /**
     * Package-private, not private; Gson still reads and writes it.
     */
    @SerializedName("merchant_id")
    int merchantID;

    @SerializedName("amount")
    private double amount;

    @SerializedName("description")
    private String description;

    public int getMerchantID() {
        return merchantID;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public void setMerchantID(int merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
