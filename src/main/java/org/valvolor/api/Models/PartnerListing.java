/*
 * Gson target for lists of partner nonprofit and merchant names, with helpers that join each list
 * into one string.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartnerListing {

    @SerializedName("nonprofits")
    private List<String> nonprofits = null;
    @SerializedName("merchants")
    private List<String> merchants = null;

    public List<String> getNonprofits() {
        return nonprofits;
    }

    public void setNonprofits(List<String> nonprofits) {
        this.nonprofits = nonprofits;
    }

    public List<String> getMerchants() {
        return merchants;
    }

    public void setMerchants(List<String> merchants) {
        this.merchants = merchants;
    }

    /**
     * Appends the delimiter after every name, including the last: ["A", "B"] with ", " gives "A,
     * B, ", and an empty list gives an empty string.
     */
    public String getNonprofitsString(String delimmiter) {
        StringBuilder allNonprofits = new StringBuilder();

        for (String nonprofit : this.nonprofits) {
            allNonprofits.append(nonprofit);
            allNonprofits.append(delimmiter);
        }
        return allNonprofits.toString();
    }

    /**
     * Joins the merchants by the same rule as getNonprofitsString.
     */
    public String getMerchantsString (String delimmiter) {
        StringBuilder allMerchants = new StringBuilder();

        for (String merchant : this.merchants) {
            allMerchants.append(merchant);
            allMerchants.append(delimmiter);
        }

        return allMerchants.toString();

    }

    /**
     * Relies on List.toString, so a list prints in brackets and a null list prints as null.
     */
    @Override
    public String toString() {
        return "Nonprofits: " + getNonprofits() + "\n" + "Merchants: " + getMerchants();
    }

}
