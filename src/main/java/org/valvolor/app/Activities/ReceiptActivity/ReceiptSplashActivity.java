/*
 * Shows a short confirmation after a payment, then hands off to the chat thread with the beacon
 * holder. onCreate chooses title and content text by the recurring flag, replaces both with
 * pending-payment wording when the payment is pending, loads the holder photo, and schedules a
 * runnable that opens the chat, sets result 1011 and finishes after two seconds. A single
 * global-layout check shrinks the texts when the recurring line overlaps the continue button.
 * Tapping the button opens the chat early and cancels the timer, and onDestroy cancels it as well.
 */
package org.valvolor.app.Activities.ReceiptActivity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Payment;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReceiptSplashActivity extends AppCompatActivity {

    @BindView(R.id.receiptSplashTitle)
    protected TextView receiptSplashTitle;

    @BindView(R.id.receiptSplashContent)
    protected TextView receiptSplashContent;

    @BindView(R.id.receiptSplashContinueBtn)
    protected Button receiptSplashContinueBtn;

    @BindView(R.id.receiptSplashProfile)
    protected ImageView receiptSplashProfile;

    @BindView(R.id.receiptSplashRecurringContent)
    protected TextView receiptSplashRecurringContent;

    @BindView(R.id.containerSplashReceipt)
    protected ConstraintLayout containerSplashReceipt;

    /**
     * Taken from the BEACON_HOLDER_EXTRA extra and used for the button label and chat navigation.
     * Names, check-in date and photo come instead from the holder inside the payment, so both must
     * be present.
     */
    private BeaconHolder beaconHolder;
    private Payment payment;
    private Intent splashIntent;
    private boolean isRecurring;
    /**
     * Owns the delayed chat runnable. It is created near the end of onCreate, which is why
     * onDestroy checks it for null.
     */
    private Handler handler;
    ViewTreeObserver viewTreeObserver;

    /**
     * Text sizes in sp that resizedTexts applies when the overlap check succeeds.
     */
    private float smallScreenTitlteSize = 20;
    private float bigScreenTitlteSize = 26;
    private float smallScreenRecurringSubtitleSize = 12;
    private float bigScreenRecurringSubtitleSize = 8;

    /**
     * Makes the global-layout listener run the resize check only on the first layout pass; later
     * passes, including ones triggered by the resize, skip it.
     */
    boolean textsResized = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_splash);
        ButterKnife.bind(this);
        splashIntent = this.getIntent();
        payment = splashIntent.getParcelableExtra(ReceiptActivity.PAYMENT);
        // The recurring flag arrives under ReceiptActivity.DONATION_TYPE as a boolean and defaults
        // to false.
        isRecurring = splashIntent.getBooleanExtra(ReceiptActivity.DONATION_TYPE, false);
        beaconHolder = splashIntent.getParcelableExtra("BEACON_HOLDER_EXTRA");

        String bhName = payment.getBeaconHolder().getFirstName();
        String splashTitle = isRecurring ?
                getString(R.string.receipt_splash_title_recurring, bhName) :
                getString(R.string.receipt_splash_title, bhName);

        String splashContent = isRecurring ?
                getString(R.string.receipt_splash_content_recurring, bhName) :
                getString(R.string.receipt_splash_content, bhName);

        // Pending payments override both chosen strings. The stated date is the holder's last
        // check-in plus 30 days, so a check-in 10 days ago gives a date 20 days from now. The
        // title uses the shared currency display, while the content uses two fixed decimals, so a
        // give amount of 5 appears as "5.00".
        if (payment.isPendingPayment()) {
            long lastCheckInDate = this.payment.getBeaconHolder().getLastCheckin().getTimeInMillis();
            DateTime jodaDateTime = new DateTime(lastCheckInDate);
            jodaDateTime = jodaDateTime.plusDays(30);

            DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM dd, yyyy");
            String prettyDate = fmt.print(jodaDateTime);
            String displayAmount = Payment.getDisplayCurrency(payment.getGiveAmount());
            DecimalFormat currencyFormat = new DecimalFormat("#0.00");
            String amount = currencyFormat.format(payment.getGiveAmount());

            splashTitle = getString(R.string.receipt_splash_pending_payment_title, bhName, displayAmount);
            splashContent = getString(R.string.receipt_splash_pending_payment_content, bhName, amount, prettyDate);
        }

        if (isRecurring) {
            // Visibility matters beyond looks: resizedTexts only shrinks texts when this view is
            // visible.
            receiptSplashRecurringContent.setVisibility(View.VISIBLE);

        } else {
            receiptSplashRecurringContent.setVisibility(View.GONE);
        }

        this.receiptSplashTitle.setText(splashTitle);
        this.receiptSplashContent.setText(splashContent);
        Glide.with(this).load(payment.getBeaconHolder().getPhoto()).into(receiptSplashProfile);
        this.receiptSplashContinueBtn.setOnClickListener(addMessageListener);
        this.receiptSplashContinueBtn.setText(getString(R.string.receipt_splash_message_button, beaconHolder.getFirstName()));

        Fonts.apply(this, new View[]{this.receiptSplashTitle}, "manrope-regular.otf");
        Fonts.apply(this, new View[]{this.receiptSplashContent, this.receiptSplashContinueBtn, receiptSplashRecurringContent}, "manrope-regular.otf");

        // The listener stays registered for the activity's life; the textsResized flag keeps it
        // idle after the first pass.
        viewTreeObserver = containerSplashReceipt.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!textsResized) {
                    textsResized = true;
                    resizedTexts();
                }
            }
        });

        handler = new Handler();
        // The chat opens automatically after 2000 ms, unless the button was tapped first.
        handler.postDelayed(runnableCode, 2000);
    }

    /**
     * Created during construction, before onCreate, so postDelayed, the button and onDestroy all
     * refer to this same instance when scheduling or cancelling.
     */
    private Runnable runnableCode = new Runnable() {
        @Override
        public void run() {
            AppNavigator.getInstance().goToChatThreadActivity(ReceiptSplashActivity.this, beaconHolder);
            setResult(1011);
            finish();
        }
    };

    private void resizedTexts() {
        // Called only after the first layout pass, so screen positions and measured sizes are real
        // values.
        final boolean intersection = areViewsIntersecting(receiptSplashRecurringContent, receiptSplashContinueBtn);

        // On overlap with the recurring text showing, the title drops to 20sp and the recurring
        // text to 8sp. The container's constraints are then cloned and applied back.
        if (intersection && receiptSplashRecurringContent.getVisibility() == View.VISIBLE) {
            receiptSplashTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallScreenTitlteSize);
            receiptSplashRecurringContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, bigScreenRecurringSubtitleSize);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(containerSplashReceipt);
            constraintSet.applyTo(containerSplashReceipt);
        }


        Log.d("RECEIPT_SPLASH", "intersection => " + intersection);
    }

    /**
     * Builds screen-space rectangles from each view's location and measured size. For example,
     * (0,100) with 200x50 against (0,140) with 200x40 overlap in rows 140 to 150 and return true.
     * Rect.intersect requires strict overlap, so views that only share an edge, such as a bottom
     * at 150 and a top at 150, return false.
     */
    private boolean areViewsIntersecting(View view1, View view2) {
        int[] firstPosition = new int[2];
        int[] secondPosition = new int[2];

        view1.getLocationOnScreen(firstPosition);
        view2.getLocationOnScreen(secondPosition);

        // Rect constructor parameters: left, top, right, bottom
        Rect rectFirstView = new Rect(firstPosition[0], firstPosition[1],
                firstPosition[0] + view1.getMeasuredWidth(), firstPosition[1] + view1.getMeasuredHeight());
        Rect rectSecondView = new Rect(secondPosition[0], secondPosition[1],
                secondPosition[0] + view2.getMeasuredWidth(), secondPosition[1] + view2.getMeasuredHeight());

        // intersect also shrinks rectFirstView to the overlap, but the rectangle is local, so only
        // the boolean result is used.
        return rectFirstView.intersect(rectSecondView);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing the runnable means a splash closed within two seconds does not later open
            // the chat or set a result.
            handler.removeCallbacks(runnableCode);
        }
        super.onDestroy();
    }

    private View.OnClickListener addMessageListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unlike the timed runnable, this sets no result and does not finish the splash. The
            // timed runnable is cancelled, so the chat thread opens once.
            handler.removeCallbacks(runnableCode);
            AppNavigator.getInstance().goToChatThreadActivity(ReceiptSplashActivity.this, beaconHolder);
        }
    };
}
