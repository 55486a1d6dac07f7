/*
 * Gson model that reads one beacon holder from the "beacon_holder" key.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class BeaconHolderWrapper(
    @SerializedName("beacon_holder")
    val beaconHolder: BeaconHolder
)
