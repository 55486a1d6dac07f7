/*
 * Base activity that views extend: it creates a full-screen loader in onCreate, keeps the
 * presenter passed to setPresenter, and offers keyboard, toast, alert, loading and error helpers.
 * Errors go through showErrorDialog(Throwable). It logs the error, reports it to the crash helper,
 * and then either shows a message or ends the session. A network 401 clears the session and opens
 * the splash screen instead of showing a dialog. While the loader is visible, back presses are
 * ignored so the user cannot leave mid-load.
 */
package org.valvolor.app.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.valvolor.api.NetworkRequestError;
import org.valvolor.api.SamaritanError;
import org.valvolor.app.Activities.CommonUI.ErrorDialog;
import org.valvolor.app.Activities.CommonUI.FullScreenLoaderDialog;
import org.valvolor.app.Utils.CrashlyticsHelper;
import org.valvolor.app.Utils.UserSessionData;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Created in onCreate and recreated lazily by showLoadingDialog if null; onBackPressed reads
     * its visibility.
     */
    FullScreenLoaderDialog loaderDialog;
    BasePresenter presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderDialog = FullScreenLoaderDialog.Companion.newInstance("Loading");
    }

    // Computes the touch position relative to a focused EditText; the result is currently unused.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) && v instanceof EditText && !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Every link from activity to decor view is null-checked before its window token is read; the
     * flag 0 hides the keyboard without extra conditions.
     */
    public void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public void hideKeyboard(){
        hideKeyboard(this);
    }

    /**
     * Uses the given view's window token, so the view must be attached for the hide request to
     * match a window.
     */
    public void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboardTo(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    @Override
    public void render(Bundle data)
    {

    }

    @Override
    public void setPresenter(BasePresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void handleNotFoundResource()
    {

    }

    @Override
    public void handleServerError()
    {


    }

    /**
     * Null or empty messages show nothing, so callers can pass a missing message without getting a
     * blank dialog.
     */
    public void showErrorDialog(String message)
    {
        if(message != null && !message.isEmpty())
        {
            ErrorDialog errorDialog = ErrorDialog.Companion.newInstance(message);
            errorDialog.show(getSupportFragmentManager(), "ERROR_DIALOG");
        }
    }

    /**
     * The message comes from getDisplayMessage for SamaritanError, otherwise from getMessage; if
     * that is null, the string overload shows no dialog.
     */
    public void showErrorDialog(Throwable throwable)
    {
        Log.e("SAMARITAN_ERROR", "Error => ",throwable);
        boolean isSamaritanError = SamaritanError.class.isAssignableFrom(throwable.getClass());
        String message = isSamaritanError? ( ((SamaritanError) throwable).getDisplayMessage()) : (throwable.getMessage());

        boolean isNetworkError = NetworkRequestError.class.isAssignableFrom(throwable.getClass());

        CrashlyticsHelper crashlyticsHelper = new CrashlyticsHelper();
        // Net rule: a SamaritanError is reported only when getShouldReport is true, and any other
        // throwable is always reported.
        if (isSamaritanError && ((SamaritanError)throwable).getShouldReport()) {
            crashlyticsHelper.logError(throwable,new UserSessionData(this));
        } else if(!isSamaritanError) {
            crashlyticsHelper.logError(throwable,new UserSessionData(this));
        }

        // A 401 is treated as an expired session: stored session data is cleared and the app
        // restarts at the splash screen, with no error dialog.
        if (isNetworkError && ((NetworkRequestError)throwable).getStatus() == 401) {
            UserSessionData sessionData = new UserSessionData(this);
            sessionData.clearSessionData();
            AppNavigator.getInstance().goToSplashScreen(this);
        } else {
            showErrorDialog(message);
        }
    }

    /**
     * Safe to call repeatedly: show is skipped if the loader is already visible, and hide only
     * acts once it is added to the fragment manager.
     */
    public void showLoadingDialog(boolean show)
    {
        if(loaderDialog == null) loaderDialog = FullScreenLoaderDialog.Companion.newInstance("Loading");

        if(show)
        {
            // showNow commits the fragment at once, so isVisible and isAdded reflect the change by
            // the next call.
            if(!loaderDialog.isVisible()) loaderDialog.showNow(getSupportFragmentManager(), "ERROR_DIALOG");
        }
        else
        {
            // Allowing state loss lets the loader be dismissed even after the activity has saved
            // its state.
            if(loaderDialog.isAdded()) loaderDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a two-button alert; each listener receives its own button's click.
     */
    public void showError(String title, String message, String okayText, DialogInterface.OnClickListener okayClickListener, String cancelText, DialogInterface.OnClickListener cancelClickListener)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okayText, okayClickListener)
                .setNegativeButton(cancelText, cancelClickListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back is consumed while the loader is showing.
        if(loaderDialog == null || !loaderDialog.isVisible()) {
            super.onBackPressed();
        }
    }
}
