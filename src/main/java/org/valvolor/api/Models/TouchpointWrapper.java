/*
 * Envelope for a JSON body of the form {"touchpoint": {...}}, used to send or receive a single
 * Touchpoint; the field is null until set.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TouchpointWrapper {
    @SerializedName("touchpoint")
    @Expose
    private Touchpoint touchpoint;

    public TouchpointWrapper() {
    }

    public Touchpoint getTouchpoint() {
        return touchpoint;
    }

    public void setTouchpoint(Touchpoint touchpoint) {
        this.touchpoint = touchpoint;
    }
}
