/*
 * Need item for the previous-month form list; Gson parses it, it passes between components as a
 * Parcelable, and it reports itself as an Achievable. Its state comes from the status string,
 * compared with the PENDING, COMPLETED and CANCELED constants, together with the achieved and
 * newNeed flags. getAchievableType turns these into a number that isActiveAchievable reads. The
 * Parcel constructor must read fields in the same order that writeToParcel writes them.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Need implements LCVFormPreviousMonthItem, Parcelable, Achievable {

    @SerializedName("status")
    private String status = "pending";
    @SerializedName("id")
    private Integer id;
    @SerializedName("finished_at")
    private String finishedAt;
    @SerializedName("touchpoint_id")
    private Integer touchpointId;
    @SerializedName("amount")
    private Float amount;

    @SerializedName("description")
    private String description = "";
    @SerializedName("created_at")
    private String createdAt;

    private boolean achieved;
    /**
     * newNeed overrides the status in getAchievableType, which then returns 3.
     */
    private boolean newNeed = false;
    /**
     * Public and read through areControlsEnabled; nothing in this class changes it.
     */
    public boolean controlsEnabled = true;

    public static final String PENDING = "pending";
    public static final String COMPLETED = "completed";
    /**
     * Stored spelling is "cancelled"; getAchievableType has no case for it, so this status gives
     * 2.
     */
    public static final String CANCELED = "cancelled";

    public @SerializedName("relations") NewsfeedRelationsHomelessAndStakedPayments relations;
    public @SerializedName("donations") List<NewsfeedNeedPayment> donations;
    public @SerializedName("need_encouragements") List<Encouragement> needEncouragements;

    /**
     * Gives each field a non-null value, including empty donation and encouragement lists, so
     * writeToParcel can size them; createdAt alone stays null.
     */
    public Need() {
        this.description = "";
        this.status = Need.PENDING;
        this.id = 0;
        this.status = "pending";
        this.finishedAt = "";
        this.touchpointId = 0;
        this.amount = 0f;
        this.description = "";
        this.newNeed = false;
        this.achieved = false;
        this.donations = new ArrayList<>();
        this.needEncouragements = new ArrayList<>();
    }

    /**
     * Each nullable number is preceded by a presence byte, 0 meaning null. Example: a need with id
     * 7 and no amount reads byte 1, then 7, then the description, then byte 0 with no float after
     * it.
     */
    protected Need(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        this.description = in.readString();

        if (in.readByte() == 0) {
            amount = null;
        } else {
            amount = in.readFloat();
        }
        status = in.readString();
        this.createdAt = in.readString();
        this.finishedAt = in.readString();
        if (in.readByte() == 0) {
            touchpointId = null;
        } else {
            touchpointId = in.readInt();
        }
        achieved = in.readByte() != 0;
        this.newNeed = in.readByte() != 0;
        Parcelable[] donationParcelables = in.readParcelableArray(NewsfeedNeedPayment.class.getClassLoader());
        // Arrays.asList wraps the typed copy in a fixed-size list, so adding to or removing from
        // the restored list throws UnsupportedOperationException.
        this.donations = Arrays.asList(donationParcelables != null
                ? Arrays.copyOf(donationParcelables, donationParcelables.length, NewsfeedNeedPayment[].class)
                : null);
        Parcelable[] encouragementParcelables = in.readParcelableArray(Encouragement.class.getClassLoader());
        this.needEncouragements = Arrays.asList(encouragementParcelables != null
                ? Arrays.copyOf(encouragementParcelables, encouragementParcelables.length, Encouragement[].class)
                : null);
    }

    /**
     * Sets only newNeed; the other fields keep their declared values, so id, amount and both lists
     * stay null.
     */
    public Need(boolean newNeed) {
        this.newNeed = false;
        this.newNeed = newNeed;
    }

    /**
     * Uses the no-arg constructor so that every field has a default, then marks the need as new.
     */
    public static Need getNewNeedInstance() {
        Need need = new Need();
        need.setNewNeed(true);

        return need;
    }

    public boolean isNewNeed() {
        return newNeed;
    }

    public void setNewNeed(boolean b) {
        newNeed = b;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() { return createdAt; }

    public String getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public Integer getTouchpointId() {
        return touchpointId;
    }

    public void setTouchpointId(Integer touchpointId) {
        this.touchpointId = touchpointId;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public List<NewsfeedNeedPayment> getDonations() {
        return donations;
    }

    public void setDonations(List<NewsfeedNeedPayment> donations) {
        this.donations = donations;
    }

    public List<Encouragement> getNeedEncouragements() {
        return needEncouragements;
    }

    public void setNeedEncouragements(List<Encouragement> needEncouragements) {
        this.needEncouragements = needEncouragements;
    }

    @Override
    public String getLCVFormDescriptionText() {
        // Adds the formatted amount in parentheses only when it is positive. Description "Rent"
        // with amount 50 gives "Rent (", then the text from Payment.getDisplayCurrency(50), then
        // ")"; amount 0 or null gives just "Rent".
        if (this.amount != null && this.amount > 0)
            return this.getDescription() + " (" + Payment.getDisplayCurrency(amount) + ")";
        else
            return this.getDescription();
    }

    @Override
    public boolean isCompleted() {
        // Case-insensitive, so "Completed" counts here, while getAchievableType compares exactly
        // and returns 2 for it.
        return status.toLowerCase().equals(COMPLETED.toLowerCase());
    }

    @Override
    public boolean canBeMatched() {
        return false;
    }

    @Override
    public boolean wasAchieved() {
        return isAchieved();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(id);
        }
        dest.writeString(description);

        if (amount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(amount);
        }
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(finishedAt);
        if (touchpointId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(touchpointId);
        }
        // Booleans are written as bytes 1 and 0 and read back with a nonzero test.
        dest.writeByte((byte) (achieved ? 1 : 0));
        dest.writeByte((byte) (newNeed ? 1 : 0));
        // The parcel stores arrays, so the lists are copied into typed arrays; the constructor
        // turns them back into lists.
        List<NewsfeedNeedPayment> donationsList = getDonations();
        NewsfeedNeedPayment[] donationsArray = new NewsfeedNeedPayment[donationsList.size()];
        donationsList.toArray(donationsArray);
        dest.writeParcelableArray(donationsArray, flags);
        List<Encouragement> encouragementList = getNeedEncouragements();
        Encouragement[] encouragementArray = new Encouragement[encouragementList.size()];
        encouragementList.toArray(encouragementArray);
        dest.writeParcelableArray(encouragementArray, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Need> CREATOR = new Creator<Need>() {
        @Override
        public Need createFromParcel(Parcel in) {
            return new Need(in);
        }

        @Override
        public Need[] newArray(int size) {
            return new Need[size];
        }
    };

    @Override
    public int getType() {
        // Same value as NEED_ITEM in LCVFormPreviousMonthItem.
        return 1;
    }

    public boolean isActiveAchievable() {
        // getAchievableType in this class never returns 4, so this is false only for new needs.
        return !(this.getAchievableType() == 3
                || this.getAchievableType() == 4);
    }

    @Override
    public int getAchievableType() {
        // newNeed is checked first, so a new need reports 3 whatever its status; otherwise
        // "completed" gives 1, "pending" gives 0, and anything else gives 2.
        if (this.isNewNeed())
            return 3;
        else if (this.getStatus().equals(Need.COMPLETED))
            return 1;
        else if (this.getStatus().equals(Need.PENDING))
            return 0;
        else
            return 2;
    }

    @Override
    public boolean areControlsEnabled() {
        return controlsEnabled;
    }

    public static String getCOMPLETED() {
        return COMPLETED;
    }
}
