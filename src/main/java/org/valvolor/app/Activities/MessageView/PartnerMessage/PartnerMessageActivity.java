/*
 * Runs a fixed, step-by-step flow of fragments for reading and replying to Encouragement messages.
 * onCreate shows the loader and starts a PartnerMessagePresenter, which calls render. When
 * IS_BEACON_NEARBY is true, render builds a four-step flow of message list, message, reply and
 * thank-you; otherwise it builds a three-step flow that starts at the message. It then shows the
 * first step. Each later step is pushed by displayNextStepFragment, and currentStep indexes the
 * step on screen in navigationFragments, which onBackStackChanged uses to restyle the toolbar and
 * the fab. The fab and system back both go through goBack.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.app.Activities.MessageView.MessageView;
import org.valvolor.app.Activities.MessageView.SendMessageFragment;
import org.valvolor.app.Activities.MessageView.ThankYouFragment;
import org.valvolor.app.R;

public class PartnerMessageActivity extends BaseActivity implements MessageView, FragmentManager.OnBackStackChangedListener, EncourageMessageAdapter.MessageSelectedListener, ThankYouFragment.ThankYouFragmentListener {


    @BindView(org.valvolor.merchant.R.id.loader)
    FullScreenLoader loader;

    @BindView(R.id.messageToolbar)
    Toolbar messageToolbar;

    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @BindView(R.id.messageHistoryTitle)
    TextView messageHistoryTitle;

    @BindView(R.id.fragmentContainer)
    LinearLayout fragmentContainer;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    /**
     * -1 means nothing is shown yet; the first displayNextStepFragment call moves it to 0.
     */
    int currentStep = -1;

    /**
     * Built once in render, so going back and then forward again reuses the same fragment
     * instances.
     */
    List<Fragment> navigationFragments;

    PartnerMessagePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);
        ButterKnife.bind(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        setSupportActionBar(messageToolbar);
        getSupportActionBar().setTitle("");

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        showLoading(true);
        // The presenter gets this view and the launching intent; render hides the loader again
        // once the presenter calls it.
        presenter = new PartnerMessagePresenter(this, getIntent());
        presenter.present();
    }


    private void goBack() {
        // Pops one step only from the middle of the flow, and the first or last step finishes the
        // activity. With three steps, index 1 goes back to 0, while index 0 or 2 closes the
        // screen.
        if (currentStep != navigationFragments.size() - 1 && currentStep > 0) {
            currentStep--;
            getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            loader.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading(boolean isLoading, String loadingText) {

    }


    @Override
    public void displayNextStepFragment(Bundle args) {
        // With three steps at index 2, this becomes 3, is set back to 2 and nothing is shown, so
        // asking past the end does nothing.
        currentStep++;

        if (currentStep >= navigationFragments.size()) {
            currentStep = navigationFragments.size() - 1;
            return;
        }

        Fragment fragment = navigationFragments.get(currentStep);
        // The step's own arguments are replaced by the bundle passed here, which its onCreate then
        // reads.
        fragment.setArguments(args);
        if (null != fragment) {

            String fragmentTag = "STEP_" + currentStep;
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.enter_from_rigth, R.animator.exit_from_left, R.animator.enter_from_left, R.animator.exit_from_rigth)
                    .replace(R.id.fragmentContainer, fragment, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackStackChanged() {
        // currentStep is changed before the transaction or pop runs, so when this fires it already
        // points at the step now on screen.
        Fragment current = navigationFragments.get(currentStep);
        if (current.getClass() == EncourageMessageListFragment.class) {

            messageToolbar.setBackground(getContext().getResources().getDrawable(R.drawable.just_bottom_stroke));
            messageHistoryTitle.setVisibility(View.VISIBLE);
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) fab.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            fab.setLayoutParams(params);
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_white_left));
        } else if (current.getClass() == MessageDisplayFragment.class) {
            messageToolbar.setBackground(getContext().getResources().getDrawable(R.drawable.transparent));
            messageHistoryTitle.setVisibility(View.GONE);
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) fab.getLayoutParams();
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            fab.setLayoutParams(params);
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_white_left));
        } else if (current.getClass() == SendMessageFragment.class) {
            messageHistoryTitle.setVisibility(View.GONE);
            Toolbar.LayoutParams params = (Toolbar.LayoutParams) fab.getLayoutParams();
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            fab.setLayoutParams(params);
            fab.setImageDrawable(getResources().getDrawable(R.drawable.cancel_white));
        } else if (current.getClass() == ThankYouFragment.class) {
            fab.setVisibility(View.GONE);
            messageHistoryTitle.setVisibility(View.GONE);
        }
    }

    private List<Fragment> initFullNavigationFlow(Bundle args) {

        ArrayList<Encouragement> messages = args.getParcelableArrayList("MESSAGES_INBOX");
        List<Fragment> flow = new ArrayList<Fragment>();
        // The list step gets this activity as its row listener, so a tap reaches
        // onMessageSelected.
        flow.add(EncourageMessageListFragment.buildInstance(messages, this));
        BeaconHolder beaconHolder = args.getParcelable("BEACON_HOLDER_EXTRA");
        String samaritanNAme = args.getString("MESSAGE_USER_NAME");
        // Built with no message and the list layout, so it reads its message from the arguments it
        // is given when shown.
        flow.add(MessageDisplayFragment.buildInstance(null, false, presenter));
        flow.add(SendMessageFragment.buildInstance(samaritanNAme, "", presenter));
        // BEACON_HOLDER_EXTRA must be present, because its first name is read here.
        flow.add(ThankYouFragment.buildInstance(beaconHolder, beaconHolder.getFirstName(), false));
        return flow;
    }

    private List<Fragment> initSingleMessageFlow(Bundle args) {
        List<Fragment> flow = new ArrayList<Fragment>();
        BeaconHolder beaconHolder = args.getParcelable("BEACON_HOLDER_EXTRA");
        Encouragement encouragement = args.getParcelable("ENCOURAGE_MESSAGE_PARAM");
        // ENCOURAGE_MESSAGE_PARAM must be present; a message without a user is credited to "A
        // Samaritan".
        String samaritanNAme = encouragement.getUser() != null ? encouragement.getUser().getName() : "A Samaritan";
        flow.add(MessageDisplayFragment.buildInstance(encouragement, true, presenter));
        flow.add(SendMessageFragment.buildInstance(samaritanNAme, "", presenter));
        flow.add(ThankYouFragment.buildInstance(beaconHolder, beaconHolder.getFirstName(), false));
        return flow;
    }

    @Override
    public void render(Bundle args) {
        showLoading(false);
        // A missing key counts as false, which gives the single-message flow.
        boolean isBeaconNearby = args.getBoolean("IS_BEACON_NEARBY", false);
        if (isBeaconNearby) {
            navigationFragments = initFullNavigationFlow(args);
        } else {
            navigationFragments = initSingleMessageFlow(args);
        }
        // Moves currentStep from -1 to 0 and shows the first step with this same bundle as its
        // arguments.
        displayNextStepFragment(args);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }




    @Override
    public void onMessageSelected(Encouragement encouragement) {
        // The presenter is given the tapped message before it moves to the next step.
        presenter.setEncouragement(encouragement);
        presenter.nextStep();
    }

    /**
     * The thank-you step's button returns to the holder's profile that opened this screen.
     */
    @Override
    public String finishedButtonText() {
        return "Go to Profile";
    }

    @Override
    public String getThankyouMessage() {
        // Read from the launching intent, not from the bundle passed to render.
        BeaconHolder holder = getIntent().getParcelableExtra("BEACON_HOLDER_EXTRA");
        return getString(R.string.fragment_thank_you_subtitle, holder.getFirstName());
    }

    @Override
    public void onFinishedButtonClicked() {
        finish();
    }

    @Override
    public Context getContext() {
        // The activity serves as its own context for the presenter and for the toolbar drawables.
        return this;
    }



}
