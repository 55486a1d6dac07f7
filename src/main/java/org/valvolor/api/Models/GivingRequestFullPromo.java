/*
 * Holds a donation request with a user id, amount and promo code, and builds its org.json body
 * using the same keys the Gson annotations give the fields.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GivingRequestFullPromo implements Serializable {

    @SerializedName("citygoer_id")
    private int userId;
    @SerializedName("donation")
    private double donation;
    @SerializedName("promo_code")
    private String promoCode;

    public GivingRequestFullPromo(int userId, float donation, String promoCode) {

        this.userId = userId;
        // The float amount is widened to double, so 0.1f is stored, and later sent, as
        // 0.10000000149011612.
        this.donation = donation;
        this.promoCode = promoCode;
    }

    public JSONObject toJsonParams() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("citygoer_id", userId);
        jsonObject.put("donation", donation);
        jsonObject.put("promo_code", promoCode);
        return jsonObject;
    }


}
