/*
 * Shows a celebration screen after a redemption, with the holder's photo, a description naming the
 * holder and the merchant, and a confetti burst. onCreate binds the views and then hands the
 * launching intent to RedemptionMomentumPresenter, whose present() reads the holder and redemption
 * extras and calls back showData. The underlined link opens the holder's profile, using the holder
 * the presenter stored. The close button and the back key go to the community news feed instead.
 * Each of these exits finishes this activity.
 */
package org.valvolor.app.Activities.RedemptionMomentumActivity;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Models.GSRedemption;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class RedemptionMomentumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keys for the intent extras that the presenter reads: a Parcelable BeaconHolder and a
     * Serializable GSRedemption must be stored under them by whoever starts this screen.
     */
    public static final String BEACON_HOLDER_EXTRA = "BEACON_HOLDER_EXTRA";
    public static final String GS_REDEMTION_EXTRA = "GS_REDEMTION_EXTRA";
    RedemptionMomentumPresenter presenter;
    /**
     * This id comes from org.valvolor.merchant.R, unlike the other fields; the binding class uses
     * the same id.
     */
    @BindView(org.valvolor.merchant.R.id.profileImageView)
    CircleImageView profileImageView;
    @BindView(R.id.closeBtn)
    TextView closeBtn;
    @BindView(R.id.momentumTitle)
    TextView momentumTitle;
    @BindView(R.id.momentumDescription)
    TextView momentumDescription;
    @BindView(R.id.goToProfile)
    TextView goToProfile;
    @BindView(R.id.viewKonfetti)
    KonfettiView viewKonfetti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_momentum);
        // Binding must come before any use of the view fields below, which are null until then.
        ButterKnife.bind(this);

        // The span covers the whole string, from 0 to its length, so the entire link text is
        // underlined.
        SpannableString content = new SpannableString(getResources().getString(R.string.momentum_redemption_button));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        goToProfile.setText(content);
        goToProfile.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        Fonts.apply(this, new View[] {
                closeBtn,
                momentumTitle,
                momentumDescription,
                goToProfile
                }, "DINPro-Medium.ttf");

        // Created after binding because present() calls showData synchronously, and showData
        // writes into the bound views.
        presenter = new RedemptionMomentumPresenter(this, getIntent());
        presenter.present();

        // Tapping the photo starts another confetti stream without reloading any data.
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfetti();
            }
        });
    }

    public void showData(BeaconHolder holder, GSRedemption redemption) {

        // An empty organisation name is replaced by the fallback text, so the description never
        // shows a blank merchant.
        String merchantName = redemption.merchantOrgName.isEmpty() ? "A Samaritan" : redemption.merchantOrgName;

        Glide.with(this).load(holder.getPhoto()).into(profileImageView);
        // The string resource takes two format arguments: the holder's name first, then the
        // merchant name.
        momentumDescription.setText(getResources().getString(R.string.redemption_momentum_activity_description, holder.getName(), merchantName));

        showConfetti();
    }

    public void showConfetti(){
        // Below Lollipop this method does nothing, so no confetti is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int purple0 = getResources().getColor(R.color.purple0);
            int purple1 = getResources().getColor(R.color.purple1);
            int purple2 = getResources().getColor(R.color.purple2);
            int purple3 = getResources().getColor(R.color.purple3);
            int purple4 = getResources().getColor(R.color.purple4);
            int purple5 = getResources().getColor(R.color.purple5);
            int purple6 = getResources().getColor(R.color.purple6);
            int beige = getResources().getColor(R.color.beige);
            int beige2 = getResources().getColor(R.color.beige2);
            int white = getResources().getColor(R.color.white);

            viewKonfetti.build()
                    .addColors(purple0, purple1, purple2, purple3, purple4, purple5, purple6, beige, beige2, white)
                    .setDirection(0.0, 359.0)
                    .setSpeed(1f, 5f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(2000L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 5f))
                    .setPosition(-50f, viewKonfetti.getWidth() + 50f, -50f, -50f)
                    .streamFor(300, 5000L);
        }
    }

    /**
     * Shared exit for the close button and the back key: it opens the news feed and then removes
     * this screen.
     */
    public void goBack(){
        AppNavigator.getInstance().goToCommunityNewsFeed(this);
        finish();
    }

    /**
     * Back does not return to the previous screen; it goes to the news feed like the close button.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.goToProfile){
            // Uses the holder stored by present(), which onCreate has already run.
            AppNavigator.getInstance().goToProfile(this, presenter.getHolder());
            finish();
        } else if(v.getId() == R.id.closeBtn){
            goBack();
        }
    }
}
