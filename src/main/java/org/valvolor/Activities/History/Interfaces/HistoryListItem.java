/*
 * Common shape for dated list entries of four kinds; each is Parcelable and supplies a type tag, a
 * date and display-ready strings.
 */
package org.valvolor.Activities.History.Interfaces;

import android.os.Parcelable;

import org.joda.time.DateTime;

public interface HistoryListItem extends Parcelable {

    enum HistoryListItemType {
        TOUCHPOINT,
        DONATION,
        REDEMPTION,
        SIGHTING
    }

    HistoryListItemType getItemType();
    DateTime getItemDate();
    String getTitleString();
    String getSubtitleString();
    String getAmount();
    String getPhotoURL();
}
