/*
 * Holds a beacon holder's profile as read from JSON through Gson field mappings and passed between
 * Android components as a Parcelable. The profile stage string drives the is* checks, each of
 * which compares it against the stage constants. The last check-in date drives expiry: expiry
 * falls 30 days later, and getRemainingDays counts down toward zero. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, using a presence byte before nullable
 * numbers and a three-value byte for Booleans. The check-in date crosses the parcel as formatted
 * text and is parsed back on the other side.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconHolder implements Parcelable {

    /**
     * Beacon id that virtualProfile assigns to the profiles it builds.
     */
    public static final String NEW_VIRTUAL_BEACON = "New Virtual Beacon";

    /* beacon stages */
    public static final String LIVE = "LIVE"; // Aka Public
    public static final String EXITED = "EXITED";
    public static final String TEMPLATE = "TEMPLATE";
    public static final String DRAFT = "DRAFT";
    public static final String NEEDS_REVIEW = "NEEDS_REVIEW";

    /**
     * The stage values that profileStages copies. The is* checks compare profileStage with these
     * same strings using equals, so case must match exactly.
     */
    public static final String[] PROFILE_STAGES = {
            LIVE,
            EXITED,
            TEMPLATE,
            DRAFT,
            NEEDS_REVIEW
    };

    @SerializedName("followers_count")
    private Integer followersCount;

    @SerializedName("walkers_count")
    private Integer walkersCount;

    /**
     * Holds -1 until JSON or a setter supplies a value. The parcel carries it as a plain int.
     */
    @SerializedName("last_touchpoint_id")
    private Integer lastTouchpointId = -1;

    /**
     * Not written to the parcel, so after unparceling it is null until setLastTouchpoint runs.
     */
    private Touchpoint lastTouchpoint;

    /**
     * virtual starts false both here and in the Parcel constructor. Only setVirtual or
     * virtualProfile turn it on.
     */
    public BeaconHolder() {
        this.virtual = false;
    }

    /**
     * Contract for entries shown in a profile's history: a label, the sender and the message text.
     */
    public interface HistoryItem {
        String getHistoryLabel();
        EncouragementSender getSender();
        String getMessage();
    }

    /**
     * toString yields the lowercase word, for example ENABLE gives enable.
     */
    public enum BeaconState {
        ENABLE("enable"),
        DISABLE("disable");

        private final String state;

        BeaconState(String state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return this.state;
        }
    }
    /**
     * Levels run from 3 down to 0, matching the integers that getBatteryLife maps from
     * battery_life.
     */
    public enum BatteryLife {
        HIGH(3),
        MEDIUM_HIGH(2),
        MEDIUM_LOW(1),
        LOW(0);
        private final int batteryLife;

        BatteryLife(int batteryLife) {
            this.batteryLife = batteryLife;
        }

    }

    public String getBeaconId() {
        return beaconId;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("handle")
    private String handle;
    @SerializedName("description")
    private String description;
    @SerializedName("balance")
    private Double balance;
    @SerializedName("escrow")
    private Double escrow;
    @SerializedName("beacon_enabled")
    private Boolean beaconEnabled;
    @SerializedName("last_checkin")
    private Date lastCheckin;
    @SerializedName("battery_life")
    private Integer batteryLife;
    @SerializedName("photo")
    private String photo;
    @SerializedName("notification_photo")
    private String notificationPhoto;
    /**
     * Two separate keys, becon_id and beacon_id, fill two separate fields, and each is parceled on
     * its own.
     */
    @SerializedName("becon_id")
    private String beconId;
    @SerializedName("beacon_id")
    private String beaconId;
    @SerializedName("age")
    private String age;
    @SerializedName("is_seller")
    private Boolean isSeller;
    @SerializedName("icebreaker")
    private String icebreaker;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("profile_enabled")
    private Boolean profileEnabled;
    @SerializedName("exited")
    private Boolean exited;
    /**
     * Gson fills this from either full_skills or skills. getSkills and getFullSkills both return
     * this same list.
     */
    @SerializedName(alternate = {"skills"}, value = "full_skills")
    @Expose
    private List<Skill> fullSkills = null;

    @SerializedName("subscribed")
    private Boolean subscribed;

    @SerializedName("previously_given")
    private Boolean previouslyGiven;

    @SerializedName("needs_review")
    private Boolean needsReview;

    @SerializedName("is_development")
    @Expose
    private Boolean isDevelopment;
    @SerializedName("profile_stage")
    private String profileStage;
    /**
     * Neither list is written to the parcel, so both are null after unparceling until set again.
     */
    private List<Encouragement> encouragements;
    private List<TimelineItem> timeline;

    @SerializedName("organization")
    private Organization organization;

    @SerializedName("mobile_photo")
    private String mobilePhoto;

    @SerializedName("homeless_since")
    private String homelessSince;

    /**
     * Marks a profile built in the app by virtualProfile. The parcel does not carry it.
     */
    private boolean virtual;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added to one side
     * must be added to the other at the same position, or every later read shifts onto the wrong
     * bytes.
     */
    protected BeaconHolder(Parcel in) {
        this.virtual = false;
        // A leading byte of 0 means the value was null and no int follows it.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        name = in.readString();
        handle = in.readString();
        description = in.readString();
        if (in.readByte() == 0) {
            balance = null;
        } else {
            balance = in.readDouble();
        }
        if (in.readByte() == 0) {
            escrow = null;
        } else {
            escrow = in.readDouble();
        }
        byte tmpBeaconEnabled = in.readByte();
        // Three-value byte: 0 restores null, 1 gives true and 2 gives false.
        beaconEnabled = tmpBeaconEnabled == 0 ? null : tmpBeaconEnabled == 1;
        if (in.readByte() == 0) {
            batteryLife = null;
        } else {
            batteryLife = in.readInt();
        }
        photo = in.readString();
        notificationPhoto = in.readString();
        beconId = in.readString();
        beaconId = in.readString();
        age = in.readString();
        byte tmpIsSeller = in.readByte();
        // Here only a byte of 1 yields true; both 0 and 2 yield false. The same rule holds for the
        // flags read below.
        isSeller = tmpIsSeller != 0 && tmpIsSeller == 1;
        icebreaker = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        byte tmpProfileEnabled = in.readByte();
        profileEnabled = tmpProfileEnabled != 0 && tmpProfileEnabled == 1;
        byte tmpExited = in.readByte();
        exited = tmpExited != 0 && tmpExited == 1;
        byte tmpSubscribed = in.readByte();
        subscribed = tmpSubscribed != 0 && tmpSubscribed == 1;
        byte tmpPreviouslyGiven = in.readByte();
        previouslyGiven = tmpPreviouslyGiven != 0 && tmpPreviouslyGiven == 1;
        byte tmpNeedsReview = in.readByte();
        needsReview = tmpNeedsReview != 0 && tmpNeedsReview == 1;
        byte tmpIsDevelopment = in.readByte();
        isDevelopment = tmpIsDevelopment != 0 && tmpIsDevelopment == 1;
        profileStage = in.readString();
        // The check-in arrives as text produced by getLastCheckinFormated. An empty string leaves
        // lastCheckin null, and the finest precision kept is seconds.
        setFormatedLastCheckin(in.readString());
        lastTouchpointId = in.readInt();
        // Passes Organization's class loader so the nested Parcelable can be rebuilt.
        organization = in.readParcelable(Organization.class.getClassLoader());
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Takes the text before the first space, so "Ana Lee" gives "Ana". A null or empty name gives
     * the fixed fallback instead.
     */
    public String getFirstName() {
        if (this.name != null && !this.name.isEmpty()) {
            return this.name.split(" ")[0];
        } else {
            return "Beacon Holder";
        }
    }


    public String getHandle() {
        return handle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each # becomes an opening h2 tag and each line break closes one, so "# Title\r\nBody"
     * becomes "<h2> Title</h2>\nBody". When any \r\n is present, only \r\n breaks are rewritten;
     * otherwise bare \n breaks are.
     */
    public String getParsedDescription() {
        if (description.contains("\r\n")) {
            return description.replace("#", "<h2>").replace("\r\n", "</h2>\n");
        }

        return description.replace("#", "<h2>").replace("\n", "</h2>\n");
    }

    public Double getBalance() {
        return balance;
    }

    public Double getEscrow() {
        return escrow;
    }

    public Boolean getBeaconEnabled() {
        return beaconEnabled;
    }

    /**
     * Switching on a null batteryLife throws while unboxing, and the catch maps that to LOW. The
     * values 3, 2 and 1 map to their levels, and any other number, such as 7 or -1, maps to LOW.
     */
    public BatteryLife getBatteryLife() {
        try {
            switch (batteryLife) {
                case 3:
                    return BatteryLife.HIGH;

                case 2:
                    return BatteryLife.MEDIUM_HIGH;

                case 1:
                    return BatteryLife.MEDIUM_LOW;

                default:
                    return BatteryLife.LOW;
            }
        } catch (Exception e) {
            return BatteryLife.LOW;
        }
    }

    public String getPhoto() {
        return photo;
    }

    public String getNotificationPhoto() {
        return notificationPhoto;
    }

    public String getBeconId() {
        return beconId;
    }

    public String getAge() {
        return age;
    }

    public Boolean getIsSeller() {
        return isSeller;
    }

    public String getIcebreaker() {
        return icebreaker;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Boolean getNeedsReview() {
        return needsReview;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Returns the same stored list as getFullSkills.
     */
    public List<Skill> getSkills() {
        return fullSkills;
    }

    public List<Skill> getFullSkills() {
        return this.fullSkills;
    }

    public Boolean getProfileEnabled() {
        return profileEnabled;
    }

    public Boolean getExited() { return this.exited; }

    public Boolean getPreviouslyGiven() {
        return previouslyGiven;
    }

    public Boolean getIsDevelopment() {
        return isDevelopment;
    }

    public String getProfileStage() {
        return profileStage;
    }

    public boolean isLive() {
        return this.getProfileStage() != null && this.getProfileStage().equals(LIVE);
    }
    public boolean isDraft() {
        return this.getProfileStage() != null && this.getProfileStage().equals(DRAFT);
    }

    public boolean isNeedsReview() {
        return this.getProfileStage() != null && this.getProfileStage().equals(NEEDS_REVIEW);
    }

    /**
     * Any stage other than LIVE or EXITED counts as editable, including TEMPLATE and unknown
     * strings. A null stage does not.
     */
    public boolean isEditable() {
        return this.getProfileStage() != null && (!this.getProfileStage().equals(LIVE) && !this.getProfileStage().equals(EXITED));
    }

    public boolean isExited() {
        return this.getProfileStage() != null && (this.getProfileStage().equals(EXITED));
    }

    public boolean isTemplate() {
        return this.getProfileStage() != null && this.getProfileStage().equals(TEMPLATE);
    }

    public boolean isPublic() {
        return this.getProfileStage() != null && (this.getProfileStage().equals(LIVE));
    }

    /**
     * Returns true for every stage except LIVE, including a null stage, because isPublic is false
     * in all those cases.
     */
    public boolean isPrivate() {
        List<String> privateStages = Arrays.asList(
                EXITED, NEEDS_REVIEW, DRAFT);
        return !this.isPublic() || privateStages.contains(this.getProfileStage());
    }

    /**
     * With no check-in, the calendar holds the current time.
     */
    public Calendar getLastCheckin() {
        Calendar cal = Calendar.getInstance();
        if (lastCheckin != null) {
            cal.setTime(lastCheckin);
        }

        return cal;
    }

    public String getLastCheckinFormated() {
        if (lastCheckin != null) {
            // Formats in the device's default time zone. setFormatedLastCheckin parses this same
            // pattern, and an empty string stands for no check-in.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return df.format(lastCheckin);
        }

        return "";
    }

    /**
     * Expiry is 30 calendar days after the last check-in, or after the current time when there is
     * no check-in.
     */
    public Calendar getExpirationDate() {
        Calendar cal = Calendar.getInstance();
        if (lastCheckin != null) {
            cal.setTime(lastCheckin);
        }
        cal.add(Calendar.DATE, 30);
        return cal;
    }

    public int getRemainingDays() {
        Calendar expirationTime = getExpirationDate();
        Calendar now = Calendar.getInstance();

        // Milliseconds between expiry and now. The value is negative once expiry has passed.
        long diff = expirationTime.getTime().getTime() - now.getTime().getTime();
        // TimeUnit truncates toward zero and then one is added. With 19.6 days left this gives 19
        // + 1 = 20. Half a day past expiry gives 0 + 1 = 1. 2.5 days past gives -2 + 1 = -1, which
        // is clamped to 0.
        int remainingDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;

        return remainingDays < 0 ? 0 : remainingDays;

    }

    public List<Encouragement> getEncouragements() {
        return encouragements;
    }

    /**
     * Creates and stores an empty list on the first call, so items added to the returned list stay
     * on this profile.
     */
    public List<TimelineItem> getTimeline() {
        if (timeline == null) {
            timeline = new ArrayList<>();
        }
        return timeline;
    }

    public Organization getOrganization() {
        return organization;
    }

    public Integer getLastTouchpointId() {
        return lastTouchpointId;
    }

    public String getMobilePhoto() {
        return mobilePhoto;
    }

    public String getHomelessSince() {
        return homelessSince;
    }

    public Boolean getSeller() {
        return isSeller;
    }

    public Boolean getDevelopment() {
        return isDevelopment;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public Integer getWalkersCount() {
        return walkersCount;
    }

    public Touchpoint getLastTouchpoint() {
        return lastTouchpoint;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setEscrow(Double escrow) {
        this.escrow = escrow;
    }

    public void setBeaconEnabled(Boolean beaconEnabled) {
        this.beaconEnabled = beaconEnabled;
    }

    public void setLastCheckin(Date lastCheckin) {
        this.lastCheckin = lastCheckin;
    }

    public void setBatteryLife(Integer batteryLife) {
        this.batteryLife = batteryLife;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setNotificationPhoto(String notificationPhoto) {
        this.notificationPhoto = notificationPhoto;
    }

    public void setBeconId(String beconId) {
        this.beconId = beconId;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setIsSeller(Boolean isSeller) {
        this.isSeller = isSeller;
    }

    public void setIcebreaker(String icebreaker) {
        this.icebreaker = icebreaker;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Wraps each name in a new Skill and replaces the current list. A null argument throws when
     * the loop starts.
     */
    public void setSkills(List<String> skills) {
        List<Skill> fullSkills = new ArrayList<>();
        for (String skillName: skills) {
            fullSkills.add(new Skill(skillName));
        }
        this.fullSkills = fullSkills;
    }

    public void setFullSkills(List<Skill> skills) {
        this.fullSkills = skills;
    }

    public void setProfileEnabled(Boolean profileEnabled) {
        this.profileEnabled = profileEnabled;
    }

    public void setExited(Boolean exited) { this.exited = exited; }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setPreviouslyGiven(Boolean previouslyGiven) {
        this.previouslyGiven = previouslyGiven;
    }

    public void setNeedsReview(Boolean needsReview) {
        this.needsReview = needsReview;
    }

    public void setIsDevelopment(Boolean isDevelopment) {
        this.isDevelopment = isDevelopment;
    }

    public void setProfileStage(String profileStage) {
        this.profileStage = profileStage;
    }

    public void setEncouragements(List<Encouragement> encouragements) {
        this.encouragements = encouragements;
    }

    public void setTimeline(List<TimelineItem> timeline) {
        this.timeline = timeline;
    }

    /**
     * An empty string leaves lastCheckin untouched. Text that does not match yyyy-MM-dd HH:mm:ss
     * sets it to null.
     */
    public void setFormatedLastCheckin(String lastCheckin) {
        if (!lastCheckin.isEmpty()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = df.parse(lastCheckin);
                this.lastCheckin = date;
            } catch (ParseException e) {
                this.lastCheckin = null;
            }
        }
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void setLastTouchpointId(Integer lastTouchpointId) {
        this.lastTouchpointId = lastTouchpointId;
    }

    public void setMobilePhoto(String mobilePhoto) {
        this.mobilePhoto = mobilePhoto;
    }

    public void setHomelessSince(String homelessSince) {
        this.homelessSince = homelessSince;
    }

    public void setSeller(Boolean seller) {
        isSeller = seller;
    }

    public void setDevelopment(Boolean development) {
        isDevelopment = development;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public void setWalkersCount(Integer walkersCount) {
        this.walkersCount = walkersCount;
    }

    public void setLastTouchpoint(Touchpoint lastTouchpoint) {
        this.lastTouchpoint = lastTouchpoint;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    /**
     * Returns the full description unchanged; no shortening happens here.
     */
    public String getDescriptionSummarize() {
        return description;
    }

    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<BeaconHolder> CREATOR = new Creator<BeaconHolder>() {
        @Override
        public BeaconHolder createFromParcel(Parcel in) {
            return new BeaconHolder(in);
        }

        @Override
        public BeaconHolder[] newArray(int size) {
            return new BeaconHolder[size];
        }
    };

    /**
     * Builds a TEMPLATE profile flagged as virtual, with the placeholder beacon id and every other
     * field at its default.
     */
    public static BeaconHolder virtualProfile() {
        BeaconHolder profile = new BeaconHolder();
        profile.setBeaconId(NEW_VIRTUAL_BEACON);
        profile.setVirtual(true);
        profile.setProfileStage(TEMPLATE);
        return profile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte and then the value, matching the checks in the Parcel
        // constructor.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(name);
        dest.writeString(handle);
        dest.writeString(description);
        if (balance == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(balance);
        }
        if (escrow == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(escrow);
        }
        // Booleans are written as 0 for null, 1 for true and 2 for false.
        dest.writeByte((byte) (beaconEnabled == null ? 0 : beaconEnabled ? 1 : 2));
        if (batteryLife == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(batteryLife);
        }
        dest.writeString(photo);
        dest.writeString(notificationPhoto);
        dest.writeString(beconId);
        dest.writeString(beaconId);
        dest.writeString(age);
        dest.writeByte((byte) (isSeller == null ? 0 : isSeller ? 1 : 2));
        dest.writeString(icebreaker);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeByte((byte) (profileEnabled == null ? 0 : profileEnabled ? 1 : 2));
        dest.writeByte((byte) (exited == null ? 0 : exited ? 1 : 2));
        dest.writeByte((byte) (subscribed == null ? 0 : subscribed ? 1 : 2));
        dest.writeByte((byte) (previouslyGiven == null ? 0 : previouslyGiven ? 1 : 2));
        dest.writeByte((byte) (needsReview == null ? 0 : needsReview ? 1 : 2));
        dest.writeByte((byte) (isDevelopment == null ? 0 : isDevelopment ? 1 : 2));
        dest.writeString(profileStage);
        // Sends the check-in as text, or an empty string when there is none. Milliseconds are
        // dropped on the way.
        dest.writeString(getLastCheckinFormated());
        // Unboxed to a plain int, matching the readInt in the Parcel constructor.
        dest.writeInt(lastTouchpointId);
        dest.writeParcelable(this.organization, flags);
    }

    /**
     * Returns a new mutable list on each call, so callers can change it without touching
     * PROFILE_STAGES.
     */
    public static ArrayList<String> profileStages() {
        ArrayList<String> collection = new ArrayList<String>();
        collection.addAll(Arrays.asList(PROFILE_STAGES));
        return collection;
    }

    public int getTotalFollowers() {
        return 0;
    }
}
