/*
 * Unwraps the "proximity_event" JSON object that comes back when an event is reported.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProximityEventReportResponse {

    @SerializedName("proximity_event")
    @Expose
    private ProximityEvent proximityEvent;

    public ProximityEvent getProximityEvent() {
        return proximityEvent;
    }

    public void setProximityEvent(ProximityEvent proximityEvent) {
        this.proximityEvent = proximityEvent;
    }
}
