/*
 * Shows a user's history in two pager tabs: a payments tab and an interactions tab. The launching
 * intent supplies the user type, session token and user id. onCreate picks the partner or citygoer
 * loader by user type. Each loader fetches the first page of every list in parallel, merges the
 * results into a map keyed PAYMENTS_LIST and INTERACTION_LIST, and hands it to loadDataIntoUI,
 * which turns each tab into an argument bundle for the page adapter. Afterwards, fragments call
 * back through the listener methods to fetch later pages and to open item details. The isLoading
 * flag blocks paging while the first load is running.
 */
package org.valvolor.Activities.History;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valvolor.Activities.History.Adapters.HistoryFragmentPageAdapter;
import org.valvolor.Activities.History.Fragments.HistoryFragmentListener;
import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.Payment;
import org.valvolor.api.Models.PaymentApiResponse;
import org.valvolor.api.Models.ProximityEventsApiResponse;
import org.valvolor.api.Models.Sighting;
import org.valvolor.api.Models.SightingsApiResponse;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.api.Models.TouchpointsApiResponse;
import org.valvolor.api.R;

public class HistoryActivity extends AppCompatActivity implements HistoryFragmentListener {

    public static final String SELECTED_TAB_EXTRA = "SELECTED_TAB_EXTRA";
    public static final String USER_TYPE_EXTRA = "USER_TYPE_EXTRA";
    public static final String HISTORY_LIST_SESSION_TOKEN_EXTRA = "HISTORY_LIST_SESSION_TOKEN_EXTRA";
    public static final String HISTORY_LIST_USER_ID_EXTRA = "HISTORY_LIST_USER_ID_EXTRA";
    public static final String PAYMENTS_LIST = "PAYMENTS_LIST";
    public static final String INTERACTION_LIST = "INTERACTION_LIST";
    public static final int PAYMENTS_LIST_INDEX = 0;
    public static final int INTERACTION_LIST_INDEX = 1;
    private static final String TAG = "HISTORY_LISTS_ACTIVITY";
    /**
     * Only the first page is fetched on open. Later pages arrive through getNextPage with a page
     * number chosen by the caller.
     */
    private static final int INITIAL_PAGE = 1;

    private APIService mAPIService;
    private String mSessionToken;
    private int mUserId;
    private UserType mUserType;
    private APIService.APIEnvironment mAPIEnvironment;

    Toolbar mToolbar;

    TabLayout mToolbarTabLayout;

    public ViewPager mHistoryViewPager;
    public ProgressBar mLoadingspinner;
    public TextView mEmptyStateText;

    HistoryFragmentPageAdapter historyFragmentPageAdapter;

    /**
     * Set and cleared only by showLoading and hideLoading. While it is true, getNextPage returns
     * null instead of an observable.
     */
    private boolean isLoading = false;

    /**
     * Holds the first-load subscriptions so onDestroy can dispose them, which stops results from
     * reaching a destroyed activity's views.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_lists);

        final Intent intent = getIntent();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("History");
        setSupportActionBar(mToolbar);
        mToolbarTabLayout =  (TabLayout) findViewById(R.id.toolbar_tab_layout);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp);

        mLoadingspinner = (ProgressBar)findViewById(R.id.payments_list_loading_spinner);

        mHistoryViewPager = (ViewPager)findViewById(R.id.history_pager);


        // Without an intent there is no user type, token or id to load with, so the activity
        // finishes right away.
        if(intent != null){

            String stringUserType =  intent.getStringExtra(USER_TYPE_EXTRA);

            mAPIService = getAPIService();
            // valueOf accepts only the exact names CITYGOER and PARTNER. A missing extra or any
            // other string throws here.
            mUserType = UserType.valueOf(stringUserType);
            mSessionToken = intent.getStringExtra(HISTORY_LIST_SESSION_TOKEN_EXTRA);
            // Defaults to 0 when the launching intent has no user id extra.
            mUserId = intent.getIntExtra(HISTORY_LIST_USER_ID_EXTRA, 0);

            switch (mUserType){
                case PARTNER: {
                    loadPartnersLists();
                    break;
                }

                case CITYGOER: {
                    loadCitygoersLists();
                    break;
                }
            }

        }else{

            Log.e(TAG,"Finishing History List Activity since it was initialize without intent");
            finish();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            // The up arrow simply finishes this activity rather than navigating to a parent
            // screen.
            case android.R.id.home:{

                finish();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        mDisposables.dispose();
        super.onDestroy();
    }

    private void loadCitygoersLists() {

        showLoading();

        Observable<SightingsApiResponse> sightingsObservable = mAPIService.geSightingsForUser(mUserId, INITIAL_PAGE,mSessionToken);
        Observable<PaymentApiResponse> paymentObservable = mAPIService.getPaymentListForUser(mUserId, INITIAL_PAGE,mSessionToken);
        Observable<ProximityEventsApiResponse> proximityEventsApiResponseObservable = mAPIService.getProximityEventsForUser(mUserId,INITIAL_PAGE,mSessionToken);

        // zip waits until all three responses have arrived and then emits one combined map. If any
        // request fails, the error consumer runs instead. Network work runs on the io scheduler
        // and the result is delivered on the main thread, which loadDataIntoUI needs in order to
        // touch views.
        mDisposables.add(Observable.zip(sightingsObservable, paymentObservable, proximityEventsApiResponseObservable, new Function3<SightingsApiResponse, PaymentApiResponse, ProximityEventsApiResponse,Map<String, HistoryTab>>() {
            @Override
            public Map<String, HistoryTab> apply(SightingsApiResponse sightingsApiResponse, PaymentApiResponse paymentListResponse, ProximityEventsApiResponse proximityEventsApiResponse) throws Exception {
                Map<String, HistoryTab> map = new HashMap<>();
                // Example: a rounded total of 25 gives a summary value of "$25".
                map.put(PAYMENTS_LIST, new HistoryTab(new ArrayList<HistoryListItem>(paymentListResponse.getDonations()), "Total Giving", "$"+paymentListResponse.getRoundedTotal()));
                map.put(INTERACTION_LIST, new HistoryTab(new ArrayList<HistoryListItem>(sightingsApiResponse.getSightings()), "People Met", proximityEventsApiResponse.getNumSightings()));
                return map;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, HistoryTab>>() {
                    @Override
                    public void accept(Map<String, HistoryTab> stringHistoryListItemIntegerMap) throws Exception {
                        loadDataIntoUI(stringHistoryListItemIntegerMap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // After a failed load the spinner is hidden and the error dialog is shown.
                        // Its only button finishes the activity.
                        Log.d(TAG, throwable.getMessage(), throwable);
                        hideLoading();
                        showNetworkErrorAlertDialog();
                    }
                }));

    }

    private void loadPartnersLists() {

        showLoading();

        Observable<PaymentApiResponse> paymentObservable = mAPIService.getPaymentListForUser(mUserId, INITIAL_PAGE,mSessionToken);
        Observable<TouchpointsApiResponse> touchpointObservable = mAPIService.getTouchpointForUser(mUserId,INITIAL_PAGE,mSessionToken);

        // Partners get no summaries. The one-argument HistoryTab leaves the title and value null,
        // so their bundles carry a null title and no value key.
        mDisposables.add(Observable.zip(paymentObservable,touchpointObservable, new BiFunction<PaymentApiResponse, TouchpointsApiResponse, Map<String, HistoryTab>>() {

            @Override
            public Map<String,HistoryTab> apply(PaymentApiResponse paymentApiResponse, TouchpointsApiResponse touchpointsApiResponse) throws Exception {
                Map<String, HistoryTab> map = new HashMap<>();
                map.put(PAYMENTS_LIST, new HistoryTab(new ArrayList<HistoryListItem>(paymentApiResponse.getRedemptions())));
                map.put(INTERACTION_LIST, new HistoryTab(new ArrayList<HistoryListItem>(touchpointsApiResponse.getTouchpoints())));
                return map;
            }


        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, HistoryTab>>() {

                    @Override
                    public void accept(Map<String, HistoryTab> stringHistoryListItemIntegerMap) throws Exception {
                        loadDataIntoUI(stringHistoryListItemIntegerMap);
                    }
                }, new Consumer<Throwable>() {

                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, throwable.getMessage(), throwable);
                        hideLoading();
                        showNetworkErrorAlertDialog();
                    }
                }));

    }

    @Override
    public void showNetworkErrorAlertDialog(){

        // Also declared by the fragment listener, so fragments can show the same dialog, which
        // closes the whole screen.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle("Network Error")
                .setMessage("Could not load your history data due to a network error.")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();

    }

    /**
     * Packs one tab for its fragment: the items as parcelables, the summary title, an optional
     * summary value, the list type's enum name (so it can be parsed back) and a tab title.
     */
    private Bundle getListBundleArgs(HistoryTab historyTab, HistoryListType type) {

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("HISTORY_LIST_KEY", historyTab.getParcelableList());
        bundle.putString("HISTORY_LIST_SUMMARY_TITLE_KEY", historyTab.getSummaryTitle());
        // The value key is left out entirely when no summary value exists, for example for partner
        // tabs or a count of -1.
        if(historyTab.getSummaryValue() != null) {
            bundle.putString("HISTORY_LIST_SUMMARY_VALUE_KEY", historyTab.getSummaryValue());
        }
        bundle.putString("HISTORY_LIST_TYPE_KEY", type.toString());

        switch (type){

            case SIGHTINGS: {
                bundle.putString("TAB_TITLE","Nearby Notifications");
                break;
            }

            case TOUCHPOINTS: {
                bundle.putString("TAB_TITLE","Touchpoints");
                break;
            }

            // Donations and redemptions share this branch, so their title depends on the user type
            // rather than the list type.
            default: {
                bundle.putString("TAB_TITLE", mUserType == UserType.CITYGOER ? "Giving History" : "Transactions");
            }

        }

        return bundle;

    }

    private void loadDataIntoUI(Map<String, HistoryTab> historyTabResponseMap) {

        // Citygoers get DONATIONS and SIGHTINGS, partners get REDEMPTIONS and TOUCHPOINTS. These
        // types are what the fragments later pass back to getNextPage and navigateToItemDetail.
        Bundle paymentsListArgs = getListBundleArgs(historyTabResponseMap.get(PAYMENTS_LIST), mUserType == UserType.CITYGOER ? HistoryListType.DONATIONS : HistoryListType.REDEMPTIONS);
        Bundle interactionsListsArgs = getListBundleArgs(historyTabResponseMap.get(INTERACTION_LIST), mUserType == UserType.CITYGOER ? HistoryListType.SIGHTINGS : HistoryListType.TOUCHPOINTS);

        // The activity is passed as the listener, which is how fragments reach paging, loading and
        // navigation.
        historyFragmentPageAdapter = new HistoryFragmentPageAdapter(getSupportFragmentManager(), paymentsListArgs,  interactionsListsArgs, this);
        mHistoryViewPager.setAdapter(historyFragmentPageAdapter);
        mToolbarTabLayout.setupWithViewPager(mHistoryViewPager);

        Bundle extras = getIntent().getExtras();
        // -1, the default, leaves the pager on its first tab. Example: an extra of 1 selects the
        // second tab.
        final int selectedTab = extras.getInt(SELECTED_TAB_EXTRA, -1);
        if(selectedTab >= 0) {
            // The selection is posted with a 100 ms delay so it runs after the tab setup above has
            // finished its current main-thread pass.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToolbarTabLayout.getTabAt(selectedTab).select();
                }
            }, 100);
        }

        // Called only once the adapter is in place, which also re-enables paging through
        // isLoading.
        hideLoading();

    }


    @Override
    public void showLoading(){

        isLoading = true;
        mLoadingspinner.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideLoading(){

        isLoading = false;
        // INVISIBLE hides the spinner but keeps its space in the layout.
        mLoadingspinner.setVisibility(View.INVISIBLE);

    }

    @Override
    public Observable<List<HistoryListItem>> getNextPage(int pageNumber, HistoryListType type){

        // Null is returned both while loading and for any type without a case below, so callers
        // must check for null before subscribing.
        if(isLoading) {
            return null;
        } else {
            switch (type) {

                case SIGHTINGS: {
                    // Each branch only builds the request. No scheduler is set here, so the caller
                    // decides the threads and when to subscribe. The response is then narrowed to
                    // its list, typed as HistoryListItem.
                    return mAPIService.geSightingsForUser(mUserId, pageNumber, mSessionToken).flatMap(new Function<SightingsApiResponse, ObservableSource<List<HistoryListItem>>>() {
                        @Override
                        public ObservableSource<List<HistoryListItem>> apply(SightingsApiResponse sightingsApiResponse) {
                            return Observable.just(new ArrayList<HistoryListItem>(sightingsApiResponse.getSightings()));
                        }
                    });
                }

                case TOUCHPOINTS: {
                    return mAPIService.getTouchpointForUser(mUserId, pageNumber, mSessionToken).flatMap(new Function<TouchpointsApiResponse, ObservableSource<List<HistoryListItem>>>() {
                        @Override
                        public ObservableSource<List<HistoryListItem>> apply(TouchpointsApiResponse touchpointsApiResponse) {
                            return Observable.just(new ArrayList<HistoryListItem>(touchpointsApiResponse.getTouchpoints()));
                        }
                    });
                }

                case DONATIONS: {

                    // Donations and redemptions both call the payment endpoint and differ only in
                    // which list they take from the response.
                    return mAPIService.getPaymentListForUser(mUserId, pageNumber, mSessionToken).flatMap(new Function<PaymentApiResponse, ObservableSource<List<HistoryListItem>>>() {
                        @Override
                        public ObservableSource<List<HistoryListItem>> apply(PaymentApiResponse paymentApiResponse) {
                            return Observable.just(new ArrayList<HistoryListItem>(paymentApiResponse.getDonations()));
                        }
                    });

                }

                case REDEMPTIONS: {
                    return mAPIService.getPaymentListForUser(mUserId, pageNumber, mSessionToken).flatMap(new Function<PaymentApiResponse, ObservableSource<List<HistoryListItem>>>() {
                        @Override
                        public ObservableSource<List<HistoryListItem>> apply(PaymentApiResponse paymentApiResponse) {
                            return Observable.just(new ArrayList<HistoryListItem>(paymentApiResponse.getRedemptions()));
                        }
                    });
                }

                default: return null;
            }
        }

    }


    /**
     * One tab's items plus an optional summary title and value. All constructors end in the String
     * one.
     */
    private class HistoryTab {

        private List<HistoryListItem> list;
        private String summaryTitle;
        private String summaryValue;

        public HistoryTab(List<HistoryListItem> list) {
            this(list, null, null);
        }

        /**
         * -1 means "no value" and becomes null, so the bundle omits the value key. Any other
         * number, such as 12, becomes "12".
         */
        public HistoryTab(List<HistoryListItem> list, String summaryTitle, int summaryValue) {
            this(list, summaryTitle, (summaryValue != -1 ? String.valueOf(summaryValue) : null));
        }

        public HistoryTab(List<HistoryListItem> list, String summaryTitle, String summaryValue) {
            this.list = list;
            this.summaryTitle = summaryTitle;
            this.summaryValue = summaryValue;
        }

        public List<HistoryListItem> getList() {

            return list;
        }

        public ArrayList<? extends Parcelable> getParcelableList() {
            // Copies the items into a new list typed for Bundle.putParcelableArrayList.
            return new ArrayList<Parcelable>(list);
        }

        public String getSummaryTitle() {
            return summaryTitle;
        }

        public String getSummaryValue() {
            return summaryValue;
        }
    }

    /**
     * The USER_TYPE_EXTRA string must match one of these names exactly.
     */
    public static enum UserType {
        CITYGOER, PARTNER
    }

    /**
     * Stored in the argument bundle by name and passed back by fragments to pick a request or a
     * detail screen.
     */
    public static enum HistoryListType {
        DONATIONS, REDEMPTIONS, SIGHTINGS, TOUCHPOINTS
    }

    /**
     * These item-detail hooks only log here. Being protected, they can be overridden to open real
     * screens.
     */
    protected void goToProfile(Sighting item) {
        Log.d(TAG, "Redirecting to profile...");
    }

    protected void goToDonationReceipt(Payment item) {
        Log.d(TAG, "Redirecting to receipt...");
    }

    protected void goToRedemptionReceipt(Payment item) {
        Log.d(TAG, "Redirecting to receipt...");
    }

    protected void goToTouchpoint(Touchpoint item) {
        Log.d(TAG, "Redirecting to touchpoint...");
    }

    /**
     * A fresh APIService is created on each call. It is protected so it can be overridden to
     * supply a different service.
     */
    protected APIService getAPIService(){

        return new APIService();

    }

    @Override
    public void navigateToItemDetail(HistoryListItem item, HistoryListType listType) {

        // Each item is cast to the class that matches its list type, so the caller must pair items
        // and types correctly or the cast throws.
        switch (listType) {
            case SIGHTINGS: {
                goToProfile((Sighting)item);
                break;
            }
            case TOUCHPOINTS: {
                goToTouchpoint((Touchpoint)item);
                break;
            }
            case DONATIONS: {
                goToDonationReceipt((Payment)item);
                break;
            }
            case REDEMPTIONS: {
                goToRedemptionReceipt((Payment)item);
                break;
            }
        }

    }
}
