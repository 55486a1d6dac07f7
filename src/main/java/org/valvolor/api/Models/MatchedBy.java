/*
 * Match record that Gson parses from JSON and that passes between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must use the same field order: id, user
 * name, active, value, url, grantor email. The nullable active flag travels as one byte.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MatchedBy implements Parcelable {
    @SerializedName("id")
    private Integer id;
    @SerializedName("grantor_name")
    private String userName = "";
    @SerializedName("active")
    private Boolean active;
    @SerializedName("value")
    private Float value;
    @SerializedName("url")
    private String url;
    @SerializedName("grantor_email")
    private String grantorEmail = "";

    /**
     * Byte codes for the three states of the nullable active flag; the writer and the reader must
     * agree on them.
     */
    private static final byte ACTIVE_NULL = 0;
    private static final byte ACTIVE_TRUE = 1;
    private static final byte ACTIVE_FALSE = 2;

    public MatchedBy() {

    }

    public MatchedBy(Parcel in) {
        setId(in.readInt());
        setUserName(in.readString());
        setActiveByteValue(in.readByte());
        setValue(in.readFloat());
        setUrl(in.readString());
        setGrantorEmail(in.readString());
    }

    public static final Creator<MatchedBy> CREATOR = new Creator<MatchedBy>() {
        @Override
        public MatchedBy createFromParcel(Parcel in) {
            return new MatchedBy(in);
        }

        @Override
        public MatchedBy[] newArray(int size) {
            return new MatchedBy[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Falls back to a fixed label only when the name is null; an empty string is returned as is.
     */
    public String getUserName() {
        if (userName == null)
            return "An anonymous Matcher";
        else
            return userName;
    }

    public boolean getActive() {
        return active;
    }

    /**
     * Inverse of setActiveByteValue: null gives 0, true gives 1 and false gives 2, the same
     * numbers as the ACTIVE_ constants.
     */
    private byte getActiveByteValue() {
        if (active == null)
            return 0;
        else if (active == true)
            return 1;
        else
            return 2;
    }

    public Float getValue() {
        return value;
    }

    public String getUrl() {
        return url;
    }

    public String getGrantorEmail() {
        return grantorEmail;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Any byte other than the three codes leaves active unchanged.
     */
    private void setActiveByteValue (byte value) {
        if (value == ACTIVE_NULL)
            setActive(null);
        else if (value == ACTIVE_TRUE)
            setActive(true);
        else if (value == ACTIVE_FALSE)
            setActive(false);
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGrantorEmail(String grantorEmail) {
        this.grantorEmail = grantorEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        // Writes the raw field rather than getUserName, so a null name stays null after
        // unparceling and the fallback label is still applied when it is read.
        dest.writeString(userName);
        dest.writeByte(getActiveByteValue());
        dest.writeFloat(getValue());
        dest.writeString(getUrl());
        dest.writeString(getGrantorEmail());
    }
}
