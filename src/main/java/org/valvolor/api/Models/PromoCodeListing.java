package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wrapper containing a list of promo codes.
 */

public class PromoCodeListing {
    /**
     * Each entry nests its code under "promo_code". The list is null when the key is absent.
     */
    @SerializedName("promo_codes")
    private List<PromoCodeWrapper> promoCodeList;
    public List<PromoCodeWrapper> getPromoCodeList() {
        return promoCodeList;
    }
}
