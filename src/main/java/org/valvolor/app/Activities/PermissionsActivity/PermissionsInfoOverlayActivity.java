/*
 * Displays an informational overlay whose title, text, button label and illustration all come from
 * resource IDs in a PermissionsOverlayData passed as an intent extra. The button closes the
 * overlay.
 */
package org.valvolor.app.Activities.PermissionsActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.Activities.PopOverlayBase;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class PermissionsInfoOverlayActivity extends PopOverlayBase {

    /**
     * Intent extra key under which the caller must put a PermissionsOverlayData.
     */
    public final static String PERMISSIONS_OVERLAY_DATA = "PERMISSIONS_OVERLAY_DATA";

    @BindView(R.id.permissions_overlay_title)
    protected TextView titleText;

    @BindView(R.id.permissions_overlay_text)
    protected TextView descriptionText;

    @BindView(R.id.permissions_overlay_btn)
    protected TextView dismissButton;

    @BindView(R.id.permissions_overlay_image)
    protected ImageView overlayImage;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_permissions_info_overlay;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class never calls setContentView itself, so the bound views must already exist when
        // super.onCreate returns.
        ButterKnife.bind(this);

        // The extra is required; without it, data is null and the first getter call throws.
        PermissionsOverlayData data = getIntent().getParcelableExtra(PERMISSIONS_OVERLAY_DATA);

        titleText.setText(getText(data.getTitleResId()));
        descriptionText.setText(getText(data.getContentResId()));
        dismissButton.setText(getText(data.getButtonTextResId()));

        Fonts.apply(this, titleText, "Nudista-Light.ttf");
        Fonts.apply(this, descriptionText, "Nudista-Medium.ttf");
        Fonts.apply(this, dismissButton, "Nudista-Medium.ttf");

        // This ID must name a drawable, while the other three IDs are read as text resources.
        overlayImage.setImageDrawable(getResources().getDrawable(data.getIllustrationResId()));

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
