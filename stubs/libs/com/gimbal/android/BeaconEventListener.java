// Stand-in for the Gimbal beacon SDK's beacon listener (com.gimbal.android.BeaconEventListener),
// which no registry serves. Called by BeaconManager for each sighting.
package com.gimbal.android;

public interface BeaconEventListener {

    void onBeaconSighting(BeaconSighting sighting);
}
