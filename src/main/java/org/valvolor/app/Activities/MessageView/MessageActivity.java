/*
 * Runs a step-by-step flow for sending an encouraging message to a beacon holder, showing each
 * step as a fragment in one container. CitygoerMessagePresenter is built from the launch intent
 * and holds the current step, the sent message, the beacon holder and the FTUX flag. It drives
 * this activity through MessageView to render the first screen, toggle the loader and push the
 * next fragment. Each step is added to the back stack under the tag FRAGMENTS_STEP[step], and
 * onBackStackChanged restyles the floating button and the skip link from the presenter's step.
 * Every exit the activity starts itself goes through finishWithReturnIntent.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.disposables.Disposable;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.GivingRequest;
import org.valvolor.api.Models.Payment;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.app.Activities.CommonUI.StipendBottomSheetDialog;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptPaymentDialog;
import org.valvolor.app.R;

public class MessageActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, MessageView, ThankYouFragment.ThankYouFragmentListener {

  /**
   * Sent as the result code in setResult, so the caller receives it as resultCode, not as its
   * request code.
   */
  public static final int MESSAGE_ACTIVITY_RESULT_CODE = 1021;

  /**
   * This id comes from org.valvolor.merchant.R, while the other views use org.valvolor.app.R. The
   * binding class resolves it the same way.
   */
  @BindView(org.valvolor.merchant.R.id.loader)
  FullScreenLoader loader;

  @BindView(R.id.fab)
  ImageView fab;

  @BindView(R.id.encouragingMessageContainer)
  CoordinatorLayout encouragingMessageContainer;

  @BindView(R.id.textViewSkip)
  TextView textViewSkip;

  /**
   * Created in onCreate and read by nearly every method below, so none of the view callbacks may
   * run before onCreate has set it.
   */
  CitygoerMessagePresenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_encouraging_message);
    // Binding must come before the listeners below, because it fills fab, textViewSkip and the
    // other bound fields they use.
    ButterKnife.bind(this);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        goBack();
      }
    });

    // Tapping the background hides the soft keyboard, using this container's window token to find
    // the window.
    encouragingMessageContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(encouragingMessageContainer.getWindowToken(), 0);
      }
    });

    // Built only after binding, so any callback from present() into render or showLoading finds
    // the views already set.
    presenter = new CitygoerMessagePresenter(this, getIntent());
    presenter.present();
    textViewSkip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onFinishedButtonClicked();
      }
    });

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Disposes each subscription the presenter collected, so none of them delivers results into
    // the destroyed activity.
    for (Disposable disposable : presenter.disposables) {
      disposable.dispose();
    }
  }

  /**
   * Back from step 1 returns to template selection; from any other step the whole flow ends with a
   * result. The step is lowered before popBackStack so that onBackStackChanged, which reads it,
   * sees 0 and restores the top-left arrow.
   */
  private void goBack() {
    if (presenter.getCurrentStep() == 1) {
      presenter.setCurrentStep(presenter.getCurrentStep() - 1);//go back to select message template
      getSupportFragmentManager().popBackStack();
    } else {
      finishWithReturnIntent();
    }
  }

  public void render(BeaconHolder emptyBeaconHolder, String[] messageTemplates, Payment payment) {
    // The listener is registered before the first fragment is committed, so that first commit
    // already reaches onBackStackChanged.
    getSupportFragmentManager().addOnBackStackChangedListener(this);
    addSelectMessageTemplateFragment(emptyBeaconHolder, messageTemplates, this.presenter, payment);
  }

  @Override
  public void render(Bundle bundle) {
    // These keys match the ones SelectMessageFragment.buildInstance writes, and that fragment
    // needs the template array to hold at least four entries.
    BeaconHolder emptyBeaconHolder = bundle.getParcelable("BEACON_HOLDER_EXTRA");
    Payment payment = bundle.getParcelable("PAYMENT_EXTRA");
    String[] messageTemplates = bundle.getStringArray(SelectMessageFragment.MESSAGE_TEMPLATES);
    render(emptyBeaconHolder, messageTemplates, payment);
    // The receipt dialog opens over the first step only when a payment exists and is not fully
    // promotional. With no payment, or a full promo, only the template screen appears.
    if (payment != null && !payment.isFullPromo()) {
      this.displayPaymentReceipt(payment, emptyBeaconHolder);
    }
  }

  public void displayPaymentReceipt(Payment payment, BeaconHolder beaconHolder) {
    ReceiptPaymentDialog
      .Builder builer = new ReceiptPaymentDialog.Builder(this);

    android.app.Dialog viewDialog = builer.setPayment(payment)
        .setBeaconHolder(beaconHolder)
        .setHelpAction(() -> {
            // The help action opens the stipend bottom sheet with the holder's first name and the
            // gift amount formatted by Payment.getDisplayCurrency.
            GivingRequest request1 = payment.toGivingRequest();
            StipendBottomSheetDialog dialog = StipendBottomSheetDialog.newInstance(
                payment.getBeaconHolder().getFirstName(),
                Payment.getDisplayCurrency(request1.getGiveAmount()));
            dialog.show(getSupportFragmentManager(), "STIPPEND_FRAGMENT_TAG");
            return null;
        }).create();
      viewDialog.show();


  }

  public void addSelectMessageTemplateFragment(BeaconHolder beaconHolder, String[] messageTemplates, SendMessageFragment.SendMessageListener sendMessageListener, Payment payment) {
    // The tag is read from the presenter's current step, and the same string names the back stack
    // entry.
    final String FRAGMENT_TAG = CitygoerMessagePresenter.FRAGMENTS_STEP[presenter.getCurrentStep()];
    SelectMessageFragment selectMessageFragment = SelectMessageFragment.buildInstance(beaconHolder, messageTemplates, presenter, payment);
    getSupportFragmentManager()
      .beginTransaction()
      .setCustomAnimations(0, 0, 0, 0)
      .replace(R.id.fragmentContainer, selectMessageFragment, FRAGMENT_TAG)
      .addToBackStack(FRAGMENT_TAG)
      .commitAllowingStateLoss();
  }

  public void addSendMessageFragment(BeaconHolder beaconHolder, String message, SendMessageFragment.SendMessageListener sendMessageListener) {
    // Slides in from the right on push and back the other way on pop. The tag comes from the
    // listener's current step.
    final String FRAGMENT_TAG = CitygoerMessagePresenter.FRAGMENTS_STEP[sendMessageListener.getCurrentStep()];
    SendMessageFragment fragment = SendMessageFragment.buildInstance(beaconHolder.getFirstName(), message, sendMessageListener);
    getSupportFragmentManager().beginTransaction()
      .setCustomAnimations(org.valvolor.app.R.animator.enter_from_rigth, org.valvolor.app.R.animator.exit_from_left,
        org.valvolor.app.R.animator.enter_from_left_to_right, org.valvolor.app.R.animator.exit_from_rigth)
      .replace(org.valvolor.app.R.id.fragmentContainer, fragment, FRAGMENT_TAG)
      .addToBackStack(FRAGMENT_TAG)
      .commitAllowingStateLoss();
  }

  public void addSendMessageConfirmationFragment(BeaconHolder beaconHolder, String message, SendMessageFragment.SendMessageListener sendMessageListener) {
    final String FRAGMENT_TAG = CitygoerMessagePresenter.FRAGMENTS_STEP[sendMessageListener.getCurrentStep()];
    // Shown without animation. In displayNextStepFragment the presenter fills both the listener
    // and the presenter argument.
    SendMessageConfirmationFragment fragment = SendMessageConfirmationFragment.Companion.newInstance(beaconHolder.getFirstName(), message, sendMessageListener,presenter);
    getSupportFragmentManager().beginTransaction()
      .setCustomAnimations(0, 0, 0, 0)
      .replace(org.valvolor.app.R.id.fragmentContainer, fragment, FRAGMENT_TAG)
      .addToBackStack(FRAGMENT_TAG)
      .commitAllowingStateLoss();
  }

  public void addThankyouFragment(BeaconHolder beaconHolder, SendMessageFragment.SendMessageListener sendMessageListener, Boolean isFTUXMessage) {
    final String FRAGMENT_TAG = CitygoerMessagePresenter.FRAGMENTS_STEP[sendMessageListener.getCurrentStep()];
    // Slides up from the bottom. As ThankYouFragmentListener, this activity answers
    // finishedButtonText and getThankyouMessage, and both depend on the same FTUX flag.
    ThankYouFragment fragment = ThankYouFragment.buildInstance(beaconHolder, beaconHolder.getFirstName(), isFTUXMessage);
    getSupportFragmentManager().beginTransaction()
      .setCustomAnimations(org.valvolor.app.R.animator.transition_slide_in_bottom, org.valvolor.app.R.animator.transition_slide_out_top,
        org.valvolor.app.R.animator.translate_slide_in_top, org.valvolor.app.R.animator.translate_slide_out_bottom)
      .replace(org.valvolor.app.R.id.fragmentContainer, fragment, FRAGMENT_TAG)
      .addToBackStack(FRAGMENT_TAG)
      .commitAllowingStateLoss();
  }

  @Override
  public void showLoading(boolean showLoading) {
    // Uses a fixed label while templates load.
    showLoading(showLoading, "Loading Message Templates");
  }

  @Override
  public void showLoading(boolean showLoading, String loadingMessage) {
    // Hiding sets GONE and leaves the last label in place for the next show.
    if (showLoading) {
      loader.setLoadingText(loadingMessage);
      loader.setVisibility(View.VISIBLE);
    } else {
      loader.setVisibility(View.GONE);
    }
  }

  @Override
  public void displayNextStepFragment(Bundle bundle) {
    BeaconHolder beaconHolder = bundle.getParcelable("BEACON_HOLDER_EXTRA");
    String message = bundle.getString("SELECTED_TEMPLATE");
    // Branches on the step stored in the bundle, not on the presenter's. 0 opens the editor with
    // the selected template, 1 opens the confirmation with presenter.sentMessage, 2 opens the
    // thank-you screen and 3 leaves for the news feed. Any other value throws.
    switch (bundle.getInt("CURRENT_STEP")) {
      case 0:
        // On the editor step, the skip link is shown only in the FTUX flow, which is read from the
        // launch intent.
        onSKipButton(getIntent().getBooleanExtra("IS_FTUX_MESSAGE", false));
        addSendMessageFragment(beaconHolder, message, presenter);
        break;
      case 1:
        addSendMessageConfirmationFragment(beaconHolder, presenter.sentMessage, presenter);
        onSKipButton(false);
        break;
      case 2:
        addThankyouFragment(beaconHolder, presenter, presenter.isFTUXMessage);
        break;
      case 3:
        // The news feed is started before finishing, and the caller still receives the result
        // intent.
        AppNavigator.getInstance().goToCommunityNewsFeed(MessageActivity.this);
        finishWithReturnIntent();
        break;
      default:
        throw new IllegalArgumentException("Unreconized Current Step: " + presenter.getCurrentStep());
    }

  }

  @Override
  public void onBackStackChanged() {
    // Runs after every push and pop. setMargins takes pixels, so 50 gives a different physical
    // size on each screen density.
    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
    params.setMargins(50, 50, 50, 50);
    switch (presenter.getCurrentStep()) {
      case 0:
        // TOP and LEFT use separate bits, so adding them gives the same value as OR-ing them.
        params.gravity = Gravity.TOP + Gravity.LEFT;
        fab.setLayoutParams(params);
        fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_white_left));
        fab.setScaleType(ImageView.ScaleType.CENTER);
        onSKipButton(getIntent().getBooleanExtra("IS_FTUX_MESSAGE", false));
        break;
      case 1:
        onSKipButton(false);
        break;
      case 2:
        // No branch here makes the button visible again once step 2 hides it.
        fab.setVisibility(View.GONE);
        break;
      case 3:
        // Step 3 leaves the button as it is.
        break;
      default:
        throw new IllegalArgumentException("Unreconized Current Step: " + presenter.getCurrentStep());
    }

  }

  private void finishWithReturnIntent() {
    // Returns whatever message the presenter holds at exit, plus the beacon id under
    // MESSAGE_USER_NAME.
    String messageBeingSent = presenter.sentMessage;
    Intent returnIntent = new Intent();
    returnIntent.putExtra("MESSAGE_BEING_SENT", messageBeingSent);
    returnIntent.putExtra("MESSAGE_USER_NAME", presenter.beaconHolder.getBeaconId());
    setResult(MESSAGE_ACTIVITY_RESULT_CODE, returnIntent);
    finish();
  }

  @Override
  public void onBackPressed() {
    goBack();
  }

  /**
   * Visible only when the flag is true; otherwise GONE, so the link takes no space.
   */
  private void onSKipButton(boolean isFTUXMessage) {
    if (isFTUXMessage) {
      textViewSkip.setVisibility(View.VISIBLE);
    }else{
      textViewSkip.setVisibility(View.GONE);
    }
  }

  @Override
  public void onFinishedButtonClicked() {
    // Both branches return the result. The FTUX path first opens the permission screen.
    if (presenter.isFTUXMessage) {
      AppNavigator.getInstance().goToPermissionActivity(MessageActivity.this);
      finishWithReturnIntent();
    } else {
      finishWithReturnIntent();
    }
  }

  @Override
  public String finishedButtonText() {
    if (presenter.isFTUXMessage) {
      return "Okay to Receive Updates";
    } else {
      return "Go to Profile";
    }
  }

  @Override
  public String getThankyouMessage() {
    if (presenter.isFTUXMessage) {
      return getString(R.string.fragment_thank_you_ftux, presenter.beaconHolder.getFirstName());
    } else {
      return getString(R.string.fragment_thank_you_subtitle, presenter.beaconHolder.getFirstName());
    }
  }
}
