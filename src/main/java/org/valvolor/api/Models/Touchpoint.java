/*
 * Models one touchpoint record from the API: the beacon holder, ledger strings, score, responses,
 * answers, goals and needs. It also serves as a touchpoint row in the history list. Some values
 * can arrive under either of two JSON keys. getDate prefers created_at over date, getBeaconHolder
 * prefers homeless over beacon_holder, and the matching setters write both fields so each pair
 * stays equal. Only part of the state crosses a Parcel, and the Parcel constructor reads exactly
 * what writeToParcel writes, in the same order.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.joda.time.DateTime;

public class Touchpoint implements HistoryListItem, Parcelable {


    /**
     * Has no SerializedName, unlike the other fields. getSubtitleString substitutes a default
     * label when it is null or empty.
     */
    private String organizationName;

    @SerializedName("executor")
    private String executor;
    @SerializedName("beacon_id")
    private String beaconId;
    @SerializedName("beacon_holder_name")
    private String beaconHolderName;

    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;


    @SerializedName("description")
    private String description;
    @SerializedName("debit")
    private String debit;
    @SerializedName("credit")
    private String credit;
    @SerializedName("escrow")
    private String escrow;
    @SerializedName("score")
    private Integer score;
    @SerializedName("milestone_bonus")
    private MilestoneBonus milestoneBonus;
    /**
     * responses and answers start as empty lists, while goals, goalActions and needs start null,
     * so callers must check those three for null.
     */
    @SerializedName("responses")
    private List<Response> responses = new ArrayList<>();
    @SerializedName("answers")
    private List<TouchpointAnswer> answers = new ArrayList<>();
    @SerializedName("goals")
    private List<BHGoal> goals = null;
    @SerializedName("goal_actions")
    private List<GoalAction> goalActions = null;
    @SerializedName("needs")
    private List<Need> needs = null;
    @SerializedName("public")
    private Boolean isPublic;

    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("homeless")
    private BeaconHolder homeless;

    @SerializedName("date")
    private Date date;

    @SerializedName("id")
    private Integer id;

    @SerializedName("relations")
    private TouchpointRelations relations;

    /**
     * Marks a placeholder touchpoint. It is not written to the parcel; only setEmpty or
     * getEmptyTouchpoint sets it true.
     */
    private boolean empty;

    /**
     * Builds a placeholder with every field at its default and empty set, for callers that check
     * isEmpty.
     */
    public static Touchpoint getEmptyTouchpoint(){
        Touchpoint t = new Touchpoint();
        t.setEmpty(true);
        return t;
    }

    public Touchpoint(){
        empty = false;
    }

    /**
     * Fields beyond those read here, such as organizationName, answers, goals, dates and
     * relations, return to their initial values. setBeaconHolder fills both holder fields.
     */
    public Touchpoint (Parcel in){
        empty = false;
        setId(in.readInt());
        setExecutor(in.readString());
        setBeaconId(in.readString());
        setBeaconHolderName(in.readString());
        setDescription(in.readString());
        setDebit(in.readString());
        setCredit(in.readString());
        setEscrow(in.readString());
        setScore(in.readInt());
        setBeaconHolder((BeaconHolder)in.readParcelable(BeaconHolder.class.getClassLoader()));
        // writeToParcel always writes an array, possibly of length zero, so responses is never
        // null here.
        Parcelable[] responses = in.readParcelableArray(Response.class.getClassLoader());
        List<Response> resp = new ArrayList<>();
        for(int i=0; i<responses.length; i++){
            resp.add((Response)responses[i]);
        }
        setResponses(resp);
    }

    public boolean isEmpty(){ return empty; }

    public Integer getId() {
        // A missing id reads as 0, which lets writeToParcel call writeInt without unboxing null.
        return id==null?0:id;
    }

    public String getExecutor() {
        return executor;
    }

    public String getBeaconId() {
        return beaconId;
    }

    public String getBeaconHolderName() {
        return beaconHolderName;
    }

    public String getDescription() {
        return description;
    }

    public String getDebit() {
        return debit;
    }

    public String getCredit() {
        return credit;
    }

    public String getEscrow() {
        return escrow;
    }

    public Integer getScore() {
        return score;
    }

    public List<Response> getResponses() {
        return responses;
    }

    public Date getDate() {
        return createdAt != null ? createdAt : date;
    }

    public BeaconHolder getBeaconHolder() {
        return homeless != null ? homeless : beaconHolder;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public MilestoneBonus getMilestoneBonus() {
        return milestoneBonus;
    }

    public List<BHGoal> getGoals() { return goals; }

    public List<GoalAction> getGoalActions() {
        return goalActions;
    }

    public List<Need> getNeeds() { return needs; }

    public boolean isPublic() {
        // A missing or null public value counts as false.
        return Boolean.TRUE.equals(isPublic);
    }

    public List<TouchpointAnswer> getAnswers() { return answers; }

    public TouchpointRelations getRelations() { return relations; }

    public void setAnswers(List<TouchpointAnswer> answers) { this.answers = answers; }

    public void setPublic(Boolean aPublic) {
        isPublic = aPublic;
    }

    public void setMilestoneBonus(MilestoneBonus milestoneBonus) {
        this.milestoneBonus = milestoneBonus;
    }

    public void setGoals(List<BHGoal> goals){ this.goals = goals; }

    public void setGoalActions(List<GoalAction> goalActions) {
        this.goalActions = goalActions;
    }

    public void setNeeds(List<Need> needs) { this.needs = needs; }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setResponses(List<Response> responses) {
        this.responses = responses;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setEscrow(String escrow) {
        this.escrow = escrow;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDebit(String debit) {
        this.debit = debit;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setBeaconHolderName(String beaconHolderName) {
        this.beaconHolderName = beaconHolderName;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public void setId(Integer id) { this.id = id; }

    public void setDate(Date date) {
        // Writing both fields keeps getDate and getItemDate in agreement, since getItemDate reads
        // only date.
        this.createdAt = date;
        this.date = date;
    }

    public void setBeaconHolder(BeaconHolder bh){
        this.homeless = bh;
        this.beaconHolder = bh;
    }

    public void setOrganizationName(String orgName) {this.organizationName = orgName; }

    @Override
    public String getTitleString() {
        // Uses beacon_holder_name, not the holder object's name as Sighting does.
        return getBeaconHolderName();
    }

    @Override
    public String getSubtitleString() {
        StringBuilder builder = new StringBuilder();
        // A null or empty organization name is replaced by a fixed default label before the
        // sentence is built.
        String org = organizationName==null || organizationName.isEmpty() ? "A Samaritan Nonprofit Partner" : getOrganizationName();
        builder.append(org).append(" helped ").append(getBeaconHolderName()).append(" renew their beacon");
        return builder.toString();
    }

    @Override
    public DateTime getItemDate() {
        DateTime retreivedDateTime;
        // Reads only date, not createdAt, so a touchpoint whose JSON carried only created_at
        // yields null here even though getDate returns a value.
        if(date==null){
            retreivedDateTime = null;
        }else{
            retreivedDateTime = new DateTime(date);
        }
        return retreivedDateTime;
    }

    @Override
    public String getAmount() {
        return null;
    }

    @Override
    public String getPhotoURL() {
        // Uses the same homeless-first lookup as getBeaconHolder and needs one of the two holders
        // to be set.
        return getBeaconHolder().getPhoto();
    }

    @Override
    public HistoryListItemType getItemType() {
        return HistoryListItemType.TOUCHPOINT;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getId maps null to 0, so a touchpoint without an id comes back from the parcel with id
        // 0.
        dest.writeInt(getId());
        dest.writeString(getExecutor());
        dest.writeString(getBeaconId());
        dest.writeString(getBeaconHolderName());
        dest.writeString(getDescription());
        dest.writeString(getDebit());
        dest.writeString(getCredit());
        dest.writeString(getEscrow());
        // getScore is unboxed here, so score must be non-null before parcelling.
        dest.writeInt(getScore());

        dest.writeParcelable(getBeaconHolder(),flags);
        // Copies responses into an array for writeParcelableArray; the list must be non-null.
        List<Response> responses = getResponses();
        Response[] respArray = new Response[responses.size()];
        for (int i=0 ; i<responses.size(); i++){
            respArray[i] = responses.get(i);
        }
        dest.writeParcelableArray(respArray, flags);
    }

    public static final Creator CREATOR = new Creator() {
        public Touchpoint createFromParcel(Parcel in) {
            return new Touchpoint(in);
        }

        public Touchpoint[] newArray(int size) {
            return new Touchpoint[size];
        }
    };
}
