/*
 * Pairs a proximity event with a count of unique beacon holders sighted, both read from JSON.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProximityEventsApiResponse {

    @SerializedName("proximity_event")
    @Expose
    private ProximityEvent proximityEvent;

    /**
     * Stays -1 when the JSON leaves out the key.
     */
    @SerializedName("unique_holders_sighted")
    private Integer numSightings = -1;

    /**
     * Unboxes to int, so a null set through setNumSightings, or an explicit JSON null, makes this
     * throw.
     */
    public int getNumSightings() {
        return numSightings;
    }

    public ProximityEvent getProximityEvent() {
        return proximityEvent;
    }

    public void setNumSightings(Integer numSightings) {
        this.numSightings = numSightings;
    }

    public void setProximityEvent(ProximityEvent proximityEvent) {
        this.proximityEvent = proximityEvent;
    }
}
