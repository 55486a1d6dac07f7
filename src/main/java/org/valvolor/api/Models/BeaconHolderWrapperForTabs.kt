/*
 * Pairs a deserialized beacon holder with a mutable isClicked flag that defaults to false.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class BeaconHolderWrapperForTabs(
    @SerializedName("beacon_holder")
    val beaconHolder: BeaconHolder,
    var isClicked:Boolean =false
)
