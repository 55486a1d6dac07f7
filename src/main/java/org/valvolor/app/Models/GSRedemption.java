/*
 * Serializable holder pairing a beacon id with a merchant organisation name; activityText is
 * "visited" unless the three-argument constructor supplies another text.
 */
package org.valvolor.app.Models;

import java.io.Serializable;

public class GSRedemption implements Serializable {
  public String beaconId;
  public String merchantOrgName;
  public String activityText = "visited";

  public GSRedemption(String beaconId, String merchantOrgName) {
    this.beaconId = beaconId;
    this.merchantOrgName = merchantOrgName;
  }

  public GSRedemption(String beaconId, String merchantOrgName, String activityText) {
    this.beaconId = beaconId;
    this.merchantOrgName = merchantOrgName;
    this.activityText = activityText;
  }
}
