/*
 * Represents one giving or redemption transaction that Gson fills from snake_case JSON, Android
 * parcels carry between components, and the history list reads through the HistoryListItem
 * methods. Most fields start with non-null defaults, so the unboxing getters and writeToParcel can
 * work on a freshly built instance. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a parcel holds no field names; a field added to one must be
 * added at the same position in the other. toGivingRequest and fromPendingPayment convert to and
 * from neighbouring request types, and the static getDisplayCurrency overloads format amounts for
 * display.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Payment implements HistoryListItem, Parcelable {

    /**
     * Each boolean travels as a one-element array. readBooleanArray requires the destination
     * length to match the length that was written, so both sides use this constant.
     */
    private static final int PARCEL_BOOLEAN_ARRAY_SIZE = 1;

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel; createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @SerializedName("beacon_id")
    private String beaconId = "";

    @SerializedName("beacon_holder")
    private BeaconHolder beaconHolder;

    @SerializedName("charged")
    private Float charged = 0f;

    @SerializedName("matched")
    private Float matched = 0f;

    /**
     * given and fee hold numbers as text. getStipend parses fee with Float.valueOf, so a
     * non-numeric value throws NumberFormatException there.
     */
    @SerializedName("given")
    private String given = "0.0";

    @SerializedName("fee")
    private String fee = "0.0";

    @SerializedName("matched_by")
    private MatchedBy matchedBy;

    @SerializedName("promo_code")
    private String promoCode = "";

    @SerializedName("transaction_id")
    private String transactionId = "";

    @SerializedName("date")
    private String date = "";

    @SerializedName("amount")
    private Float amount = 0f;

    @SerializedName("donation")
    private Float donation = 0f;

    @SerializedName("fee_amount")
    private Float feeAmount = 0f;

    /**
     * true means a gift and false a redemption; getPaymentType, getItemType and getAmountAsDouble
     * all branch on it.
     */
    @SerializedName("payment_type")
    private Boolean paymentType = true;

    @SerializedName("redeem_transaction_id")
    private String redeemTransactionId = "";

    @SerializedName("braintree_transaction_id")
    private String braintreeTransactionId = "";

    @SerializedName("user_id")
    private Integer userId = 0;

    @SerializedName("homeless_id")
    private Integer homelessId = 0;

    @SerializedName("promo_code_value")
    private Integer promoCodeValue = 0;

    @SerializedName("merchant_name")
    private String merchantName = "";

    @SerializedName("service_description")
    private String serviceDescription = "";

    @SerializedName("description")
    private String description = "";

    /**
     * Has no default. While it is null, getItemDate and writeToParcel use the current time
     * instead, because Joda's DateTime treats a null instant as now.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("organization_name")
    private String organizationName = "";

    @SerializedName("nonprofit_donation")
    private NonprofitDonation nonprofitDonation = new NonprofitDonation();

    private boolean isRecurringPayment = false;
    private String monthlyCharge = "";
    private String beaconHolderName;
    private String beaconHolderHandle;
    private String beaconHolderPhoto;

    /**
     * isNewPayment is set to true for every instance rebuilt from a parcel. pendingPayment can be
     * null, true or false in memory, and isPendingPayment reads null as false.
     */
    private boolean isNewPayment;
    private Boolean pendingPayment;

    public enum PaymentType{
        GIVING, REDEMPTION
    }

    //Constructors

    public Payment() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. It uses setters where they
     * exist and direct assignment for fields without one.
     */
    public Payment(Parcel in) {
        setBeaconId(in.readString());
        setCharged(in.readFloat());
        setGiven(in.readString());
        setFee(in.readString());
        setPromoCode(in.readString());
        setTransactionId(in.readString());
        setDate(in.readString());
        setAmount(in.readFloat());
        setDonation(in.readFloat());
        setFeeAmount(in.readFloat());
        boolean[] boolArray = new boolean[PARCEL_BOOLEAN_ARRAY_SIZE];
        in.readBooleanArray(boolArray);
        setPaymentType(boolArray[0]);
        setRedeemTransactionId(in.readString());
        setBraintreeTransactionId(in.readString());
        setUserId(in.readInt());
        setHomelessId(in.readInt());
        setMerchantName(in.readString());
        setServiceDescription(in.readString());
        setDescription(in.readString());
        // createdAt comes back from the second-precision text written by writeToParcel, in the
        // default time zone on both sides. Milliseconds are lost in the round trip, so
        // 10:15:30.750 returns as 10:15:30.
        DateTime createDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(in.readString());
        setCreatedAt(createDate.toDate());
        setMatched(in.readFloat());
        setPromoCodeValue(in.readInt());
        // Marks every parcel-restored payment as new; no value for this flag is written to the
        // parcel.
        setNewPayment(true);
        beaconHolderName = in.readString();
        beaconHolderHandle = in.readString();
        beaconHolderPhoto = in.readString();
        setBeaconHolder(in.readParcelable(BeaconHolder.class.getClassLoader()));
        setMatchedBy(in.readParcelable(MatchedBy.class.getClassLoader()));
        byte tempPendingPayment = in.readByte();
        // Byte 1 becomes true, while both 0 (unset) and 2 (not pending) become false. An unset
        // value therefore comes back as false rather than null, and isPendingPayment returns false
        // either way.
        pendingPayment = tempPendingPayment == 0 ? false : (tempPendingPayment == 1);
        nonprofitDonation = in.readParcelable(NonprofitDonation.class.getClassLoader());
        boolean[] boolArray2 = new boolean[PARCEL_BOOLEAN_ARRAY_SIZE];
        in.readBooleanArray(boolArray2);
        setRecurringPayment(boolArray2[0]);
        monthlyCharge = in.readString();
        setOrganizationName(in.readString());

    }


    //Getters

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    //Amount of redemption
    public float getRedeemAmount() {
        return amount;
    }

    /*
    The amount that the user will actually pay.
     */
    public float getCharged() {
        return charged;
    }

    /*
    The amount given directly to the beacon
     */
    public float getGiveAmount() {
        // The gift to the beacon is the donation minus the matched part; for example, donation 25
        // and matched 10 give 15.
        return donation - getMatchAmount();
    }

    public float getStipend() {
        return Float.valueOf(fee);
    }

    public String getPromoCode() {
        return promoCode;
    }


    public boolean hasPromo(){
        return promoCode != null;
    }

    /*
    Checks if the promo code covers the full donation amount..
     */
    public boolean isFullPromo(){
        // Compares the direct gift with the promo value. A give amount of 15 against a promo value
        // of 20 is a full promo; 25 against 20 is not.
        return  hasPromo() && getGiveAmount() <= getPromoCodeValue();
    }

    public int getPromoCodeValue(){
        // Returns 0 whenever hasPromo is false, so callers need not check the code first.
        return hasPromo() ? promoCodeValue : 0;
    }

    public String getTransactionId() {
        // Falls back to the Braintree id only when transactionId is null.
        return transactionId == null ? braintreeTransactionId : transactionId;
    }

    public Date getDate() {
        try {
            // Parses the raw date text with this pattern in the default time zone. Text that does
            // not match returns null instead of throwing.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public PaymentType getPaymentType(){
        return paymentType ? PaymentType.GIVING: PaymentType.REDEMPTION;
    }

    public int getUserId() {
        // A null userId maps to -1.
        return userId == null ? -1 : userId;
    }

    public String getMerchantName(){
        return merchantName;
    }

    public String getServiceDescription(){
        return serviceDescription;
    }

    public String getDescription() {
        return description;
    }

    public boolean isMatched(){
        // Requires both the amount and the matcher. Because matched starts at 0f, the result for a
        // default instance depends on matchedBy.
        return matched != null && matchedBy != null;
    }

    public float getMatchAmount(){
        return matched;
    }

    public MatchedBy getMatchedBy(){
        return matchedBy;
    }

    public boolean isNewPayment() {
        return isNewPayment;
    }

    public String getOrganizationName(){ return  organizationName; }

    public String getBeaconId() {
        return beaconId;
    }

    public String getBeaconHolderName(){
        // Prefers the nested beaconHolder, then the name stored from a parcel, and otherwise
        // returns an empty string. getBeaconHolderHandle and getPhotoURL resolve their values in
        // the same order.
        return beaconHolder != null ?
            beaconHolder.getName()
            : beaconHolderName != null && !beaconHolderName.isEmpty() ? beaconHolderName : "";
    }

    public String getBeaconHolderHandle(){
        return beaconHolder != null ?
            beaconHolder.getHandle()
            : beaconHolderHandle != null && !beaconHolderHandle.isEmpty() ? beaconHolderHandle : "";
    }

    public int getHomelessId() { return homelessId; }

    public float getFeeAmount(){ return feeAmount; }

    public Boolean isPendingPayment(){ return pendingPayment != null ? pendingPayment : false; }

    public boolean isRecurringPayment(){ return isRecurringPayment; }

    public String getMonthlyCharge(){ return monthlyCharge; }

    //Setters

    public void setRecurringPayment(boolean recurringPayment) {
        isRecurringPayment = recurringPayment;
    }

    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public void setCharged(Float charged) {
        this.charged = charged;
    }

    public void setGiven(String given) {
        this.given = given;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setDonation(Float donation) {
        this.donation = donation;
    }

    public void setFeeAmount(Float feeAmount){
        this.feeAmount = feeAmount;
    }

    public void setPaymentType(Boolean paymentType) {
        this.paymentType = paymentType;
    }

    public void setRedeemTransactionId(String redeemTransactionId) {
        this.redeemTransactionId = redeemTransactionId;
    }

    public void setBraintreeTransactionId(String braintreeTransactionId) {
        this.braintreeTransactionId = braintreeTransactionId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setHomelessId(Integer homelessId){ this.homelessId = homelessId; }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setServiceDescription(String serviceDescription){
        this.serviceDescription = serviceDescription;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedAt(Date createdAt) {this.createdAt = createdAt;}

    public void setMatched(Float matched){ this.matched = matched; }

    public void setMatchedBy(MatchedBy matchedBy){ this.matchedBy = matchedBy; }

    public void setPromoCodeValue(Integer promoCodeValue){ this.promoCodeValue = promoCodeValue; }

    public void setNewPayment(boolean newPayment) {
        this.isNewPayment = newPayment;
    }

    public void setOrganizationName(String organizationName){ this.organizationName = organizationName; }

    public void setPendingPayment(Boolean pendingPayment){ this.pendingPayment = pendingPayment; }

    public void setMonthlyCharge(String monthlyCharge){ this.monthlyCharge = monthlyCharge; }


    //History List Item methods
    @Override
    public String getTitleString() {
        return getBeaconHolderName();
    }

    public double getAmountAsDouble(){
        // Gifts show the direct give amount and redemptions show the raw amount. Donation 25 with
        // matched 10 shows 15, and a redemption with amount 40 shows 40.
        return getPaymentType() == PaymentType.GIVING ? getGiveAmount() : getRedeemAmount();
    }

    @Override
    public String getAmount() {
        return getDisplayCurrency(getAmountAsDouble());
    }

    @Override
    public DateTime getItemDate() {
        return new DateTime(createdAt);
    }

    @Override
    public String getPhotoURL() {
        return getBeaconHolder() != null ? getBeaconHolder().getPhoto() : beaconHolderPhoto != null && !beaconHolderPhoto.isEmpty() ? beaconHolderPhoto: "";
    }

    @Override
    public String getSubtitleString() {
        // Formats the amount field through the float overload.
        return "Amount Charged " + getDisplayCurrency(amount);
    }

    @Override
    public HistoryListItemType getItemType() {
        // Unboxes paymentType; true maps to DONATION and false to REDEMPTION, matching
        // getPaymentType.
        if(paymentType){
            return HistoryListItemType.DONATION;
        }
        return  HistoryListItemType.REDEMPTION;
    }

    //ValvoLor Methods
    public static String getDisplayCurrency(int amount){
        // Always appends .00 to the whole number, so 5 becomes $5.00.
        return  "$" + amount  + ".00";
    }

    public static String getDisplayCurrency(float amount){
        // Widens to double and reaches the Double overload by autoboxing. Widening can add binary
        // noise, such as 0.1f becoming 0.10000000149011612, which still counts as a fraction.
        return getDisplayCurrency(1.0 * amount);
    }

    public static String getDisplayCurrency(Double amount) {
        // Shows cents only when the fractional part is positive: 12.5 gives $12.50 and 12.0 gives
        // $12. Any fraction is rounded to two places with DecimalFormat's default half-even
        // rounding.
        String currencyPattern = amount - amount.intValue() > 0 ? "$#0.00" : "$#0";
        DecimalFormat usFormat = new DecimalFormat(currencyPattern);
        return usFormat.format(amount);
    }

    /*
    Creates a payment object for display in the history
     */
    public static Payment fromPendingPayment(PendingPayment pendingPayment) {
        // The result counts as pending and as a gift, since paymentType keeps its true default.
        // amount and donation both take the pending amount and matched stays 0f, so getGiveAmount
        // returns the full amount; for example, 20 shows as $20.
        Payment payment = new Payment();
        payment.pendingPayment = true;
        payment.amount = pendingPayment.getAmount();
        payment.donation = pendingPayment.getAmount();
        // No real transaction id exists yet, so this text is built from the pending payment's id
        // and beacon id.
        payment.transactionId = "Pending payment id " + pendingPayment.getId() + " for beacon " + pendingPayment.getBeaconId();
        return payment;
    }


    public GivingRequest toGivingRequest(){
        // The give amount sent is donation minus matched, while the stipend and the total come
        // unchanged from feeAmount and charged.
        GivingRequest request = new GivingRequest(userId);
        request.setShouldCalculate(false);
        request.setGiveAmount(getGiveAmount());
        request.setStipendAmount(feeAmount);
        request.setTotalToCharge(charged);
        request.setRecurringGiving(isRecurringPayment);
        if(hasPromo()){
            request.setPromo(promoCode, promoCodeValue);
        }
        if(isMatched()){
            // Sends only the single matchedBy, wrapped in a one-element list, and only when both
            // matched and matchedBy are set.
            ArrayList<MatchedBy> matches = new ArrayList<MatchedBy>();
            matches.add(matchedBy);
            request.setMatches(matches);
        }
        // A nonprofit donation without an amount is sent as an explicit null, so the request never
        // carries one with no amount.
        if(nonprofitDonation != null && nonprofitDonation.hasAmount()){
            request.setNonprofitDonation(nonprofitDonation);
        } else {
            request.setNonprofitDonation(null);
        }
        return request;
    }

    public NonprofitDonation getNonprofitDonation() {
        return nonprofitDonation;
    }

    public void setNonprofitDonation(NonprofitDonation nonprofitDonation) {
        this.nonprofitDonation = nonprofitDonation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beaconId);
        // charged is the only value guarded against null here. amount, donation, feeAmount,
        // matched, userId, homelessId and paymentType are unboxed directly and must be non-null,
        // which their initializers ensure unless a setter stored null.
        dest.writeFloat(charged == null ? 0f : charged);
        dest.writeString(given);
        dest.writeString(fee);
        dest.writeString(promoCode);
        dest.writeString(transactionId);
        dest.writeString(date);
        dest.writeFloat(amount);
        dest.writeFloat(donation);
        dest.writeFloat(feeAmount);
        boolean[] boolArray;
        boolArray = new boolean[PARCEL_BOOLEAN_ARRAY_SIZE];
        Arrays.fill(boolArray, paymentType);
        dest.writeBooleanArray(boolArray);
        dest.writeString(redeemTransactionId);
        dest.writeString(braintreeTransactionId);
        dest.writeInt(userId);
        dest.writeInt(homelessId);
        dest.writeString(merchantName);
        dest.writeString(serviceDescription);
        dest.writeString(description);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // Writes createdAt, or the current time when it is null, as second-precision text that the
        // Parcel constructor parses back with the same pattern.
        dest.writeString(fmt.print(getItemDate()));
        dest.writeFloat(matched);
        // Writes 0 instead of the stored value when hasPromo is false.
        dest.writeInt(hasPromo() ? promoCodeValue : 0);
        // Writes the resolved name, handle and photo, so a restored copy keeps them as fallbacks
        // even if beaconHolder comes back null.
        dest.writeString(getBeaconHolderName());
        dest.writeString(getBeaconHolderHandle());
        dest.writeString(getPhotoURL());
        dest.writeParcelable(getBeaconHolder(), flags);
        dest.writeParcelable(getMatchedBy(), flags);
        // 0 = unset, 1 = pending, 2 = not pending
        dest.writeByte((byte)(pendingPayment == null ? 0 : pendingPayment ? 1 : 2));
        dest.writeParcelable(nonprofitDonation, flags);
        boolean[] boolArray2;
        boolArray2 = new boolean[PARCEL_BOOLEAN_ARRAY_SIZE];
        Arrays.fill(boolArray2, isRecurringPayment);
        dest.writeBooleanArray(boolArray2);
        dest.writeString(monthlyCharge);
        dest.writeString(organizationName);
    }
}
