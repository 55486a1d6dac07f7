/*
 * Wraps the beacon holder of a single search match, read from the "beacon_holder" JSON key.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single search result match.
 */

public class SearchMatch {

    @SerializedName("beacon_holder")
    @Expose
    private BeaconHolder beaconHolder;

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }
}
