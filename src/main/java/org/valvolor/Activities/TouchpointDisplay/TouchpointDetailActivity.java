/*
 * Shows one touchpoint in detail. onCreate inflates the screen, binds view fields through setupUI,
 * then reads the touchpoint and a BeaconHolder from the launching intent's extras, rendering the
 * touchpoint when one was found. Rendering fills the date, name, description and info text, builds
 * a list of only the free-response answers, and loads the holder photo. The photo and the profile
 * button share one listener that navigates using the holder taken from the extras, not the one
 * inside the touchpoint.
 */
package org.valvolor.Activities.TouchpointDisplay;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.Activities.BaseAppNavigator;
import org.valvolor.Activities.TouchpointDisplay.Adapters.TouchpointResponsesAdapter;
import org.valvolor.api.APIService;
import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Response;
import org.valvolor.api.Models.Touchpoint;
import org.valvolor.api.R;
import org.valvolor.utils.Fonts;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TouchpointDetailActivity extends AppCompatActivity {

    private static final String TAG = "TPDetailAct";

    /**
     * Intent extra keys; the touchpoint may be stored under TOUCHPOINT_EXTRA as either a
     * Parcelable or a Serializable.
     */
    public static final String TOUCHPOINT_EXTRA = "TOUCHPOINT_EXTRA";
    public static final String BEACON_HOLDER_PROFILE_EXTRA = "BEACON_HOLDER_PROFILE_EXTRA";

    protected Toolbar mToolbar;
    protected View backButton;

    protected CircleImageView profileImage;

    protected TextView mHolderNameTextView;
    protected TextView mTouchpointDateTextView;
    protected TextView mTouchpointDescriptionTextView;
    protected TextView mTouchpointInfoTextView;

    protected RecyclerView mResponsesRecyclerView;
    protected Button mProfileButton;

    protected BeaconHolder mBeaconHolder;


    private APIService mAPIService;
    private boolean mIsLoading = false;

    private RecyclerView.Adapter mResponsesAdapter;
    private RecyclerView.LayoutManager mResponsesLayoutManager;

    private Touchpoint mRecievedTouchPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touchpoint_detail);

        // Must run before the toolbar and listener setup below, which dereference the fields it
        // assigns.
        setupUI();

        mToolbar.setTitle("Touchpoint");
        setSupportActionBar(mToolbar);

        // The intent must carry an extras bundle. If the value under this key is missing or not
        // Parcelable, Bundle returns null and the Serializable lookup below is tried.
        mRecievedTouchPoint = getIntent().getExtras().getParcelable(TOUCHPOINT_EXTRA);

        if(mRecievedTouchPoint == null){
            mRecievedTouchPoint = (Touchpoint) getIntent().getExtras().getSerializable(TOUCHPOINT_EXTRA);
        }

        mBeaconHolder = getIntent().getExtras().getParcelable(BEACON_HOLDER_PROFILE_EXTRA);

        // With no touchpoint the views keep their layout defaults, but the listeners and fonts
        // below are still wired.
        if (mRecievedTouchPoint != null) {
            displayTouchpointData(mRecievedTouchPoint);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // viewProfileClickListener is a field initializer, so it already exists here even though
        // it is declared further down.
        profileImage.setOnClickListener(viewProfileClickListener);

        mProfileButton.setOnClickListener(viewProfileClickListener);


        Fonts.apply(this,new View[]{
                        mTouchpointDescriptionTextView,
                        mTouchpointDateTextView,
                        mTouchpointInfoTextView},
                "Nudista-Medium.ttf");

        Fonts.apply(this, mHolderNameTextView, "Nudista-Light.ttf");


    }

    private void setupUI() {
        mToolbar = findViewById(R.id.touchpoint_toolbar);
        backButton = findViewById(R.id.touchpoint_back);

        profileImage = findViewById(R.id.touchpoint_bh_image);

        mHolderNameTextView = findViewById(R.id.holder_name_text_view);
        mTouchpointDescriptionTextView = findViewById(R.id.touchpoint_description_text_view);
        mTouchpointDateTextView = findViewById(R.id.touchpoint_date_text_view);
        mTouchpointInfoTextView = findViewById(R.id.touchpoint_info_text_view);

        mResponsesRecyclerView = findViewById(R.id.touchpoint_responses_recycler_view);

        mProfileButton = findViewById(R.id.touchpoint_goto_profile_button);
    }

    private void displayTouchpointData(Touchpoint touchpoint) {
        Log.d(TAG , "Rendering Data into Views");
        // Full month name, two-digit day and four-digit year, separated by spaces.
        DateTimeFormatter formatterDate = DateTimeFormat.forPattern("MMMM dd yyyy");
        DateTime dateTime = touchpoint.getItemDate();
        String dateString = formatterDate.print(dateTime);

        // First space-separated word of the holder name: "First Last" gives "First", so the button
        // reads "View First's Profile"; a name with no space is used whole.
        String derivedFirstName = touchpoint.getBeaconHolderName().split(" ")[0];

        mTouchpointDateTextView.setText(dateString);

        mProfileButton.setText("View " + derivedFirstName + "'s Profile");

        mHolderNameTextView.setText(touchpoint.getBeaconHolderName());
        mTouchpointDescriptionTextView.setText(touchpoint.getDescription());

        mResponsesLayoutManager = new LinearLayoutManager(this);

        mResponsesRecyclerView.setLayoutManager(mResponsesLayoutManager);

        List<Response> freeResponseList = new ArrayList<>();

        // Keeps only responses whose question type is exactly FREE_RESPONSE, in their original
        // order; the rest are not shown.
        for (Response response : touchpoint.getResponses()) {
            if (response.getQuestionType().equals("FREE_RESPONSE")) {
                freeResponseList.add(response);
            }
        }

        mResponsesAdapter = new TouchpointResponsesAdapter(this, freeResponseList);

        mResponsesRecyclerView.setAdapter(mResponsesAdapter);
        // Lets an enclosing scrolling parent handle scroll gestures instead of the list scrolling
        // on its own.
        mResponsesRecyclerView.setNestedScrollingEnabled(false);

        // Uses the nested holder object's name as the format argument, whereas the name and button
        // text above come from getBeaconHolderName.
        String derivedHolderInfoDescription = getResources()
                .getString(R.string.touchpoint_description, touchpoint.getBeaconHolder().getName());

        mTouchpointInfoTextView.setText(derivedHolderInfoDescription);

        // Glide loads the photo asynchronously and ties the request to this activity's lifecycle.
        Glide.with(this)
                .load(touchpoint.getBeaconHolder().getPhoto())
                .into(profileImage);
    }

    private View.OnClickListener viewProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goToProfile();
        }
    };


    protected BeaconHolder getBeaconHolder(){
        return mBeaconHolder;
    }

    protected void goToProfile() {
        // Navigates with the beacon id of the holder from the extras; the third argument is passed
        // unchanged.
        BaseAppNavigator.getSuperInstance().goToProfile(this, mBeaconHolder.getBeaconId(), - 2);
    }

}
