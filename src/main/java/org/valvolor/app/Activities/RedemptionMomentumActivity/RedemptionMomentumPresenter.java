/*
 * Reads the beacon holder and redemption passed as intent extras, hands them to
 * RedemptionMomentumActivity for display, and keeps both for later lookups. The constructor only
 * captures the extras bundle, and present() does the reading. For that reason getHolder and
 * getRedemption return null until present() has run.
 */
package org.valvolor.app.Activities.RedemptionMomentumActivity;

import android.content.Intent;
import android.os.Bundle;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.app.Utils.UserSessionData;

public class RedemptionMomentumPresenter implements BasePresenter {

    private RedemptionMomentumActivity momentumView;
    private Intent intent;
    private Bundle params;

    private BeaconHolder holder;
    private GSRedemption redemption;

    public RedemptionMomentumPresenter(RedemptionMomentumActivity view, Intent i){
        this.momentumView = view;
        this.intent = i;
        this.params = intent.getExtras();
    }

    @Override
    public void present() {
        // The holder is read as a Parcelable and the redemption as a Serializable; the sender must
        // have stored them the same way under these keys.
        holder = params.getParcelable(RedemptionMomentumActivity.BEACON_HOLDER_EXTRA);
        redemption = (GSRedemption) params.getSerializable(RedemptionMomentumActivity.GS_REDEMTION_EXTRA);
        momentumView.showData(holder, redemption);
    }

    @Override
    public UserSessionData getSessionData() {
        // This presenter has no session data to give and returns null.
        return null;
    }

    public BeaconHolder getHolder(){
        return holder;
    }

    public GSRedemption getRedemption() {
        return redemption;
    }
}
