/*
 * Common read interface for feed entries, so lists can mix kinds of item; PartnerActivityHistory
 * implements it, and Newsfeed.getLegalItems returns this type.
 */
package org.valvolor.api.Models;

import android.text.Spanned;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface NewsfeedItem {
    String getType();

    String getUserName();

    BeaconHolder getBeaconHolder();

    Date getDate();

    Calendar getCalendar();

    String getOrganization();

    String getAction();

    boolean hasServiceDescription();

    Spanned getFormattedDateTime();

    String getServiceDescription();

    List<Response> getResponses();

    String getFormattedDate(Calendar cal);

    String getFormattedTime(Calendar cal);

    String getBeaconID();

    boolean isFollowed();
}
