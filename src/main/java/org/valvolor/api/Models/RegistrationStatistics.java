/*
 * Holds two registration counts, total users and total beacon holders, read from JSON. Both are
 * primitive ints, so a missing key leaves 0.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Registration stats
 */
public class RegistrationStatistics implements Serializable {

    @SerializedName("total_users")
    private int userCount;

    @SerializedName("total_beacon_holders")
    private int beaconHolderCount;

    public int getUserCount() {
        return userCount;
    }

    public int getBeaconHolderCount() {
        return beaconHolderCount;
    }
}
