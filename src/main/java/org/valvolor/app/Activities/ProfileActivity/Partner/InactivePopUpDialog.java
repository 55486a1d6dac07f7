/*
 * A DialogFragment showing the inactive-profile popup. It inflates the popup layout, applies a
 * font to the title, content and reactivate button, and sets up two buttons. Reactivate calls the
 * host activity's goToActivate(true) and then dismisses the dialog; exit only dismisses it.
 * onAttach, which runs before onCreateView, supplies both the listener (the host activity cast to
 * OnPopUpListener) and the context that the font call uses.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.valvolor.app.R;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.UserSessionData;
import org.valvolor.utils.Fonts;

public class InactivePopUpDialog extends DialogFragment {
    private static final String TAG = "INACTIVEPOPUPDIALOG";
    Button reactivateBtn;
    ImageView exitBtn;
    TextView popupTitle, popupContent;
    public Context context;
    public OnPopUpListener mOnPopUpListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // attachToRoot is false because the fragment machinery adds the returned view itself.
        view = inflater.inflate(R.layout.pop_up_profileinactive, container, false);

        ButterKnife.bind(view);

        reactivateBtn = view.findViewById(org.valvolor.merchant.R.id.reactivateBtn);
        exitBtn = view.findViewById(R.id.exitBtn);
        popupTitle = view.findViewById(org.valvolor.merchant.R.id.popupTitle);
        popupContent = view.findViewById(R.id.popupContent);

        // Notifies the host before dismissing, so the host learns of the choice while the dialog
        // is still showing.
        reactivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnPopUpListener.goToActivate(true);
                getDialog().dismiss();
            }
        });

        // context is the field assigned in onAttach, which the fragment lifecycle calls before
        // onCreateView.
        Fonts.apply(context,new View[]{popupTitle,popupContent , reactivateBtn},"Nudista-Medium.ttf");

        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // getDialog() is null when the fragment is shown as an embedded view rather than as a
        // dialog, so the window setup is skipped in that case. The transparent background lets the
        // layout's own shape show through the dialog window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnPopUpListener. If the cast fails,
            // mOnPopUpListener stays null, and the exception is logged and passed with the session
            // data to CrashlyticsHelper.logError.
            mOnPopUpListener = (OnPopUpListener) getActivity();
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach:  error on" + e.getMessage());

            UserSessionData userSessionData = new UserSessionData(context);
            CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
            crashlyticsHelper.logError(e, userSessionData);
        }

        this.context = context;
    }

    public interface OnPopUpListener {
        void goToActivate(Boolean activate);
    }

}
