/*
 * Holds one beacon sighting, made of the beacon id, its holder and when it was last seen. Gson
 * fills it from JSON, and it is shown as a sighting row in the history list. It also passes
 * between Android components as a Parcelable, so writeToParcel and the Parcel constructor must
 * keep the same field order. The date goes into the parcel as a text string.
 */
package org.valvolor.api.Models;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Sighting implements HistoryListItem {


    @SerializedName("beacon_id")
    @Expose
    private String beaconId;

    @SerializedName("beacon_holder")
    @Expose
    private BeaconHolder beaconHolder;

    @SerializedName("last_seen")
    @Expose
    private Date lastSeen;

    public Sighting(){

    }

    /**
     * Reads the fields in the order writeToParcel writes them. A null string means no date;
     * otherwise the text is parsed back in the default time zone, so a time of 14:05:07.250 comes
     * back as 14:05:07.000.
     */
    public Sighting(Parcel in){
        setBeaconId(in.readString());
        setBeaconHolder((BeaconHolder)in.readParcelable(BeaconHolder.class.getClassLoader()));
        String lastSeenString = in.readString();
        setLastSeen(lastSeenString == null ? null : DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(lastSeenString).toDate());
    }


    public String getBeaconId() {
        return beaconId;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public Date getLastSeen() {
        return lastSeen;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public void setLastSeen(Date lastSeen) {
        this.lastSeen = lastSeen;
    }

    public static final Creator CREATOR = new Creator() {
        public Sighting createFromParcel(Parcel in) {
            return new Sighting(in);
        }

        public Sighting[] newArray(int size) {
            return new Sighting[size];
        }
    };

    @Override
    public String getTitleString() {
        // getTitleString and getPhotoURL both need a non-null beaconHolder.
        return getBeaconHolder().getName();
    }

    @Override
    public String getSubtitleString() {
        return "";
    }


    @Override
    public DateTime getItemDate() {
        // Joda treats a null Date as the current instant, so a sighting without lastSeen is dated
        // now.
        return new DateTime(lastSeen);
    }

    @Override
    public String getAmount() {
        return null;
    }

    @Override
    public String getPhotoURL() {
        return getBeaconHolder().getPhoto();
    }

    @Override
    public HistoryListItemType getItemType() {
        return HistoryListItemType.SIGHTING;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getBeaconId());
        dest.writeParcelable(getBeaconHolder(),flags);
        // Uses the same pattern as the constructor parses, with milliseconds dropped.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        dest.writeString(lastSeen == null ? null : fmt.print(new DateTime(lastSeen)) );
    }
}
