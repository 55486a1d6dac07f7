/*
 * Unwraps a response body that carries one Encouragement under the JSON key "encouragement", for
 * Gson to fill.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EncouragementWrapper {

    @SerializedName("encouragement")
    @Expose
    private Encouragement encouragement;

    public Encouragement getEncouragement() {
        return encouragement;
    }

    public void setEncouragement(Encouragement encouragement) {
        this.encouragement = encouragement;
    }

}
