/*
 * Unwraps the "promo_code" JSON object into a PromoCode.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class PromoCodeWrapper {
    @SerializedName("promo_code")
    private PromoCode promoCode;

    public PromoCode getPromoCode() {
        return promoCode;
    }
}
