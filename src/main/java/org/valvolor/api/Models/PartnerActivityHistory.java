/*
 * Adapts one partner activity-history entry to NewsfeedItem so it can be listed with other feed
 * entries. Gson fills the item_type string and the wrapped PartnerNewsFeedItem. Every other method
 * reads through getItem, so the item must be set before any of them is called.
 */
package org.valvolor.api.Models;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PartnerActivityHistory implements Serializable, NewsfeedItem {

    @Expose
    @SerializedName("item_type")
    private String type;
    @Expose
    @SerializedName("item")
    private PartnerNewsFeedItem item;

    public PartnerNewsFeedItem getItem() {
        return item;
    }

    public void setItem(PartnerNewsFeedItem item) {
        this.item = item;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getUserName() {
        // Shows the numeric user id as text, or an empty string when there is none.
        return getItem().getUserId() != null ? getItem().getUserId().toString() : "";
    }

    @Override
    public BeaconHolder getBeaconHolder() {
        return getItem().getBeaconHolder();
    }

    @Override
    public Date getDate() {
        return getItem().getCreatedAt();
    }

    @Override
    public Calendar getCalendar() {
        // Calendar.getInstance uses the device's default time zone, so the date labels follow the
        // device clock.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getDate());
        return calendar;
    }

    @Override
    public String getOrganization() {
        return getItem().getOrganizationName();
    }

    @Override
    public String getAction() {
        // A service description, when present, stands in for the action; otherwise the fixed word
        // "visited" is used.
        if (hasServiceDescription()) {
            return getServiceDescription();
        } else {
            return "visited";
        }
    }

    @Override
    public boolean isFollowed() {
        return false;
    }

    @Override
    public boolean hasServiceDescription() {
        return getItem().getServiceDescription() != null;
    }

    @Override
    public Spanned getFormattedDateTime() {
        // Shows only the date label and not the time; a null date gives an empty span.
        if (getDate() == null)
            return new SpannableString("");
        else
            return Html.fromHtml(getFormattedDate(getCalendar()));
    }

    @Override
    public String getServiceDescription() {
        return getItem().getServiceDescription();
    }

    @Override
    public List<Response> getResponses() {
        return getItem().getResponses();
    }

    /**
     * Checked in order: the same day and year as now gives "Today", and one day back gives
     * "Yesterday". Anything later than exactly four days before now gives the weekday name, and
     * older dates give the short month and day, such as "Jan 5" in an English locale.
     */
    @Override
    public String getFormattedDate(Calendar cal) {
        Calendar now = Calendar.getInstance();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        Calendar moreThanWeekAgo = Calendar.getInstance();
        moreThanWeekAgo.add(Calendar.DAY_OF_YEAR, -4);

        if (cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) &&
                cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return "Today";
        }

        if (cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) &&
                cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            return "Yesterday";
        }

        // after compares full timestamps, so an entry four days back but earlier in the day than
        // now takes the month form.
        if (cal.after(moreThanWeekAgo))
            return cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        else
            return cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public String getFormattedTime(Calendar cal) {
        // Hour zero is shown as 12 and minutes are padded to two digits. For example, 12:05 in the
        // afternoon gives "12:05pm", with no space before the suffix.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        return (hour == 0 ? 12 : hour) + ":" + (minute < 10 ? "0" : "") + minute + "" + (cal.get(Calendar.AM_PM) == 0 ? "am" : "pm");
    }

    @Override
    public String getBeaconID() {
        return getItem().getBeaconId();
    }
}
