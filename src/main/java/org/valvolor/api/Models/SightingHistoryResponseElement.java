/*
 * Read-only record of one entry in a sighting history reply, holding the beacon id, its holder and
 * the last-seen time. Gson fills the fields directly, since the class has no setters.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SightingHistoryResponseElement {


    @SerializedName("beacon_id")
    private String beaconId;

    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;

    @SerializedName("last_seen")
    private Date lastSeen;

    public String getBeaconId() {
        return beaconId;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public Date getLastSeen() {
        return lastSeen;
    }
}
