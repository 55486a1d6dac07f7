/*
 * Persists the signed-in user's session and the app's settings in one private SharedPreferences
 * file, and reads them back through typed getters and setters. The user's id and session token can
 * come from two places. One is a Gson-serialized User under USER_DATA, which takes precedence once
 * present. The other is the standalone USER_ID and SESSION_TOKEN keys, which the migration methods
 * fill from older key names. Notification timestamps and cooldowns, payment defaults, and city and
 * beacon settings sit alongside as independent keys. logout and clearSessionData wipe every key at
 * once, and toJSON exports a snapshot of the session fields.
 */
package org.valvolor.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import org.valvolor.Activities.BaseAppNavigator;
import org.valvolor.api.Models.User;
import org.valvolor.app.AndroidServices.GSBeaconService;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Typed accessors over the private "VALVOLOR_SETTINGS" preferences file. Getters read the file on
 * every call and return a fixed default when a key is missing. Setters use apply(), so later reads
 * in this process see the new value at once while the disk write happens in the background.
 */
public class UserSessionData implements BaseAppNavigator.SessionData {
    public static final String VALVOLOR_SETTINGS = "VALVOLOR_SETTINGS";
    public static final String DEFAULT_AMOUNT = "DEFAULT_AMOUNT";
    public static final String DEFAULT_TOKEN = "DEFAULT_TOKEN";
    public static final String DEFAULT_PAYMENT_METHOD_TITLE = "DEFAULT_PAYMENT_METHOD_TITLE";
    public static final String DEFAULT_PAYMENT_METHOD_TOKEN = "DEFAULT_PAYMENT_METHOD_TOKEN";

    public static final String USER_ID = "USER_ID";
    public static final String USER_DATA = "USER_DATA";
    public static final String SESSION_TOKEN = "SESSION_TOKEN";


    public static final String STATUS_NOTIFICATIONS_ENABLED = "STATUS_NOTIFICATIONS_ENABLED";
    public static final String BEACON_NOTIFICATION_TIMES = "BEACON_NOTIFICATION_TIMES";
    public static final String BEACON_NOTIFICATION_COOLDOWN_TIME = "BEACON_NOTIFICATION_COOLDOWN_TIME";

    public static final String SUBSCRIPTION_NOTIFICATIONS_ENABLED = "SUBSCRIPTION_NOTIFICATIONS_ENABLED";
    public static final String SUBSCRIPTION_NOTIFICATION_COOLDOWN_TIME = "SUBSCRIPTION_NOTIFICATION_COOLDOWN_TIME";
    public static final String LATEST_SUBSCRIPTION_NOTIFICATION_TIME = "LATEST_SUBSCRIPTION_NOTIFICATION_TIME";

    public static final String FIREBASE_TOKEN = "FIREBASE_TOKEN";
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String IS_TOKEN_REGISTERED = "IS_TOKEN_REGISTERED";

    public static final String LATEST_PERMISSIONS_STATUS_NOTIFICATION_TIME = "LATEST_PERMISSIONS_STATUS_NOTIFICATION_TIME";
    public static final String LATEST_HARDWARE_STATUS_NOTIFICATION_TIME = "LATEST_HARDWARE_STATUS_NOTIFICATION_TIME";
    /**
     * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000, which fits comfortably in an
     * int.
     */
    public static final int TWELVE_HOURS_COOLDOWN = 1000 * 60 * 60 * 12;
    public static final String FEATURED_HOLDER_HANDLE = "FEATURED_HOLDER_HANDLE";
    public static final String FEATURED_HOLDER_BEACON_ID = "FEATURED_HOLDER_BEACON_ID";
    public static final String SCANNIN_NOTIFICATION_ENABLE = "SCANNIN_NOTIFICATION_ENABLE";
    public static final String SUBSCRIBED_BEACON_IDS ="SUBSCRIBED_BEACON_IDS";
    public static final String ANOUNCEMENTS_DISPLAYED = "ANOUNCEMENTS_DISPLAYED";
    public static final String CURRENT_CITY_NAME = "CURRENT_CITY_NAME";
    public static final String CURRENT_SUBDOMAIN = "CURRENT_SUBDOMAIN";
    public static final String MOMENTUM_UPDATES_FREQUENCY = "MOMENTUM_UPDATES_FREQUENCY";
    public static final String CURRENT_ENVIRONMENT = "CURRENT_ENVIRONMENT";
    public static final String API_TOKEN = "API_TOKEN";
    /**
     * Used for every preferences lookup. It is stored exactly as passed in, so whatever Context
     * the caller supplies stays referenced for the lifetime of this object.
     */
    Context context;

    public UserSessionData(Context context) {
        this.context = context;
    }

    /**
     * Any stored USER_DATA makes this true, whatever it contains. The standalone SESSION_TOKEN key
     * is never consulted here, so a token written only through setSessionToken does not count as
     * logged in.
     */
    public boolean isLoggedIn() {
        User userData = getUserData();
        return (userData != null && !userData.getSessionToken().isEmpty()) || hasUserData();

    }

    @Override
    public int getUserID() {
        // The id inside the serialized User wins whenever USER_DATA exists. After setUserData has
        // been called, values written with setUserID are shadowed until USER_DATA is removed. With
        // neither key present the result is -1.
        if(hasUserData()) return getUserData().getUserId();
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getInt(USER_ID, -1);
    }

    public void setUserID(int userID) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putInt(USER_ID, userID).apply();
    }

    @Override
    public String getSessionToken() {
        SharedPreferences settings = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE);
        // Same precedence as getUserID: the User's token first, then the SESSION_TOKEN key, then
        // "" when neither is stored.
        if(hasUserData()) return getUserData().getSessionToken();
        return settings.getString(SESSION_TOKEN, "");
    }

    public void setSessionToken(String token) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(SESSION_TOKEN, token).apply();
    }

    public float getDefaultAmount() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getFloat(DEFAULT_AMOUNT, 5f);
    }

    public void setDefaultAmount(float f) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putFloat(DEFAULT_AMOUNT, f).apply();
    }

    public void notifyDefaultPaymentMethodDeleted() {
        // Writes "" rather than removing the keys. Both getters then return the same "" they
        // return when nothing was ever set. The two writes are separate apply() calls.
        setDefaultToken("");
        setDefaultPaymentMethodTitle("");
    }

    public String getDefaultToken() {
        // Read and written under the DEFAULT_PAYMENT_METHOD_TOKEN key.
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(DEFAULT_PAYMENT_METHOD_TOKEN, "");
    }

    public void setDefaultToken(String token) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(DEFAULT_PAYMENT_METHOD_TOKEN, token).apply();
    }

    public String getDefaultPaymentMethodTitle() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(DEFAULT_PAYMENT_METHOD_TITLE, "");
    }

    public void setDefaultPaymentMethodTitle(String token) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(DEFAULT_PAYMENT_METHOD_TITLE, token).apply();
    }

    public boolean hasUserData() {
        // contains() checks only that the key is present, so even a stored empty string counts as
        // having user data.
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).contains(USER_DATA);
    }

    public User getUserData() {
        String json = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(USER_DATA, "{}");
        Gson gson = new Gson();
        // Gson maps JSON fields onto User by field name. When USER_DATA is missing, the "{}"
        // default produces a User with default field values instead of null.
        return gson.fromJson(json, User.class);
    }

    public String getUserDataAsJSONString() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(USER_DATA, "{}");
    }

    public JSONObject getUserDataAsJSON() throws JSONException {
        String json = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(USER_DATA, "{}");
        // Throws JSONException when the stored string is not a JSON object.
        return new JSONObject(json);
    }

    public void setUserData(User user) {
        // Replaces the whole stored user. The serialized form becomes the source for getUserID,
        // getSessionToken and isLoggedIn from then on.
        String json = new Gson().toJson(user);
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(USER_DATA, json).apply();
    }

    //notification settings
    public boolean getStatusNotificationsEnabled() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getBoolean(STATUS_NOTIFICATIONS_ENABLED, true);
    }

    public void setStatusNotificationsEnabled(boolean value) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putBoolean(STATUS_NOTIFICATIONS_ENABLED, value).apply();
    }

    // fixed at twelve hours; the stored value is not read
    public long getBeaconNotificationCooldownTime() {
        return TWELVE_HOURS_COOLDOWN;
    }

    public void setBeaconNotificationCooldownTime(long cooldownTimeMS) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putLong(BEACON_NOTIFICATION_COOLDOWN_TIME, cooldownTimeMS).apply();
    }

    public boolean getSubscriptionNotificationsEnabled() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getBoolean(SUBSCRIPTION_NOTIFICATIONS_ENABLED, true);
    }

    public void setSubscriptionNotificationsEnabled(boolean value) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putBoolean(SUBSCRIPTION_NOTIFICATIONS_ENABLED, value).apply();
    }

    public long getSubscriptionNotificationCooldownTime() {
        // Default of 604,800,000 ms (7 × 24 × 60 × 60 × 1000), i.e. seven days, when no cooldown
        // has been stored.
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getLong(SUBSCRIPTION_NOTIFICATION_COOLDOWN_TIME, 604800000L);
    }

    public void setSubscriptionNotificationCooldownTime(long cooldownTimeMS) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putLong(SUBSCRIPTION_NOTIFICATION_COOLDOWN_TIME, cooldownTimeMS).apply();
    }

    public long getLatestSubscriptionNotificationTime() {
        // Returns 0, the epoch, when no notification time has been recorded yet.
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getLong(LATEST_SUBSCRIPTION_NOTIFICATION_TIME, 0);
    }

    public void setLatestSubscriptionNotificationTime(long latestSubscriptionNotificationTime) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putLong(LATEST_SUBSCRIPTION_NOTIFICATION_TIME, latestSubscriptionNotificationTime).apply();
    }

    public String getFirebaseToken() { return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(FIREBASE_TOKEN, ""); }

    public Boolean getIsTokenRegistered() { return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getBoolean(IS_TOKEN_REGISTERED, false); }

    /**
     * Only ever writes true. getIsTokenRegistered goes back to false only after the whole file is
     * cleared by logout or clearSessionData.
     */
    public void setIsTokenRegistered() {  context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putBoolean(IS_TOKEN_REGISTERED, true).apply(); }

    public void setFirebaseToken(String token) { context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(FIREBASE_TOKEN, token).apply(); }

    public Map<String, Long> getBeaconNotificationTimes() {
        String json = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(BEACON_NOTIFICATION_TIMES, "{}");
        // The anonymous TypeToken subclass keeps the Map<String, Long> type at runtime, so Gson
        // builds Long values. A missing key parses "{}" into an empty map.
        return new Gson().fromJson(json, new TypeToken<Map<String, Long>>() {
        }.getType());
    }

    public void setBeaconNotificationTimes(Map<String, Long> beaconNotificationTimes) {
        // The whole map is serialized on every call. Callers must read, modify and write it back,
        // and with two concurrent writers the last one replaces the other's entries.
        String json = new Gson().toJson(beaconNotificationTimes);
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(BEACON_NOTIFICATION_TIMES, json).apply();
    }

    public void logout(Context context) {
        // Uses the context parameter rather than the stored field, both to stop the service and to
        // reach the preferences file. The file name is the same either way, so the same store is
        // cleared.
        GSBeaconService.stopService(context, true);
        // Removes every key, including the notification times, the Firebase token and the
        // registration flag. Afterwards getUserID returns -1 and getSessionToken returns "".
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().clear().apply();
    }

    public long getLatestHardwareStatusNotificationTime() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getLong(
                LATEST_HARDWARE_STATUS_NOTIFICATION_TIME, 0);
    }

    public void setLatestHardwareStatusNotificationTime(long latestHardwareStatusNotificationTime) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putLong(
                LATEST_HARDWARE_STATUS_NOTIFICATION_TIME, latestHardwareStatusNotificationTime).apply();
    }

    public long getLatestPermissionsStatusNotificationTime() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getLong(
                LATEST_PERMISSIONS_STATUS_NOTIFICATION_TIME, 0);
    }

    public void setLatestPermissionsStatusNotificationTime(long latestPermissionsStatusNotificationTime) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putLong(
                LATEST_PERMISSIONS_STATUS_NOTIFICATION_TIME, latestPermissionsStatusNotificationTime).apply();
    }


    //start of migration block

    public static final String OLD_USER_ID = "CURRENT_USER_ID";
    public static final String OLD_SESSION_TOKEN = "CURRENT_USER_AUTH_TOKEN";

    public boolean needMigrationFromOldAndroid(){
        SharedPreferences settings = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE);
        String oldUserID = settings.getString(OLD_USER_ID, "");
        String oldSessionToken = settings.getString(OLD_SESSION_TOKEN, "");
        // True only when both legacy keys hold non-empty strings. A user id without a token, or
        // the reverse, is not migrated.
        return (!oldUserID.equals("") && !oldSessionToken.equals(""));
    }

    public void migrateFromOldAndroid(){
        SharedPreferences settings = context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE);
        String oldUserID = settings.getString(OLD_USER_ID, "");
        String oldSessionToken = settings.getString(OLD_SESSION_TOKEN, "");
        // Integer.parseInt throws NumberFormatException on an empty or non-numeric id, so check
        // needMigrationFromOldAndroid first. The values go to the standalone keys, which any
        // existing USER_DATA still shadows.
        setUserID(Integer.parseInt(oldUserID));
        setSessionToken(oldSessionToken);
    }
    //end of migration block

    public void clearSessionData() {
        // commit() writes synchronously and blocks until the data is on disk, unlike the apply()
        // in logout. This method also leaves the beacon service running.
        this.context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().clear().commit();
    }

    public String getFeaturedHolderHandle() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(FEATURED_HOLDER_HANDLE, "&featuredholder");
    }

    public void setFeaturedHolderHandle(String featuredHolderHandle) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(FEATURED_HOLDER_HANDLE, featuredHolderHandle).apply();
    }

    public String getFeaturedHolderBeaconId() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(FEATURED_HOLDER_BEACON_ID, "");
    }

    public void setFeaturedHolderId(String featuredHolderId) {
        // Writes the same FEATURED_HOLDER_BEACON_ID key that getFeaturedHolderBeaconId reads.
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(FEATURED_HOLDER_BEACON_ID, featuredHolderId).apply();
    }

    public boolean getScanningNotificationPermission() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getBoolean(SCANNIN_NOTIFICATION_ENABLE, false);
    }

    public void setScanningNotificationPermission(boolean enabled) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putBoolean(SCANNIN_NOTIFICATION_ENABLE, enabled).apply();
    }

    public void setBeaconIdsSubscriotions(String beaconIds) {
        // Stored verbatim as one string; no format is imposed or parsed here.
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(SUBSCRIBED_BEACON_IDS, beaconIds).apply();
    }
    public String getBeaconIdsSubscriotions(){
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(SUBSCRIBED_BEACON_IDS, "");
    }

    public boolean getAnouncementsDisplayed() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getBoolean(ANOUNCEMENTS_DISPLAYED, false);
    }
    public void setAnouncementsDisplayed(boolean enabled) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putBoolean(ANOUNCEMENTS_DISPLAYED, enabled).apply();
    }

    public String getCurrentCityName() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(CURRENT_CITY_NAME, "");
    }

    public void setCurrentCityName(String cityName) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(CURRENT_CITY_NAME, cityName).apply();
    }

    public String getCurrentCitySubdomain() {
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getString(CURRENT_SUBDOMAIN, "");
    }

    public void setCurrentSubdomain(String subdomain) {
        // Writes the same CURRENT_SUBDOMAIN key that getCurrentCitySubdomain reads.
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putString(CURRENT_SUBDOMAIN, subdomain).apply();
    }
    public int getNotificationFrequency() {
        // Stored under MOMENTUM_UPDATES_FREQUENCY, with 0 when unset.
        return context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).getInt(MOMENTUM_UPDATES_FREQUENCY, 0);
    }
    public void setNotificationFrequency(int frequency) {
        context.getSharedPreferences(VALVOLOR_SETTINGS, MODE_PRIVATE).edit().putInt(MOMENTUM_UPDATES_FREQUENCY, frequency).apply();
    }

    @Override
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put(USER_ID, getUserID());
            json.put(CURRENT_SUBDOMAIN, getCurrentCitySubdomain());
            json.put(CURRENT_CITY_NAME, getCurrentCityName());
            // Only the user's email goes under the USER_DATA name, not the whole serialized user.
            json.put(USER_DATA, getUserData().getEmail());
            json.put(SESSION_TOKEN, getSessionToken());
            // getUserData reads and parses the stored JSON again for this second field.
            json.put(API_TOKEN, getUserData().getApiToken());
            json.put(FEATURED_HOLDER_BEACON_ID, getFeaturedHolderBeaconId());
            return json.toString();
        } catch (JSONException e) {
            new CrashlyticsHelper().logError(e);
            // On failure, falls back to the raw stored user JSON, or "{}" when none is stored,
            // instead of the snapshot built above.
            return getUserDataAsJSONString();
        }
    }
}
