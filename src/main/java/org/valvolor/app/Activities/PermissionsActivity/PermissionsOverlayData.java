/*
 * Holds four Android resource IDs for an info overlay and makes them Parcelable, so they can
 * travel in an Intent extra to PermissionsInfoOverlayActivity.
 */
package org.valvolor.app.Activities.PermissionsActivity;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionsOverlayData implements Parcelable {

    public int getTitleResId() {
        return titleResId;
    }

    public int getContentResId() {
        return contentResId;
    }

    public int getIllustrationResId() {
        return illustrationResId;
    }

    public int getButtonTextResId() {
        return buttonTextResId;
    }

    private int titleResId;
    private int contentResId;
    private int illustrationResId;
    private int buttonTextResId;

    /**
     * The argument order is title, content, illustration, button text; swapping two ints still
     * compiles but shows the wrong resource.
     */
    public PermissionsOverlayData(int title, int content, int illustration, int buttonText) {
        titleResId = title;
        contentResId = content;
        illustrationResId = illustration;
        buttonTextResId = buttonText;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected PermissionsOverlayData(Parcel in) {
        titleResId = in.readInt();
        contentResId = in.readInt();
        illustrationResId = in.readInt();
        buttonTextResId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResId);
        dest.writeInt(contentResId);
        dest.writeInt(illustrationResId);
        dest.writeInt(buttonTextResId);
    }

    @Override
    public int describeContents() {
        // Zero, because the object holds only ints and no file descriptors.
        return 0;
    }

    /**
     * Parcelable unmarshalling uses this to rebuild the object, for example when
     * getParcelableExtra reads it.
     */
    public static final Creator<PermissionsOverlayData> CREATOR = new Creator<PermissionsOverlayData>() {
        @Override
        public PermissionsOverlayData createFromParcel(Parcel in) {
            return new PermissionsOverlayData(in);
        }

        @Override
        public PermissionsOverlayData[] newArray(int size) {
            return new PermissionsOverlayData[size];
        }
    };
}
