/*
 * Partner name and logo URL, parsed by Gson from the name and logo_url keys and passed between
 * components as a Parcelable.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Partner implements Parcelable {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("logo_url")
    private String logoUrl;

    /**
     * The only constructor reads from a Parcel; the order, name then logoUrl, must match
     * writeToParcel.
     */
    protected Partner(Parcel in) {
        name = in.readString();
        logoUrl = in.readString();
    }

    public static final Creator<Partner> CREATOR = new Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel in) {
            return new Partner(in);
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; either string may be null, which
        // Parcel.writeString accepts.
        dest.writeString(name);
        dest.writeString(logoUrl);
    }
}
