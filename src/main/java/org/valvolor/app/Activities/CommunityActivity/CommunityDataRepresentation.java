/*
 * Carries the data for the community screen in one object: a newsfeed, the sighted beacon holders,
 * an optional featured holder, a partner feed, the app flavor and a success flag. Each field is
 * set through a constructor or a setter and read back unchanged, with no checks or copies.
 */
package org.valvolor.app.Activities.CommunityActivity;

import java.util.List;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Newsfeed;
import org.valvolor.api.Models.PartnerNewsFeed;
import org.valvolor.app.Utils.AppFlavorController;

public class CommunityDataRepresentation {

    Newsfeed newsfeed;
    List<BeaconHolder> sightedBeaconHolders;
    /**
     * Starts false in every constructor, so a result counts as successful only after
     * setSuccessfull(true).
     */
    boolean successfull;
    BeaconHolder featureHolder;
    /**
     * No constructor assigns this or flavor; they are set only through their setters.
     */
    PartnerNewsFeed partnerNewsFeed;
    AppFlavorController.AppFlavor flavor;

    public CommunityDataRepresentation (Newsfeed newsfeed, List<BeaconHolder> sightedBeaconHolders) {
        this.newsfeed = newsfeed;
        this.sightedBeaconHolders = sightedBeaconHolders;
        // The two-argument form leaves no featured holder; use the three-argument form or
        // setFeatureHolder to supply one.
        this.featureHolder = null;
    }

    public CommunityDataRepresentation (Newsfeed newsfeed, List<BeaconHolder> sightedBeaconHolders, BeaconHolder featureHolder) {
        this.newsfeed = newsfeed;
        this.sightedBeaconHolders = sightedBeaconHolders;
        this.featureHolder = featureHolder;
    }

    /**
     * Empty form: every object field starts null and the flag starts false, ready to be filled by
     * setters.
     */
    public CommunityDataRepresentation() {
        this.newsfeed = null;
        this.sightedBeaconHolders = null;
    }

    public Newsfeed getNewsfeed() {
        return newsfeed;
    }

    public List<BeaconHolder> getSightedBeaconHolders() {
        return sightedBeaconHolders;
    }

    public void setNewsfeed(Newsfeed newsfeed) {
        this.newsfeed = newsfeed;
    }

    public void setSightedBeaconHolders(List<BeaconHolder> sightedBeaconHolders) {
        this.sightedBeaconHolders = sightedBeaconHolders;
    }

    public boolean isSuccessfull() {
        return successfull;
    }

    public void setSuccessfull(boolean successfull) {
        this.successfull = successfull;
    }

    public void setFeatureHolder(BeaconHolder featureHolder) {
        this.featureHolder = featureHolder;
    }

    public BeaconHolder getFeatureHolder() {
        return featureHolder;
    }

    public void setPartnerNewsFeed(PartnerNewsFeed partnerNewsFeed) {
        this.partnerNewsFeed = partnerNewsFeed;
    }

    public PartnerNewsFeed getPartnerNewsFeed() {
        return partnerNewsFeed;
    }

    public void setFlavor(AppFlavorController.AppFlavor flavor) {
        this.flavor = flavor;
    }

    public AppFlavorController.AppFlavor getFlavor() {
        return flavor;
    }
}
