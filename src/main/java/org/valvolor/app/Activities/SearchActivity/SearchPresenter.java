/*
 * Runs a handle search for the SearchActivity it was given. It strips the keyword, sends it with
 * the session token and a list of stage names to the service from Services, and delivers the
 * matches or the failure to the activity on the main thread. Both outcomes also write the stripped
 * keyword back into the search bar.
 */
package org.valvolor.app.Activities.SearchActivity;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.valvolor.api.Models.SearchMatch;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;

public class SearchPresenter implements BasePresenter {

    SearchActivity searchView;
    UserSessionData sessionData;

    public SearchPresenter(SearchActivity searchView){
        this.searchView = searchView;
        sessionData = new UserSessionData(searchView);
    }


    public void search(String keyword) {
        // Removes every run of characters outside A-Z, a-z and 0-9, underscores included:
        // "joe's_bar 2" becomes "joesbar2".
        final String cleanKeyword = keyword.replaceAll("(\\W|_)+", "");
        // The service is chosen on each call from the current city subdomain and the user's API
        // token, so a change of city takes effect on the next search.
        Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(),
                getSessionData().getUserData().getApiToken())
         .searchForBeaconHolderHandle(getSessionData().getSessionToken(), cleanKeyword, getStages())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(matches -> {
              // On success the activity rebuilds its list, and the bar then shows cleanKeyword, so
              // punctuation the user typed disappears from it.
              searchView.showSearchResults((ArrayList<SearchMatch>) matches);
              searchView.updateSearchKeyword(cleanKeyword);
          }, e ->  {
              // Any error from the call is shown to the user as no results; the details go only to
              // the log.
              searchView.showNoResults();
              searchView.updateSearchKeyword(cleanKeyword);
              Log.e("SEARCH_ERROR", "Error on Search => ", e);
          });
    }

    /**
     * Stages depend on the app flavor: CITYGOER sends LIVE and NEEDS_REVIEW, and every other
     * flavor also sends EXITED and DRAFT.
     */
    private ArrayList<String> getStages() {
        ArrayList<String> list = new ArrayList<>();
        if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.CITYGOER) {
            list.add("LIVE");
            list.add("NEEDS_REVIEW");
        } else {
            list.add("LIVE");
            list.add("EXITED");
            list.add("DRAFT");
            list.add("NEEDS_REVIEW");
        }
        return list;
    }

    @Override
    public UserSessionData getSessionData() {
        return sessionData;
    }

    /**
     * Left empty: searches start only when the activity calls search.
     */
    @Override
    public void present() {

    }

}
