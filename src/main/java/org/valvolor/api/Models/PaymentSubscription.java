/*
 * Models a recurring payment subscription that is read from JSON and passed between Android
 * components as a Parcelable. The Parcel holds id, amount, beaconId, interval and startTime in
 * that order, and the Parcel constructor reads them back in the same order. paymentMethod and
 * paymentMethodToken are not written to the Parcel. getSubscriptionDescription turns startTime and
 * interval into a readable schedule line.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class PaymentSubscription implements Parcelable {

    /**
     * Defaults to -1, so an instance with no id from the JSON counts as nonexistent in
     * isNonExistentSubscription.
     */
    @SerializedName("id")
    private Integer id = -1;

    @SerializedName("amount")
    private Float amount = 0f;

    @SerializedName("beacon_id")
    private String beaconId;

    @SerializedName("start_time")
    private String startTime = "";

    @SerializedName("interval")
    private String interval = "";

    @SerializedName("payment_method")
    private PaymentMethod paymentMethod;

    @SerializedName("payment_method_token")
    private String paymentMethodToken;

    /**
     * Gson uses this constructor when one exists, so these empty strings and the field defaults
     * stay wherever the JSON leaves out a key.
     */
    public PaymentSubscription() {
        paymentMethodToken = "";
        beaconId = "";
    }

    /**
     * A first byte of 0 means id was null; any other value means an int follows. The read order
     * must match writeToParcel, or later fields are read from the wrong places. paymentMethodToken
     * stays null here.
     */
    protected PaymentSubscription(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        amount = in.readFloat();
        beaconId = in.readString();
        interval = in.readString();
        startTime = in.readString();
    }

    public static final Creator<PaymentSubscription> CREATOR = new Creator<PaymentSubscription>() {
        @Override
        public PaymentSubscription createFromParcel(Parcel in) {
            return new PaymentSubscription(in);
        }

        @Override
        public PaymentSubscription[] newArray(int size) {
            return new PaymentSubscription[size];
        }
    };

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    /**
     * Gives "" in place of null, so callers never get null.
     */
    public String getBeaconId() {
        return beaconId == null ? "" : beaconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    public void setPaymentMethodToken(String token) {
        this.paymentMethodToken = token;
    }

    /**
     * Gets a user readable subscription description.
     * */
    public String getSubscriptionDescription() {
        // startTime is parsed as ISO 8601 and interval as a whole number of days; an empty or
        // malformed value makes the parse throw. The next date adds interval times (whole months
        // elapsed plus one) days to the start. For example, with interval "30" and 2 full months
        // elapsed, it is the start plus 90 days.
        DateTimeFormatter fmt2 = ISODateTimeFormat.dateTimeParser();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM dd, yyyy.");
        DateTime startTIme = fmt2.parseDateTime(startTime);
        DateTime currentTime = new DateTime();
        int monthsDifference = Months.monthsBetween(startTIme, currentTime).getMonths();
        int intervalInt = Integer.parseInt(interval);
        DateTime next = startTIme.plusDays(intervalInt * (monthsDifference + 1));

        return "Started " + fmt.print(startTIme) + " Next donation schedule for " + fmt.print(next);
    }

    /**
     * Unboxes id, so id must be non-null; the default -1 gives true.
     */
    public boolean isNonExistentSubscription() {
        return id < 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A presence byte comes before id so that a null id survives the round trip. amount is
        // unboxed and must be non-null.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(id);
        }
        parcel.writeFloat(amount);
        parcel.writeString(beaconId);
        parcel.writeString(interval);
        parcel.writeString(startTime);
    }

}
