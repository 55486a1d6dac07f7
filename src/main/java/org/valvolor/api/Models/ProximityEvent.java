/*
 * Holds one proximity event as exchanged through Gson: the user and beacon holder involved,
 * battery level, location, notification, donation and dismissal flags, and timestamps. Every field
 * carries @Expose and has a getter and setter that pass it through. getBackendId is the one getter
 * that changes what it returns. Fields typed Object accept any JSON value, so callers must check
 * the runtime type before casting.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProximityEvent {

    @SerializedName("backend_id")
    @Expose
    private Integer backendId;

    @SerializedName("user_id")
    @Expose
    private Integer userId;

    @SerializedName("beacon_holder_id")
    @Expose
    private Integer beaconHolderId;

    @SerializedName("battery_life")
    @Expose
    private Integer batteryLife;

    @SerializedName("beacon_holder")
    @Expose
    private BeaconHolder beaconHolder;

    /**
     * Typed Object, so Gson fills it with whatever the JSON holds: a Double for a number, a String
     * for text, or null.
     */
    @SerializedName("latitude")
    @Expose
    private Object latitude;

    /**
     * Same as latitude: a Double, a String or null, depending on the JSON.
     */
    @SerializedName("longitude")
    @Expose
    private Object longitude;

    @SerializedName("has_notification")
    @Expose
    private Boolean hasNotification;

    @SerializedName("has_in_app_notification")
    @Expose
    private Boolean hasInAppNotification;

    @SerializedName("donation_given")
    @Expose
    private Boolean donationGiven;

    @SerializedName("amount_given")
    @Expose
    private Integer amountGiven;

    /**
     * Typed Object as well, so a JSON boolean arrives as Boolean and a number as Double.
     */
    @SerializedName("profile_opened")
    @Expose
    private Object profileOpened;

    @SerializedName("dismissed")
    @Expose
    private Boolean dismissed;

    /**
     * Typed Object; a numeric JSON id arrives as a Double, not an Integer.
     */
    @SerializedName("sqlite_id")
    @Expose
    private Object sqliteId;

    /**
     * Kept as the raw JSON string; nothing in this class parses it.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Returns -1 in place of null, so callers can compare against -1 without a null check.
     */
    public Integer getBackendId() {
        return backendId != null ? backendId : -1;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setBackendId(Integer backendId) {
        this.backendId = backendId;
    }

    public Integer getBeaconHolderId() {
        return beaconHolderId;
    }

    public Integer getBatteryLife() {
        return batteryLife;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    /**
     * Returns the value exactly as Gson produced it; check its runtime type before casting.
     */
    public Object getLatitude() {
        return latitude;
    }

    public Object getLongitude() {
        return longitude;
    }

    public Boolean getHasNotification() {
        return hasNotification;
    }

    public Boolean getHasInAppNotification() {
        return hasInAppNotification;
    }

    public Boolean getDonationGiven() {
        return donationGiven;
    }

    public Integer getAmountGiven() {
        return amountGiven;
    }

    public Object getProfileOpened() {
        return profileOpened;
    }

    public Boolean getDismissed() {
        return dismissed;
    }

    public Object getSqliteId() {
        return sqliteId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setBeaconHolderId(Integer beaconHolderId) {
        this.beaconHolderId = beaconHolderId;
    }

    public void setBatteryLife(Integer batteryLife) {
        this.batteryLife = batteryLife;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    /**
     * Accepts any object; Gson writes it back out according to its runtime type.
     */
    public void setLatitude(Object latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Object longitude) {
        this.longitude = longitude;
    }

    public void setHasNotification(Boolean hasNotification) {
        this.hasNotification = hasNotification;
    }

    public void setHasInAppNotification(Boolean hasInAppNotification) {
        this.hasInAppNotification = hasInAppNotification;
    }

    public void setDonationGiven(Boolean donationGiven) {
        this.donationGiven = donationGiven;
    }

    public void setAmountGiven(Integer amountGiven) {
        this.amountGiven = amountGiven;
    }

    public void setDismissed(Boolean dismissed) {
        this.dismissed = dismissed;
    }

    /**
     * Any object is accepted; no type check is made.
     */
    public void setProfileOpened(Object profileOpened) {
        this.profileOpened = profileOpened;
    }

    /**
     * Stored as given; Gson serializes it by its runtime type.
     */
    public void setSqliteId(Object sqliteId) {
        this.sqliteId = sqliteId;
    }

    /**
     * Stored as given; no format check is made.
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Stored as given, like createdAt.
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
