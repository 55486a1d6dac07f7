/*
 * A fragment that shows three status rows (Bluetooth, location permission and scanning
 * notification permission), each drawn as on or off from a boolean. buildInstance puts the three
 * flags into the arguments and attaches the listener; onViewCreated then binds the views, wires
 * the clicks and renders those flags. Tapping a row's container expands or collapses its image by
 * animating the image's width, and isSectionExpanded records each row's state. Tapping a row's
 * check icon calls the matching PermisionFragmentListener method. The three public constants serve
 * at once as argument keys, section ids and map keys.
 */
package org.valvolor.app.Activities.CommonUI.PermissionSection;

import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.Map;

import org.valvolor.app.Activities.CommonUI.IconTextView;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;

public class PermissionSectionFragment extends Fragment {

    public static final String BLUETOOTH_ENABLE = "BLUETOOTH_ENABLE";
    public static final String LOCATION_ENABLE = "LOCATION_ENABLE";
    public static final String SCANNING_NOTIFICATION_ENABLE = "SCANNING_NOTIFICATION_ENABLE";
    private static final String TAG = "HARDWARE_FRAGMENT";
    /**
     * Length in milliseconds of each expand or collapse width animation.
     */
    public static final long ANIMATION_DURATION = 100;


    @BindView(R.id.permissionsBluetoothContainer)
    protected View bluetoothContainer;
    @BindView(R.id.permissionsBluetoothExpandingImage)
    protected ImageView bluetoothExpandingImage;
    @BindView(R.id.permissionsBluetoothLearnButton)
    protected IconTextView bluetoothLearnBtn;
    @BindView(R.id.permissionsBluetoothSubtitle)
    protected TextView bluetoothSubtitle;
    @BindView(R.id.permissionsBluetoothTitle)
    protected TextView bluetoothTitle;
    @BindView(R.id.permissionsBluetoothCheckImage)
    protected ImageView bluetoothCheck;

    @BindView(R.id.permissionsLocationPermContainer)
    protected View locationPermContainer;
    @BindView(R.id.permissionsLocationPermExpandingImage)
    protected ImageView locationPermExpandingImage;
    @BindView(R.id.permissionsLocationPermLearnButton)
    protected IconTextView locationPermLearnBtn;
    @BindView(R.id.permissionsLocationPermSubtitle)
    protected TextView locationPermSubtitle;
    @BindView(R.id.permissionsLocationPermTitle)
    protected TextView locationPermTitle;
    @BindView(R.id.permissionsLocationPermCheckImage)
    protected ImageView locationPermCheck;

    @BindView(R.id.scanningNotificationPermContainer)
    protected View scanningNotificationPermContainer;
    @BindView(R.id.scanningNotificationPermExpandingImage)
    protected ImageView scanningNotificationExpandingImage;
    @BindView(R.id.scanningNotificationPermLearnButton)
    protected IconTextView scanningNotificationPermLearnButton;
    @BindView(R.id.scanningNotificationPermSubtitle)
    protected TextView scanningNotificationPermSubtitle;
    @BindView(R.id.scanningNotificationPermTitle)
    protected TextView scanningNotificationPermTitle;
    @BindView(R.id.scanningNotificationPermCheckImage)
    protected ImageView scanningNotificationPermCheckImage;

    /**
     * Must be non-null before any check icon is tapped, because the click handlers call it without
     * a check.
     */
    PermisionFragmentListener listener;

    /**
     * All three rows start collapsed; toggleSection flips these entries.
     */
    private Map<String, Boolean> isSectionExpanded = new HashMap<String, Boolean>(){{
        put(BLUETOOTH_ENABLE, false);
        put(LOCATION_ENABLE, false);
        put(SCANNING_NOTIFICATION_ENABLE, false);
    }};


    /**
     * The listener is set directly on the instance, while the three flags go into the arguments.
     */
    public static PermissionSectionFragment buildInstance(boolean bluetoothEnabled,
                                                          boolean locationPermEnabled,
                                                          boolean scanningNotificationPermEnabled,
                                                          PermisionFragmentListener listener) {
        PermissionSectionFragment fragment = new PermissionSectionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BLUETOOTH_ENABLE, bluetoothEnabled);
        bundle.putBoolean(LOCATION_ENABLE, locationPermEnabled);
        bundle.putBoolean(SCANNING_NOTIFICATION_ENABLE, scanningNotificationPermEnabled);
        fragment.setArguments(bundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_permissions, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        // With no arguments every row renders as off; renderData's getBoolean defaults would give
        // the same result for an empty bundle.
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean(BLUETOOTH_ENABLE, false);
            bundle.putBoolean(LOCATION_ENABLE, false);
            bundle.putBoolean(SCANNING_NOTIFICATION_ENABLE, false);
        }

        // Views must be bound before this point, because both calls read the bound fields.
        setupClickListeners();
        renderData(bundle);
    }

    private void setupClickListeners() {
        bluetoothContainer.setOnClickListener(view -> toggleSection(BLUETOOTH_ENABLE));
        bluetoothCheck.setOnClickListener(view -> {
            listener.onBluetoothEnableClick();
        });
        
        locationPermContainer.setOnClickListener(view -> toggleSection(LOCATION_ENABLE));
        locationPermCheck.setOnClickListener(view -> {
            listener.onPermissionEnableClick();
        });
        
        scanningNotificationPermContainer.setOnClickListener(view -> toggleSection(SCANNING_NOTIFICATION_ENABLE));
        scanningNotificationPermCheckImage.setOnClickListener(view -> {
            listener.onScanningPermissionEnableClick();
        });

        // The location row is hidden below API 23 and the scanning notification row below API 26;
        // their click handlers stay attached.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            locationPermContainer.setVisibility(View.GONE);
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            scanningNotificationPermContainer.setVisibility(View.GONE);
        }
    }

    public PermisionFragmentListener getListener() {
        return listener;
    }

    public void setListener(PermisionFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Public, so a caller can re-render with new flags once the view exists; any key missing from
     * the bundle counts as off.
     */
    public void renderData(Bundle bundle) {
        boolean bluetoothEnabled = bundle.getBoolean(BLUETOOTH_ENABLE, false);
        boolean locationPermEnabled = bundle.getBoolean(LOCATION_ENABLE, false);
        boolean scanningNotificationPermEnabled = bundle.getBoolean(SCANNING_NOTIFICATION_ENABLE, false);
        updateBluetoothState(bluetoothEnabled);
        updateLocationPermState(locationPermEnabled);
        updateScanningNotificationPermState(scanningNotificationPermEnabled);
    }

    private void updateBluetoothState(boolean bluetoothEnabled) {
        bluetoothTitle.setText(bluetoothEnabled ? R.string.permissions_bluetooth_on_title : R.string.permissions_bluetooth_off_title);
        bluetoothSubtitle.setText(bluetoothEnabled ? R.string.permissions_bluetooth_on_subtitle : R.string.permissions_bluetooth_off_subtitle);
        // A purple checkmark marks the on state and a gray one the off state; all three rows use
        // the same pair.
        int checkIcon = bluetoothEnabled ? R.drawable.images_checkmark_purple : R.drawable.images_checkmark_gray;
        bluetoothCheck.setImageResource(checkIcon);
    }

    private void updateLocationPermState(boolean locationPermEnabled) {
        // Reports the location state to analytics on every render, not only when it changes.
        new AnalyticsTrackerHelper(getContext()).measureGrantedLocationPermission(locationPermEnabled);
        locationPermTitle.setText(locationPermEnabled ? R.string.permissions_location_perm_on_title : R.string.permissions_location_perm_off_title);
        locationPermSubtitle.setText(getText(locationPermEnabled ? R.string.permissions_location_perm_on_subtitle : R.string.permissions_location_perm_off_subtitle));
        int checkIcon = locationPermEnabled ? R.drawable.images_checkmark_purple : R.drawable.images_checkmark_gray;
        locationPermCheck.setImageResource(checkIcon);
    }

    private void updateScanningNotificationPermState(boolean scanningNotificationPermEnabled) {
        // Like the location row, this reports to analytics each time it renders.
        new AnalyticsTrackerHelper(getContext()).measureGrantedNotificationPermission(scanningNotificationPermEnabled);
        scanningNotificationPermTitle.setText(scanningNotificationPermEnabled ? R.string.scanning_notification_perm_on_title : R.string.scanning_notification_perm_off_title);
        scanningNotificationPermSubtitle.setText(getText(scanningNotificationPermEnabled ? R.string.scanning_notification_perm_on_subtitle : R.string.scanning_notification_perm_off_subtitle));
        int checkIcon = scanningNotificationPermEnabled ? R.drawable.images_checkmark_purple : R.drawable.images_checkmark_gray;
        scanningNotificationPermCheckImage.setImageResource(checkIcon);
    }

    public void toggleSection(String sectionId) {
        // An unknown id yields null from the map and falls through to expandSection, where
        // getViewToChange returns null and nothing happens.
        if (isSectionExpanded.get(sectionId) != null && isSectionExpanded.get(sectionId)) {
            hideSection(sectionId);
        } else {
            expandSection(sectionId);
        }
    }

    private void expandSection(String sectionId) {
        View viewToChange = getViewToChange(sectionId);

        if (viewToChange != null) {
            // The target width is a quarter of the parent's measured width, so a parent 800 px
            // wide gives 200 px.
            int maxWidth = (int)(((View)viewToChange.getParent()).getMeasuredWidth() * 0.25);
            animateWidthChange(viewToChange, maxWidth);
            // The learn button is looked up by the same id as the image, so it is non-null
            // whenever this branch runs.
            getChevronIcon(sectionId).setText("chevron-up");
            // The state flips only once the animation has started, and only for the three known
            // ids.
            isSectionExpanded.put(sectionId, true);
        }
    }

    private void hideSection(String sectionId) {
        View viewToChange = getViewToChange(sectionId);

        if (viewToChange != null) {
            // Collapsing animates the width down to zero.
            int maxWidth = 0;
            animateWidthChange(viewToChange, maxWidth);
            getChevronIcon(sectionId).setText("chevron-down");
            isSectionExpanded.put(sectionId, false);
        }
    }

    private void animateWidthChange(View viewToChange, int toWidth) {
        // Starts from the image's current measured width, so a collapse from 200 px to 0 is
        // interpolated over ANIMATION_DURATION.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(viewToChange.getMeasuredWidth(), toWidth);
        valueAnimator.addUpdateListener(valueAnimator1 -> {
            int animatedValue = (int)valueAnimator1.getAnimatedValue();
            // Each frame writes the width into the existing layout params and sets them back,
            // which requests a new layout.
            ViewGroup.LayoutParams layoutParams = viewToChange.getLayoutParams();
            layoutParams.width = animatedValue;
            viewToChange.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.start();
    }

    /**
     * Maps a section id to the image whose width is animated, or null for any other id.
     */
    private View getViewToChange(String sectionId) {
        switch(sectionId) {
            case BLUETOOTH_ENABLE:
                return bluetoothExpandingImage;
            case LOCATION_ENABLE:
                return locationPermExpandingImage;
            case SCANNING_NOTIFICATION_ENABLE:
                return scanningNotificationExpandingImage;
            default:
                return null;
        }
    }

    /**
     * Maps a section id to the row's learn button, whose text is swapped between chevron-up and
     * chevron-down.
     */
    private IconTextView getChevronIcon(String sectionId) {
        switch(sectionId) {
            case BLUETOOTH_ENABLE:
                return bluetoothLearnBtn;
            case LOCATION_ENABLE:
                return locationPermLearnBtn;
            case SCANNING_NOTIFICATION_ENABLE:
                return scanningNotificationPermLearnButton;
            default:
                return null;
        }
    }

}
