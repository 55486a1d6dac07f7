/*
 * Shows the receipt for one payment described by the launching intent. It reads the payment,
 * beacon holder, payment type, giving request and matcher from extras, attaches the holder and
 * matcher to the payment, and builds the line-item list through ReceiptUtils. The header, date,
 * transaction id, photo and spending-promise card are then filled from the payment. The bottom
 * button either shares a text through a chooser or returns home, chosen by app flavor and payment
 * kind. Exits from the back arrow, title, date, system back and (for new payments) the photo all
 * go through goBack, which routes by flavor and the isNewPayment flag.
 */
package org.valvolor.app.Activities.ReceiptActivity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.GivingRequest;
import org.valvolor.api.Models.MatchedBy;
import org.valvolor.api.Models.Payment;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItem;
import org.valvolor.app.Activities.CheckoutActivity.LineItems.LineItemAdapter;
import org.valvolor.app.Activities.CommonUI.CustomTypefaceSpan;
import org.valvolor.app.Activities.CommonUI.SpendingPromiseBottomSheetDialog;
import org.valvolor.app.Activities.CommonUI.StipendBottomSheetDialog;
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.utils.Fonts;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ReceiptActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate, so callers must use these exact strings. IS_NEW_PAYMENT
     * defaults to true when the extra is absent.
     */
    public static final String PAYMENT = "PAYMENT";
    public static final String GIVING_REQUEST_PARAM = "GIVING_REQUEST_PARAM";
    public static final String PAYMENT_TYPE = "PAYMENT_TYPE";
    public static final String MATCHER_EXTRA = "MATCHER_EXTRA";
    public static final String IS_NEW_PAYMENT = "isNewPayment";

    /**
     * Values for the PAYMENT_TYPE extra. Only DONATION_PAYMENT selects the donation line items;
     * any other value gets the redemption list. ReceiptSplashActivity also reuses DONATION_TYPE as
     * the key of its boolean recurring extra.
     */
    public static final String DONATION_PAYMENT = "DONATION_PAYMENT";
    public static final String REDEMPTION_PAYMENT = "REDEMPTION_PAYMENT";
    public static final String DONATION_TYPE = "DONATION_TYPE";
    public static final String STIPPEND_FRAGMENT_TAG = "STIPPEND_FRAGMENT_TAG";

    /**
     * Each annotated field is filled by ButterKnife.bind in onCreate. Ids come from both the
     * merchant and the app R classes, and each must exist in activity_receipt for binding to
     * succeed.
     */
    @BindView(org.valvolor.merchant.R.id.backButton)
    ImageView backButton;

    @BindView(R.id.receiptTransactionId)
    TextView receiptTransactionId;

    @BindView(R.id.receiptTransactionDate)
    TextView receiptTransactionDate;

    @BindView(R.id.spendingPromiseExplainTxt)
    TextView spendingPromiseExplainTxt;

    @BindView(R.id.spendingPromiseContainer)
    ConstraintLayout spendingPromiseContainer;

    @BindView(R.id.receiptShareBtn)
    Button receiptShareBtn;

    @BindView(R.id.receiptBhImage)
    ImageView receiptBhImage;

    @BindView(org.valvolor.merchant.R.id.redemptionDescription)
    TextView redemptionDescription;

    @BindView(R.id.receiptList)
    RecyclerView receiptList;

    @BindView(R.id.receiptTitle)
    TextView receiptTitle;

    @BindView(R.id.receiptPaymentSummaryTitle)
    TextView receiptPaymentSummaryTitle;

    @BindView(R.id.spendingPromiseTitleTxt)
    TextView spendingPromiseTitleTxt;

    @BindView(R.id.receiptHeader)
    ConstraintLayout receiptHeader;

    @BindView(org.valvolor.merchant.R.id.recurringGivingText)
    TextView recurringGivingText;

    @BindView(R.id.recurringGivingLabelReceipt)
    TextViewWithTypeface recurringGivingLabelReceipt;

    private Payment payment;
    /**
     * The intent extra overwrites this in onCreate before it is ever compared.
     */
    private String paymentType = DONATION_TYPE;
    private Intent intent;
    /**
     * Decides where goBack leads and whether tapping the photo opens the holder's profile.
     */
    private boolean isNewPayment;
    BeaconHolder holder;
    /**
     * Only read inside the stipend callback built for donation receipts.
     */
    GivingRequest givingRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);
        // Must follow setContentView so the layout's views exist when the fields are looked up;
        // every later view access depends on it.
        ButterKnife.bind(this);
        final Resources res = this.getResources();

        // The payment and holder extras are both used further down in this method, so callers are
        // expected to supply them.
        intent = this.getIntent();
        payment = intent.getParcelableExtra(PAYMENT);
        holder = intent.getParcelableExtra("BEACON_HOLDER_EXTRA");
        paymentType = intent.getStringExtra(PAYMENT_TYPE);
        givingRequest = intent.getParcelableExtra(GIVING_REQUEST_PARAM);

        setFont();
        isNewPayment = intent.getBooleanExtra(IS_NEW_PAYMENT, true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        receiptTransactionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        receiptTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        // For an existing payment, a photo tap opens the holder's profile and closes the receipt.
        // For a fresh payment it acts like back.
        receiptBhImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isNewPayment){
                    AppNavigator.getInstance().goToProfile(ReceiptActivity.this, holder.getBeaconId());
                    finish();
                }else{
                    goBack();
                }

            }
        });

        MatchedBy matchedBy = intent.getParcelableExtra(MATCHER_EXTRA);

        // The holder and matcher are attached before building the line items, so ReceiptUtils and
        // the stipend callback can reach them through the payment.
        payment.setBeaconHolder(holder);
        payment.setMatchedBy(matchedBy);

        AppFlavorController.getInstance().getFlavorType();
        ArrayList<LineItem> lineItems;
        // For donations, ReceiptUtils receives a callback that shows the stipend bottom sheet with
        // the holder's first name and the giving request's amount as currency. The callback
        // returns null to satisfy its return type, and it needs the GIVING_REQUEST_PARAM extra
        // whenever it fires.
        if (paymentType.equals(DONATION_PAYMENT)) {
            lineItems = ReceiptUtils.INSTANCE.getDonationChargeDetails(payment, holder,
                    () -> {
                        StipendBottomSheetDialog.newInstance(payment.getBeaconHolder().getFirstName(), Payment.getDisplayCurrency(givingRequest.getGiveAmount())).show(getSupportFragmentManager(), STIPPEND_FRAGMENT_TAG);
                        return null;
                    });
        } else {
            lineItems = ReceiptUtils.INSTANCE.getRedemptionChargeDetails(payment, holder);
        }

        final LineItemAdapter adapter = new LineItemAdapter(lineItems, false);
        receiptList.setAdapter(adapter);
        // The list stacks line items vertically. showRecurringGivingText then decides whether the
        // recurring label and explanation appear.
        receiptList.setLayoutManager(new LinearLayoutManager(this));
        showRecurringGivingText(payment);

        receiptTransactionId.setText(res.getString(R.string.receipt_transaction_id, payment.getTransactionId()));

        // Prints the full month name, the zero-padded day, the four-digit year and a trailing
        // space. The payment date is taken in the device's default time zone.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM dd, yyyy ");
        DateTime dt = new DateTime(this.payment.getDate());

        receiptTransactionDate.setText(fmt.print(dt));

        receiptTitle.setText(holder.getName());

        spendingPromiseExplainTxt.setText(res.getString(R.string.samaritan_promise_card_desc, payment.getBeaconHolderName()));

        spendingPromiseContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpendingPromiseBottomSheetDialog dialog = SpendingPromiseBottomSheetDialog.Companion.newInstance();
                dialog.show(getSupportFragmentManager(), "SPENDING_PROMISE_DIALOG");
            }
        });


        // Glide loads the payment photo asynchronously and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(payment.getPhotoURL()).into(receiptBhImage);

        // Only a PARTNER flavor showing a REDEMPTION payment gets the description and a plain home
        // button. Every other combination shows the spending-promise card and a share button. This
        // test uses the payment's own type, not the PAYMENT_TYPE extra that chose the line items.
        if (AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.PARTNER &&
                payment.getPaymentType() == Payment.PaymentType.REDEMPTION) {
            redemptionDescription.setText(payment.getDescription());
            redemptionDescription.setVisibility(View.VISIBLE);
            spendingPromiseContainer.setVisibility(View.GONE);
            receiptShareBtn.setText("Back to Home Feed");
            receiptShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        } else {
            redemptionDescription.setVisibility(View.GONE);
            spendingPromiseContainer.setVisibility(View.VISIBLE);
            receiptShareBtn.setText(res.getString(R.string.receipt_share_btn, payment.getBeaconHolderName()));
            receiptShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a plain-text ACTION_SEND wrapped in a chooser titled with the holder's
                    // name, so the user picks the target app each time.
                    String extraText = res.getString(R.string.receipt_share_txt, payment.getBeaconHolderName(), payment.getBeaconHolderHandle());
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);

                    Intent shareIntent = Intent.createChooser(sendIntent, res.getString(R.string.receipt_share_dialog_title, payment.getBeaconHolderName()));
                    ReceiptActivity.this.startActivity(shareIntent);
                }
            });
        }
    }

    private void showRecurringGivingText(Payment payment) {
        // Recurrence is judged from the giving request derived from the payment, not from the
        // GIVING_REQUEST_PARAM extra.
        GivingRequest request = payment.toGivingRequest();
        if (request.isRecurringGiving()) {
            String text = getString(R.string.recurring_giving_explanation, payment.getMonthlyCharge(), request.formattedRecurringGiving());
            // Bold up to " will", light for the rest of the sentence
            int first = text.indexOf(" will");
            int last = text.length();

            // Fonts.createTypeFace is called on each invocation, loading the extrabold and light
            // faces from their asset names.
            Typeface boldFont = Fonts.createTypeFace(this, "manrope-extrabold.otf");
            Typeface regularFont = Fonts.createTypeFace(this, "manrope-light.otf");

            SpannableString spannableString = new SpannableString(text);
            CustomTypefaceSpan boldSpan = new CustomTypefaceSpan(boldFont);
            CustomTypefaceSpan regularSpan = new CustomTypefaceSpan(regularFont);

            spannableString.setSpan(boldSpan, 0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(regularSpan, first, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            recurringGivingText.setText(spannableString);
            recurringGivingLabelReceipt.setVisibility(View.VISIBLE);
        } else {
            // Non-recurring payments hide both the label and the explanation text.
            recurringGivingText.setVisibility(View.GONE);
            recurringGivingLabelReceipt.setVisibility(View.GONE);
        }
    }

    private void setFont() {
        // Regular weight goes to the secondary texts, and extrabold to the holder name, the card
        // title and the share button. Only the typeface changes here, so running this before the
        // texts are set works.
        View[] views = new View[]{spendingPromiseExplainTxt, receiptTransactionDate, receiptPaymentSummaryTitle, receiptTransactionId};
        View[] boldViews = new View[]{receiptTitle, spendingPromiseTitleTxt, receiptShareBtn};
        Fonts.apply(this, views, "manrope-regular.otf");
        Fonts.apply(this, boldViews, "manrope-extrabold.otf");
    }

    private void goBack() {
        // The CITYGOER flavor always returns result 1011 to the caller and closes. Other flavors
        // open the community feed after a new payment, or just close when an older receipt is
        // viewed. The feed branch does not call finish here.
        AppFlavorController.AppFlavor flavorType = AppFlavorController.getInstance().getFlavorType();
        if (flavorType == AppFlavorController.AppFlavor.CITYGOER) {
            setResult(1011);
            finish();
        } else if (isNewPayment) {
            AppNavigator.getInstance().goToCommunityNewsFeed(this);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

}
