/*
 * Envelope that places an IntakeRequestData under the "homeless" key when Gson serializes or
 * parses it.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class IntakeRequestDataWrapper {
    @SerializedName("homeless")
    private IntakeRequestData data;

    public IntakeRequestData getData() {
        return data;
    }

    public void setData(IntakeRequestData data) {
        this.data = data;
    }
}
