/*
 * Holds a message sent to a user about a beacon holder: read from JSON by Gson, passed between
 * Android components as a Parcelable, and sorted newest first. As a BeaconHolder.HistoryItem it
 * exposes the message, a label built from the sender's name, and the sender object. The Parcel
 * constructor and writeToParcel must keep the same field order. Each nullable Integer is preceded
 * by a marker byte, and each nullable Boolean is written as a three-state byte. compareTo parses
 * both createdAt strings with a fixed pattern on every call, so each item being sorted needs a
 * createdAt in that form.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Encouragement implements BeaconHolder.HistoryItem, Parcelable, Comparable<Encouragement> {

    @SerializedName("id")
    private Integer id;
    @SerializedName("sender_id")
    private Integer senderId;
    @SerializedName("user_id")
    private Integer userId;
    @SerializedName("should_credit_user")
    private Boolean shouldCreditUser;
    @SerializedName("message")
    private String message;
    @SerializedName("read")
    private Boolean read;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;
    @SerializedName("should_credit_sender")
    private Boolean shouldCreditSender;
    @SerializedName("payment_id")
    private Integer paymentId;
    @SerializedName("user")
    private EncouragementSender user;

    /**
     * Leaves every field null; Gson can build an instance through this constructor and then set
     * the annotated fields.
     */
    public Encouragement() {
    }

    /**
     * Only senderId is set; every other field starts null.
     */
    public Encouragement(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Boolean getShouldCreditUser() {
        return shouldCreditUser;
    }

    public void setShouldCreditUser(Boolean shouldCreditUser) {
        this.shouldCreditUser = shouldCreditUser;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public EncouragementSender getUser() {
        return user;
    }

    public void setUser(EncouragementSender user) {
        this.user = user;
    }

    @Override
    public String getHistoryLabel() {
        // A sender whose name is empty gets the same fallback label as having no sender at all.
        if (user != null && !user.getName().isEmpty()) {
            return "New message from " + user.getName();
        } else {
            return "New message from A Samaritan";
        }
    }

    @Override
    public EncouragementSender getSender() {
        // Returns the same object as getUser, the "user" JSON entry.
        return this.user;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it delegates to the protected
     * constructor below.
     */
    public static final Creator<Encouragement> CREATOR = new Creator<Encouragement>() {
        @Override
        public Encouragement createFromParcel(Parcel in) {
            return new Encouragement(in);
        }

        @Override
        public Encouragement[] newArray(int size) {
            return new Encouragement[size];
        }
    };

    protected Encouragement(Parcel in) {
        // A marker byte of 0 means the value is null and no int follows; any other marker means an
        // int follows. The order is id, userId, senderId, matching writeToParcel.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        if (in.readByte() == 0) {
            userId = null;
        } else {
            userId = in.readInt();
        }
        if (in.readByte() == 0) {
            senderId = null;
        } else {
            senderId = in.readInt();
        }
        byte tmpShouldCreditUser = in.readByte();
        // Tri-state decoding: 0 is null, 1 is true, and any other byte is false. writeToParcel
        // writes 2 for false.
        shouldCreditUser = tmpShouldCreditUser == 0 ? null : tmpShouldCreditUser == 1 ? true : false;
        message = in.readString();
        byte tmpRead = in.readByte();
        read = tmpRead == 0 ? null : tmpRead == 1 ? true : false;
        createdAt = in.readString();
        updatedAt = in.readString();
        // Both nested objects are read with their own class loaders, in the same order they are
        // written: beaconHolder, then user.
        beaconHolder = (BeaconHolder) in.readParcelable(BeaconHolder.class.getClassLoader());
        user = (EncouragementSender) in.readParcelable(EncouragementSender.class.getClassLoader());
        byte tmpShouldCreditSender = in.readByte();
        shouldCreditSender = tmpShouldCreditSender == 0 ? null : tmpShouldCreditSender == 1 ? true : false;
        // paymentId comes last, after shouldCreditSender, using the same marker-byte scheme as the
        // other Integers.
        if (in.readByte() == 0) {
            paymentId = null;
        } else {
            paymentId = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor exactly; reordering either side alone
        // shifts and misreads every later field.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        if (userId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(userId);
        }
        if (senderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(senderId);
        }
        // For example, shouldCreditUser false writes 2, which reads back as false; null writes 0,
        // which reads back as null.
        dest.writeByte((byte) (shouldCreditUser == null ? 0 : shouldCreditUser ? 1 : 2));
        dest.writeString(message);
        dest.writeByte((byte) (read == null ? 0 : read ? 1 : 2));
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeParcelable(beaconHolder, flags);
        dest.writeParcelable(user, flags);
        dest.writeByte((byte) (shouldCreditSender == null ? 0 : shouldCreditSender ? 1 : 2));
        if (paymentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(paymentId);
        }
    }

    @Override
    public int compareTo(Encouragement otherEncouragement) {
        // The pattern expects year-month-day, a literal T, hours:minutes:seconds, milliseconds,
        // and then a zone offset. A createdAt that is null or shaped differently makes parse
        // throw, which aborts the whole sort.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        DateTime thisTime = DateTime.parse(getCreatedAt(), formatter);
        DateTime otherTime = DateTime.parse(otherEncouragement.getCreatedAt(), formatter);

        // Sorted in REVERSE order (most recent first)
        if (thisTime.isBefore(otherTime)) {
            // An earlier item returns 1 so it sorts after a later one. For example, if A is at
            // 10:00 and B is at 11:00, A.compareTo(B) is 1 and the sorted order is B, A.
            return 1;
        } else if (thisTime.isAfter(otherTime)) {
            return -1;
        } else {
            return 0;
        }
    }
}
