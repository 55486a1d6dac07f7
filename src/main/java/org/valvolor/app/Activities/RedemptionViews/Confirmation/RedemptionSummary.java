/*
 * Carries a redemption's beacon holder, amount, description and partner payment type between
 * components as a Parcelable. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them: description, amount, holder, payment type. That order differs from
 * the field declarations, and any change to one side must be mirrored in the other or the values
 * shift. getPartnerPaymentType returns a display label rather than the stored code.
 */
package org.valvolor.app.Activities.RedemptionViews.Confirmation;

import android.os.Parcel;
import android.os.Parcelable;

import org.valvolor.api.Models.BeaconHolder;

public class RedemptionSummary implements Parcelable {

    String redemptionDescription;
    double redemptionAmount;
    String partnerPaymentType;
    BeaconHolder beaconHolder;

    public RedemptionSummary(BeaconHolder beaconHolder, double redemptionAmount, String redemptionDescription, String partnerPaymentType) {
        this.beaconHolder = beaconHolder;
        this.redemptionAmount = redemptionAmount;
        this.redemptionDescription = redemptionDescription;
        this.partnerPaymentType = partnerPaymentType;
    }

    protected RedemptionSummary(Parcel in) {
        redemptionDescription = in.readString();
        redemptionAmount = in.readDouble();
        // The BeaconHolder class loader is needed to rebuild the nested Parcelable.
        beaconHolder = in.readParcelable(BeaconHolder.class.getClassLoader());
        partnerPaymentType = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RedemptionSummary> CREATOR = new Creator<RedemptionSummary>() {
        @Override
        public RedemptionSummary createFromParcel(Parcel in) {
            return new RedemptionSummary(in);
        }

        @Override
        public RedemptionSummary[] newArray(int size) {
            return new RedemptionSummary[size];
        }
    };

    public String getRedemptionDescription() {
        return redemptionDescription;
    }

    public void setRedemptionDescription(String redemptionDescription) {
        this.redemptionDescription = redemptionDescription;
    }

    public double getRedemptionAmount() {
        return redemptionAmount;
    }

    public void setRedemptionAmount(double redemptionAmount) {
        this.redemptionAmount = redemptionAmount;
    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    public void setBeaconHolder(BeaconHolder beaconHolder) {
        this.beaconHolder = beaconHolder;
    }

    public String getPartnerPaymentType() {
        // Only the exact code PAY_MERCHANT maps to Pay Merchant; every other stored value is shown
        // as Reimburse Us.
        String paymentType = (partnerPaymentType.equals("PAY_MERCHANT")) ? "Pay Merchant" : "Reimburse Us";
        return paymentType;
    }

    public void setPartnerPaymentType(String partnerPaymentType) {
        this.partnerPaymentType = partnerPaymentType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redemptionDescription);
        dest.writeDouble(redemptionAmount);
        // The write flags are passed through to the nested holder unchanged.
        dest.writeParcelable(beaconHolder, flags);
        dest.writeString(partnerPaymentType);
    }
}
