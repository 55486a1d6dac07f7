/*
 * Holds one page of a payment listing as Gson reads it: a success flag, the page number, donation
 * and redemption lists, and the overall total as raw text. The getters and setters pass each field
 * through unchanged. getRoundedTotal is the only method that reshapes a value.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentApiResponse {

    @SerializedName("total_donated")
    private String totalGiven;

    @SerializedName("page")
    @Expose
    private Integer page;

    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("donations")
    @Expose
    private List<Payment> donations = null;

    @SerializedName("redemptions")
    @Expose
    private List<Payment> redemptions = null;

    public Boolean getSuccess() {
        return success;
    }

    public Integer getPage() {
        return page;
    }

    public List<Payment> getDonations() {
        return donations;
    }

    public List<Payment> getRedemptions() {
        return redemptions;
    }

    /**
     * Keeps the text before the first period, then strips every character that is not a digit or
     * period. For example, "$1,234.56" becomes "1234", so the fraction is cut off, not rounded.
     * totalGiven must be non-null here.
     */
    public String getRoundedTotal() {
        return totalGiven.split("\\.")[0].replaceAll("[^\\d.]", "");
    }

    public String getUnroundedTotal() {
        return totalGiven;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setDonations(List<Payment> donations) {
        this.donations = donations;
    }

    public void setRedemptions(List<Payment> redemptions) {
        this.redemptions = redemptions;
    }
}
