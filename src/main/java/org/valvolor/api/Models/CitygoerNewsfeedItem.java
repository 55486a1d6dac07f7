/*
 * Holds one newsfeed entry about a person's visit, filled by Gson from the JSON keys in the
 * SerializedName annotations, and turns its raw values into display text. getOrganization and
 * getAction substitute fallback wording when the organization or service description is missing.
 * getFormattedDateTime turns the creation Date into a Calendar through getCalendar, then into a
 * relative label: "Today", "Yesterday", a weekday name, or a short month and day. getFormattedTime
 * renders a 12-hour clock string on its own. getBeaconID and toString call methods on the beacon
 * holder, so it must be set first.
 */
package org.valvolor.api.Models;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CitygoerNewsfeedItem implements Serializable, NewsfeedItem {

    @SerializedName("newsfeed_item_type")
    private String type;
    @SerializedName("name")
    private String citygoerName;
    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;
    @SerializedName("created_at")
    private Date date;
    @SerializedName("service_description")
    private String serviceDescription;
    @SerializedName("followed_by_user")
    private boolean isFollowed;
    @SerializedName("organization_name")
    private String organization;
    @SerializedName("responses")
    private List<Response> responses;


    @Override
    public String getType() {
        return type;
    }

    public String getUserName(){
        return citygoerName;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public Calendar getCalendar() {

        Calendar calendar = Calendar.getInstance();
        // setTime reads the Date, so a null date fails here; getFormattedDateTime checks for null
        // before calling this, and any other caller needs the same check.
        calendar.setTime(getDate());
        return  calendar;
    }

    @Override
    public String getOrganization() {
        // The literal text "null" counts as missing, just like a real null, and both yield "a
        // partner".
        if(organization != null && !organization.equals("null")){
            return organization;
        } else {
            return "a partner";
        }
    }

    @Override
    public String getAction() {

        // hasServiceDescription rejects both null and empty strings, so either case falls through
        // to "visited".
        if(hasServiceDescription()){
            return getServiceDescription();
        }

        return "visited";
    }



    @Override
    public boolean hasServiceDescription() {
        return serviceDescription != null && !serviceDescription.isEmpty();
    }

    @Override
    public List<Response> getResponses() {
        return responses;
    }

    public Spanned getFormattedDateTime(){

        if(getDate() == null){
            // Returns an empty span instead of calling getCalendar, which cannot accept a null
            // date.
            return new SpannableString("");
        }

        String formattedDate = getFormattedDate(getCalendar());

        return Html.fromHtml(formattedDate);
    }

    public String getFormattedDate(Calendar date){

        //gets current calendar
        Calendar today = Calendar.getInstance();

        //creates a calendar with yesterday's date
        Calendar yesterday = Calendar.getInstance();
        // Subtracting from DAY_OF_YEAR rolls the year back when needed, so on January 1 this holds
        // December 31 of the previous year; that is why the check below compares yesterday's own
        // YEAR.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        //gets calendar 4 days ago
        Calendar minusFourDays = Calendar.getInstance();
        // This keeps the current clock time. With now at Friday 10:00 the cutoff is Monday 10:00:
        // Monday 11:00 shows "Monday", while Monday 09:00 falls to the month branch and shows
        // something like "Mar 3".
        minusFourDays.add(Calendar.DAY_OF_YEAR, -4);

        //Returns a different UI String for today, yesterday, and other days
        if (date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {

            return "Today";

        } else if(date.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) && date.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)){

            return "Yesterday";

        } else if(date.after(minusFourDays)){
            //gets it as day of week
            int day = Calendar.DAY_OF_WEEK;

            //Returns a String of the day "Sunday" ect...
            return date.getDisplayName(day, Calendar.LONG, Locale.getDefault());
        } else {
            //gets it as month
            int month = Calendar.MONTH;

            //Returns a String of the month and date "May 17" ect...
            return date.getDisplayName(month, Calendar.SHORT, Locale.getDefault()) + " " + date.get(Calendar.DAY_OF_MONTH);
        }
    }

    public String getFormattedTime(Calendar date){
        // HOUR runs 0 to 11, so 0 (midnight or noon) prints as 12, and AM_PM 0 means am. Minutes
        // are padded to two digits with Locale.US. For example, 13:05 gives HOUR 1, MINUTE 5 and
        // AM_PM 1, so the result is "1:05pm", with no space before the suffix.
        return (date.get(Calendar.HOUR) == 0 ? 12 : date.get(Calendar.HOUR)) + ":" + String.format(Locale.US, "%02d", date.get(Calendar.MINUTE)) + "" + (date.get(Calendar.AM_PM) == 0 ? "am" : "pm");
    }

    public String getBeaconID(){
        // Calls into beaconHolder directly, so it requires one to have been parsed or set.
        return beaconHolder.getBeaconId();
    }

    @Override
    public boolean isFollowed() {
        return isFollowed;
    }

    @Override
    public String getServiceDescription(){
        return serviceDescription;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCitygoerName(String citygoerName) {
        this.citygoerName = citygoerName;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setServiceDescription(String serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    @Override
    public String toString() {
        return getType() + "-" + getBeaconHolder().getName() + "-" + getUserName();
    }
}
