/*
 * Settings screen for saved payment methods, a default giving amount, a notification frequency and
 * hardware and permission toggles. onCreate binds views and then runs its setup steps in a fixed
 * order: setupModels creates the session data, repository, view model and hardware listeners that
 * the later steps read, and the payment list adapter must exist before startListeningToViewModel
 * renders into it. The paymentMethods list is the local model behind the payment list, and
 * view-model observers, Braintree callbacks and the set-default and delete actions edit it and
 * then re-render it. Hardware state sits in boolean fields that are packed into a Bundle and
 * pushed to the permissions fragment on each change.
 */
package org.valvolor.app.Activities.SettingsView;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braintreepayments.api.models.PaymentMethodNonce;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.valvolor.api.Models.PaymentMethod;
import org.valvolor.api.SamaritanError;
import org.valvolor.api.SamaritanErrorBuilder;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.CheckoutActivity.CheckoutViewModel;
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorItem;
import org.valvolor.app.Activities.CheckoutActivity.ItemSelector.ItemSelectorListAdapter;
import org.valvolor.app.Activities.CheckoutActivity.PaymentMethodItem;
import org.valvolor.app.Activities.CommonUI.FullScreenLoader;
import org.valvolor.app.Activities.CommonUI.GivingComponent.AmountGivingComponent;
import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.Activities.CommonUI.PermissionSection.PermisionFragmentListener;
import org.valvolor.app.Activities.CommonUI.PermissionSection.PermissionSectionFragment;
import org.valvolor.app.Activities.PermissionsActivity.PermissionsActivity;
import org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector.FrequencyOption;
import org.valvolor.app.Activities.SettingsView.NotificationFrequencySelector.NotificationFrequencyFragment;
import org.valvolor.app.BroadcastReceivers.HardwareChangeReceiver;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;
import org.valvolor.app.Utils.AppFlavorController;
import org.valvolor.app.Utils.BraintreeHelper;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.HardwareManager;
import org.valvolor.app.Utils.UserSessionData;

public class SettingsActivity extends BaseActivity
        implements PermisionFragmentListener,
                   HardwareManager.OnHardwareChange,
                   NotificationFrequencyFragment.NotificationFrequencyFragmentListener,
                   ItemSelectorListAdapter.ItemSelectedListener,
                   BraintreeHelper.BraintreeListener,
                   AmountGivingComponent.OnDonationChangeListener {


    @BindView(org.valvolor.merchant.R.id.paymentMethodList) protected RecyclerView paymentMethodList;
    @BindView(org.valvolor.merchant.R.id.loader) protected FullScreenLoader loader;
    @BindView(R.id.settings_exit_icon) IconTextView exitSettingsButton;
    @BindView(R.id.notificationSectionClickable) View notificationDropdownButton;
    @BindView(R.id.notification_frequency_currently_selected_label) TextView selectedNotificationFrequencyLabel;
    @BindView(R.id.settings_notification_sections) View notificationFrequencySection;
    @BindView(R.id.settings_default_payment_amount_section) View defaultPaymentAmountSection;
    @BindView(R.id.settings_default_payment_method_section) View defaultPaymentMethodSection;
    @BindView(R.id.defaultGivingInput) protected AmountGivingComponent defaultGivingInput;

    PaymentMethodOptionsDialogue paymentMethodOptionsDialogue;
    PermissionSectionFragment permissionsFragment;
    NotificationFrequencyFragment notificationFrequencyFragment;
    HardwareChangeReceiver hardwareChangeReceiver;
    SettingsViewModel viewModel;
    ItemSelectorListAdapter paymentMethodListAdapter;
    SettingsRepository repository;
    UserSessionData userSessionData;

    /**
     * Rows of the payment list: saved methods first, then the add-card and add-PayPal buttons from
     * setupModels. Rows from the view model carry the PAYMENT_METHOD_VAULT subtype and are
     * replaced on each emission, while methods added on this screen use PAYMENT_METHOD_NEW and are
     * left in place by that swap.
     */
    private List<PaymentMethodItem> paymentMethods = new ArrayList<>();
    private boolean bluetoothEnabled               = false;
    private boolean locationEnabled                = false;
    private boolean locationPermGranted            = false;
    private boolean scanningNotificationEnable     = false;
    /**
     * Client token for the Braintree card and PayPal calls. It is null until the view model first
     * emits a token, and "" when the emitted token is null.
     */
    private String braintreeToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setupToolbar();
        setupModels();
        setupPermissionsFragment();
        setupPaymentMethodSelector();
        setupPaymentAmountSelector();
        setupNotificationSelector();
        startListeningToViewModel();
        paymentMethodOptionsDialogue = new PaymentMethodOptionsDialogue(this);
        // In the partner flavor, the notification, default-amount and default-payment-method
        // sections are hidden, although their setup above has already run.
        if(AppFlavorController.getInstance().getFlavorType() == AppFlavorController.AppFlavor.PARTNER){
            notificationFrequencySection.setVisibility(View.GONE);
            defaultPaymentAmountSection.setVisibility(View.GONE);
            defaultPaymentMethodSection.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from hardware callbacks; unregisterReceiver removes both filters that
        // setupModels registered for this one receiver.
        HardwareManager.getInstance().removeListener(this);
        unregisterReceiver(hardwareChangeReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only card-scan results that carry data with the scan extra are processed. The GPS
        // request result re-reads the location state, since the user may have changed it on the
        // system screen.
        if (requestCode == CheckoutViewModel.CARDIO_CODE && data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
            processCreditCard(scanResult);
        } else if(requestCode == PermissionsActivity.ENABLE_GPS_REQUEST_CODE) {
            updateLocationState(HardwareManager.getInstance().isLocationEnabled(this));
        }
    }

    private void setupToolbar() {
        exitSettingsButton.setOnClickListener(v -> goToNewsfeed());
    }

    private void goToNewsfeed() {
        AppNavigator.getInstance().goToCommunityNewsFeed(this);
        finish();
    }

    public void setupModels() {
        // The two add buttons go in first, and saved methods from the view model are later
        // inserted at index 0 ahead of them.
        paymentMethods.add(new PaymentMethodItem(getString(R.string.checkout_add_card), PaymentMethodItem.ButtonType.CARD));
        paymentMethods.add(new PaymentMethodItem(getString(R.string.checkout_add_paypal), PaymentMethodItem.ButtonType.PAYPAL));
        // userSessionData must be created here, because setupPermissionsFragment,
        // setupPaymentAmountSelector, setupNotificationSelector and most callbacks read it.
        userSessionData = new UserSessionData(this);
        repository = new SettingsRepository(userSessionData.getUserData(), userSessionData.getCurrentCitySubdomain());
        viewModel = ViewModelProviders.of(this,
                new SettingsViewModelFactory(userSessionData.getUserData(), repository)
        ).get(SettingsViewModel.class);
        bluetoothEnabled = HardwareManager.getInstance().isBluetoothEnabled();
        locationEnabled = HardwareManager.getInstance().isLocationEnabled(this);
        locationPermGranted = HardwareManager.getInstance().isLocationPermissionsGranted(this);
        hardwareChangeReceiver = new HardwareChangeReceiver();
        // A single receiver instance is registered for both Bluetooth state and location provider
        // broadcasts; this activity learns of changes through the HardwareManager listener added
        // below.
        registerReceiver(hardwareChangeReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        );
        registerReceiver(hardwareChangeReceiver,
                new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        );
        HardwareManager.getInstance().addListener(this);
    }

    public void setupPermissionsFragment() {
        // The cast assumes the layout holds a PermissionSectionFragment under this id. It is
        // rendered once here and again through refreshState on each state change.
        permissionsFragment = (PermissionSectionFragment) getSupportFragmentManager().findFragmentById(R.id.permissionsFragment);
        permissionsFragment.setListener(this);
        // Read before the bundle is built, so the first render shows the stored
        // scanning-notification choice.
        scanningNotificationEnable = userSessionData.getScanningNotificationPermission();
        permissionsFragment.renderData(getHardwareStateBundle());
    }

    public void setupPaymentMethodSelector() {
        ArrayList<ItemSelectorItem> emptyList = new ArrayList<>();
        // The adapter starts empty; startListeningToViewModel fills it with the buttons and then
        // with saved methods.
        paymentMethodListAdapter = new ItemSelectorListAdapter(emptyList, this);
        paymentMethodList.setLayoutManager(new LinearLayoutManager(this));
        paymentMethodList.setNestedScrollingEnabled(false);
        paymentMethodList.setAdapter(paymentMethodListAdapter);
    }

    public void setupPaymentAmountSelector() {
        defaultGivingInput.setDonationChangeListener(this);
        defaultGivingInput.setActivity(this);
        // Preset amounts are set first and the stored default after them; each later change is
        // written back to the session through onDonationChanged.
        defaultGivingInput.setFixedAmounts(new Float[]{3f,5f,10f,40f,100f});
        defaultGivingInput.setDefaultAmount(userSessionData.getDefaultAmount());
    }

    public void setupNotificationSelector() {
        notificationDropdownButton.setOnClickListener(v -> {
            // On click, the current option comes from the view model's notification settings,
            // which must already hold a value. The label below is first filled from the frequency
            // stored in the session.
            FrequencyOption option = FrequencyOption.getOptionFromAPIFrequency(viewModel.getNotificationSettings().getValue().getFrequency());
            openNotificationFrequencyModal(option);
        });
        FrequencyOption option = FrequencyOption.getOptionFromAPIFrequency(userSessionData.getNotificationFrequency());
        selectedNotificationFrequencyLabel.setText(option.getDisplayText());
    }

    public void startListeningToViewModel() {
        viewModel.loadData();
        // The add buttons are shown right away, before loadData delivers any saved methods.
        renderPaymentMethods(paymentMethods);

        viewModel.getPaymentMethods().observe(this, pMethods -> {
            List<PaymentMethodItem> vaultPaymentMethods = new ArrayList<>();
            for(PaymentMethod method: pMethods) {
                // Each saved method becomes a vault row, selected when the API marks it as
                // default.
                PaymentMethodItem item = new PaymentMethodItem(method, method.isDefault(), ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT);
                vaultPaymentMethods.add(item);
            }
            // Each emission replaces the stored methods at index 0, keeping them ahead of the add buttons.
            for (int i = paymentMethods.size() - 1; i >= 0; i--) {
                if (paymentMethods.get(i).getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_VAULT) paymentMethods.remove(i);
            }
            paymentMethods.addAll(0, vaultPaymentMethods);
            renderPaymentMethods(paymentMethods);
        });

        viewModel.getBraintreeToken().observe(this, token -> {
            braintreeToken = token != null ? token.getToken() : "";
        });

        // The loading flag drives the full-screen loader, and view-model errors go to the shared
        // error dialog.
        viewModel.getLoadingStatus().observe(this, this::showLoading);
        viewModel.getError().observe(this, this::showErrorDialog);

    }

    @Override
    public void onItemSubmit(ItemSelectorItem item, String value, boolean addedOnFly) {}

    private void openNotificationFrequencyModal(FrequencyOption currentlySelected) {
        FragmentManager fm = getSupportFragmentManager();
        notificationFrequencyFragment = NotificationFrequencyFragment.newInstance(currentlySelected);
        notificationFrequencyFragment.show(fm, "TAG");
    }

    @Override
    public void optionChosen(FrequencyOption frequencyOption) {
        int userSavedFrequency = userSessionData.getNotificationFrequency();
        int apiFormat = FrequencyOption.getAPIFrequencyFromOption(frequencyOption);
        // A request is sent only when the chosen option's API value differs from the stored one.
        // If both are the same, nothing is sent and the label is unchanged; the modal is dismissed
        // in either case.
        boolean frequencyChanged = userSavedFrequency != apiFormat;
        if(frequencyChanged) {
            sendNotificationFrequency(apiFormat);
            selectedNotificationFrequencyLabel.setText(frequencyOption.getDisplayText());
        }
        cancelSelection();
    }

    public void sendNotificationFrequency(int frequency) {
        // The label is already changed by optionChosen, but the session copy is updated only in
        // the success callback, using the frequency the server returned.
        viewModel.setNotificationFrequency(frequency, (newSettings) -> {
            userSessionData.setNotificationFrequency(newSettings.getFrequency());
            return Unit.INSTANCE;
        });
    }


    @Override
    public void cancelSelection() {
        // Null until the modal has been opened once, so a cancel before that does nothing.
        if (notificationFrequencyFragment != null)
            notificationFrequencyFragment.dismiss();
    }

    public Bundle getHardwareStateBundle() {
        // These three flags are the whole state handed to the permissions fragment.
        Bundle data = new Bundle();
        data.putBoolean("BLUETOOTH_ENABLE", bluetoothEnabled);
        data.putBoolean("LOCATION_ENABLE", locationEnabled);
        data.putBoolean("SCANNING_NOTIFICATION_ENABLE", scanningNotificationEnable);
        return data;
    }

    private void updateBluetoothState(boolean value) {
        bluetoothEnabled = value;
        refreshState();
    }

    private void updateLocationState(boolean value) {
        locationEnabled = value;
        refreshState();
    }

    private void updateScanningNotificationPermission() {
        // Toggles the flag, saves it, then reads it back, so the fragment shows the stored value.
        scanningNotificationEnable = !scanningNotificationEnable;
        UserSessionData userSessionData = new UserSessionData(this);
        userSessionData.setScanningNotificationPermission(scanningNotificationEnable);
        scanningNotificationEnable = userSessionData.getScanningNotificationPermission();
        refreshState();
    }

    private void refreshState() {
        Bundle data = getHardwareStateBundle();
        permissionsFragment.renderData(data);
    }

    @Override
    public void onBluetoothStateChange() {
        boolean enabled = HardwareManager.getInstance().isBluetoothEnabled();
        updateBluetoothState(enabled);
    }

    @Override
    public void onLocationStateChange() {
        boolean enabled = HardwareManager.getInstance().isLocationEnabled(this);
        updateLocationState(enabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled. If permission is now granted, the flow goes
        // straight on to enabling location.
        if (requestCode == HardwareManager.REQUEST_CODE_LOCATION) {
            if (HardwareManager.getInstance().isLocationPermissionsGranted(this)) {
                HardwareManager.getInstance().enableLocation(this);
            }
        }
    }

    @Override
    public void onBluetoothEnableClick() {
        HardwareManager.getInstance().enableBluetooth(this);
    }

    @Override
    public void onPermissionEnableClick() {
        // Without permission, a request is made first, and onRequestPermissionsResult enables
        // location once it is granted.
        if (HardwareManager.getInstance().isLocationPermissionsGranted(this)) {
            HardwareManager.getInstance().enableLocation(this);
        } else {
            HardwareManager.getInstance().requestLocationPermissionsCompat(this);
        }
    }

    @Override
    public void onScanningPermissionEnableClick() {
        updateScanningNotificationPermission();
    }

    @Override
    public void onDonationChanged(float amount) {
        userSessionData.setDefaultAmount(amount);
    }

    public void renderPaymentMethods(List<PaymentMethodItem> items) {
        // The raw cast passes the PaymentMethodItem list as the adapter's item list, and the whole
        // list is rebound on every call.
        paymentMethodListAdapter.setList((List) items);
        paymentMethodListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(ItemSelectorItem item) {
        // The cast holds because every row added on this screen is a PaymentMethodItem.
        PaymentMethodItem selectedItem = (PaymentMethodItem) item;

        // Taps on loading rows are ignored.
        if(selectedItem.getSubType() == ItemSelectorItem.ElementSubType.LOADING) return;

        boolean isAddNewCardButton   = (selectedItem.getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON && selectedItem.getButtonType() == PaymentMethodItem.ButtonType.CARD);
        boolean isAddNewPayPalButton = (selectedItem.getSubType() == ItemSelectorItem.ElementSubType.PAYMENT_METHOD_BUTTON && selectedItem.getButtonType() == PaymentMethodItem.ButtonType.PAYPAL);

        if (isAddNewCardButton) {
            scanForCreditCard();
        }
        else if (isAddNewPayPalButton) {
            processPayPalMethod();
        }
        else {
            // Any other row, saved or newly added, opens the options dialogue for that method.
            paymentMethodOptionsDialogue.showDialogue(selectedItem);
        }
    }

    public void scanForCreditCard() {
        AppNavigator.getInstance().goToCardIO(this);
    }

    public void processCreditCard(CreditCard creditCard) {
        // The flag is set false while the card is tokenised, and is set back to true after a saved
        // nonce, a cancel or an error.
        viewModel.setBraintreeFlagLoaded(false);
        BraintreeHelper braintreeHelper = new BraintreeHelper(this, this);
        // Expiry month and year are turned into strings with +"", so month 7 becomes "7" with no
        // zero padding.
        braintreeHelper.createCardToken(braintreeToken, creditCard.cardNumber, creditCard.expiryMonth+"", creditCard.expiryYear+"", creditCard.cvv+"");
    }

    public void processPayPalMethod() {
        BraintreeHelper braintreeHelper = new BraintreeHelper(this, this);
        braintreeHelper.createPayPalNonce(braintreeToken);
    }

    public String getBraintreeToken() {
        return braintreeToken;
    }

    @Override
    public void onDeviceDataGenerated(String deviceData) {}

    @Override
    public void onNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Once saved, all rows are deselected and the new method goes to index 0 as
        // PAYMENT_METHOD_NEW, so the vault swap in the observer does not remove it.
        viewModel.savePaymentMethod(paymentMethodNonce, (method) -> {
            trackPaymentInfoAdded();
            for (PaymentMethodItem item : paymentMethods) {item.setSelected(false);}
            PaymentMethodItem newPaymentMethodItem = new PaymentMethodItem(method, method.isDefault(), ItemSelectorItem.ElementSubType.PAYMENT_METHOD_NEW);
            paymentMethods.add(0, newPaymentMethodItem);
            viewModel.setBraintreeFlagLoaded(true);
            renderPaymentMethods(paymentMethods);
            return Unit.INSTANCE;
        });
    }

    private void trackPaymentInfoAdded() {
        new AnalyticsTrackerHelper(this).measurePaymentInfoAdded();
    }

    @Override
    public void onBraintreeCancel() {
        showBraintreeError("Payment Gateway refused Payment Method");
        viewModel.setBraintreeFlagLoaded(true);
    }

    @Override
    public void onError(Exception e) {
        new CrashlyticsHelper().logError(e, userSessionData);
        showBraintreeError(e.getMessage());
        viewModel.setBraintreeFlagLoaded(true);
    }

    public void setDefaultPaymentMethod(PaymentMethodItem item) {
        showLoading(true);
        // The item must be in paymentMethods. Its position is captured now and used by the success
        // callback to select that row.
        int index = paymentMethods.indexOf(item);
        // The selection changes locally only on success, where the list is re-rendered.
        viewModel.setDefaultPaymentMethod(item.getPaymentMethod(), (method) -> {
            for (PaymentMethodItem paymentMethodItem : paymentMethods) {paymentMethodItem.setSelected(false);}
            paymentMethods.get(index).setSelected(true);
            renderPaymentMethods(paymentMethods);
            return Unit.INSTANCE;
        }, (e) -> {
            showErrorDialog(e);
            return Unit.INSTANCE;
        });
    }

    public void deletePaymentMethod(PaymentMethodItem item) {
        showLoading(true);
        // The item is removed locally before the request. On failure it is put back and the
        // error dialog is shown.
        int index = paymentMethods.indexOf(item);
        // The item must be present, since indexOf returns -1 for a missing item and remove(-1)
        // throws.
        paymentMethods.remove(index);
        viewModel.deletePaymentMethod(item.getPaymentMethod(), (method) -> {
            renderPaymentMethods(paymentMethods);
            return Unit.INSTANCE;
        }, (e) -> {
            paymentMethods.add(index, item);
            renderPaymentMethods(paymentMethods);
            showErrorDialog(e);
            return Unit.INSTANCE;
        });
    }

    public void showLoading(boolean value){
        if(value) {
            loader.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the loader but keeps its place in the layout.
            loader.setVisibility(View.INVISIBLE);
        }
    }

    public void showBraintreeError(String message) {
        // Each payment-gateway failure is logged to Crashlytics as an error flagged for reporting,
        // then shown in a dialog with a single Ok button.
        SamaritanError error = new SamaritanErrorBuilder().setMessage(message).setShouldReport(true).build();
        UserSessionData userData = new UserSessionData(this);
        new CrashlyticsHelper().logError(error, userData);
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
                .setTitle("Payment method unable to be saved")
                .setMessage(message)
                .setNeutralButton("Ok", null);
        errorDialog.create().show();
    }
}
