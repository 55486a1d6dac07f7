/*
 * Drives the flow for sending an encouraging message to a beacon holder. The constructor reads the
 * holder, payment, chosen template and first-time flag from the launching intent and renders seven
 * suggested messages, four of which use the holder's first name. present and nextStep pack the
 * current state into a Bundle for the view. sendMessage posts the text to the API off the main
 * thread; on success it sets step 1 and the thank-you index, then advances. currentStep and index
 * are the shared state that each bundle reports.
 */
package org.valvolor.app.Activities.MessageView;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.Encouragement;
import org.valvolor.api.Models.EncouragementsWrapper;
import org.valvolor.api.Models.Payment;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.BasePresenter;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.app.Utils.UserSessionData;
import org.json.JSONObject;

public class CitygoerMessagePresenter implements BasePresenter, SendMessageFragment.SendMessageListener {

    public static final String[] FRAGMENTS_STEP = { "FIRST_FRAGMENT", "SECOND_FRAGMENT", "THIRD_FRAGMENT" };
    public static final String PAYMENT_EXTRA = "PAYMENT_EXTRA";
    public static final String CURRENT_STEP = "CURRENT_STEP";
    public static final String INDEX = "INDEX";
    public static final String SELECTED_MESSAGE_ID = "SELECTED_MESSAGE_ID";
    public static final String MESSAGE_USER_NAME = "MESSAGE_USER_NAME";
    public static final String IS_FTUX_MESSAGE = "IS_FTUX_MESSAGE";

    public boolean isFTUXMessage;

    protected MessageView view;
    protected Intent intent;
    protected Bundle params;
    protected UserSessionData sessionData;
    protected Payment payment;
    protected BeaconHolder beaconHolder;
    protected int currentStep = 0;
    protected String[] messageTemplates;
    protected String selectedMessageTemplate;
    protected String index = "goToSendMessage";
    protected Boolean showName = false;
    public String sentMessage = null;

    public ArrayList<Disposable> disposables = new ArrayList<Disposable>();

    /**
     * The intent must carry extras and a beacon holder, because the extras bundle is read directly
     * and the holder's first name is used at once to build the templates. An absent template or
     * flag falls back to its default.
     */
    public CitygoerMessagePresenter(final MessageView view, Intent intent) {
        this.view = view;
        this.intent = intent;
        this.params = intent.getExtras();
        this.sessionData = new UserSessionData(view.getContext());
        this.payment = params.getParcelable(PAYMENT_EXTRA);
        this.beaconHolder = params.getParcelable("BEACON_HOLDER_EXTRA");
        this.messageTemplates = getRenderedTemplates(beaconHolder);
        this.selectedMessageTemplate = params.getString("SELECTED_TEMPLATE", "");
        this.isFTUXMessage = params.getBoolean(IS_FTUX_MESSAGE, false);
    }

    protected String[] getRenderedTemplates(BeaconHolder beaconHolder) {

        // Entries 1, 2, 3 and 5 (zero-based) include the holder's first name; the other entries
        // are fixed strings.
        String[] candidateMessageTemplate = new String[7];
        candidateMessageTemplate[0] = view.getResources().getString(R.string.encouraging_message_suggested_message_1);

        candidateMessageTemplate[1] = view.getResources().getString(
                R.string.encouraging_message_suggested_message_2,  beaconHolder.getFirstName());

        candidateMessageTemplate[2] = view.getResources().getString(
                R.string.encouraging_message_suggested_message_3,  beaconHolder.getFirstName());

        candidateMessageTemplate[3] = view.getResources().getString(
                R.string.encouraging_message_suggested_message_4,  beaconHolder.getFirstName());

        candidateMessageTemplate[4] = view.getResources().getString(R.string.encouraging_message_suggested_message_5);

        candidateMessageTemplate[5] = view.getResources().getString(
                R.string.encouraging_message_suggested_message_6, beaconHolder.getFirstName());

        candidateMessageTemplate[6] = view.getResources().getString(R.string.encouraging_message_suggested_message_7);


        return candidateMessageTemplate;
    }

    /**
     * Returns three random candidates followed by the write-your-own option, so candidates must
     * hold at least three entries; with the seven built here the result always has four entries.
     */
    protected String[] getRandomTemplates(String[] candidates) {

        ArrayList<String> _candidates = ArrayUtils.toArrayList(candidates);
        Collections.shuffle(_candidates);
        String[] selected = {_candidates.get(0), _candidates.get(1), _candidates.get(2),view.getResources().getString(R.string.encouraging_message_write_your_own)};

        return selected;
    }

    @Override
    public void present() {
        // getStateBundle shuffles again on each call, so each render can offer a different set of
        // three suggestions.
        Bundle stateBundle = getStateBundle();
        view.render(stateBundle);
    }

    @Override
    public UserSessionData getSessionData() {
        return sessionData;
    }

    public void setMessageTemplate(String messageTemplate) {
        this.selectedMessageTemplate = messageTemplate;
    }

    /**
     * Takes a snapshot of the current state for the view; the keys match those read in the
     * constructor, so the bundle can be passed on as extras.
     */
    public Bundle getStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BEACON_HOLDER_EXTRA", beaconHolder);
        bundle.putStringArray("MESSAGE_TEMPLATES", getRandomTemplates(messageTemplates));
        bundle.putString("SELECTED_TEMPLATE", selectedMessageTemplate);
        bundle.putInt(CURRENT_STEP, currentStep);
        bundle.putString(INDEX, index);
        bundle.putParcelable(PAYMENT_EXTRA, payment);
        return bundle;
    }

    /**
     * The bundle is built before the increment, so the fragment sees the old step. Example: after
     * a send, step is set to 1, the next fragment gets step 1 and index goToThankyou, and
     * currentStep then becomes 2.
     */
    public void nextStep() {
        Bundle stateBundle = getStateBundle();
        view.displayNextStepFragment(stateBundle);
        currentStep++;
    }

    @Override
    public void sendMessage(String message) {
        view.showLoading(true, "Sending Message");
        // showName is sent as the credit_user flag; -1 means no payment id is added.
        RequestBody body = getSendMessageRequestParams(message, this.showName, -1);

        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can update the view.
        Disposable disposable = Services.INSTANCE.getAPIv3Service(getSessionData().getCurrentCitySubdomain(), getSessionData().getUserData().getApiToken()).
                sendMessageToBeaconHolder(this.beaconHolder.getBeaconId(), body, getSessionData().getSessionToken()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<EncouragementsWrapper>() {
            @Override
            public void accept(EncouragementsWrapper encouragementsWrapper) throws Exception {
                view.showLoading(false);
                setCurrentStep(1);
                setIndex("goToThankyou");
                sentMessage = message;
                nextStep();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                view.showLoading(false);
                // The error path assumes the view is a BaseActivity; any other MessageView
                // implementation fails this cast.
                BaseActivity activity = (BaseActivity)view;
                activity.showErrorDialog(throwable);
            }
        });

        // The subscription is kept in the public disposables list so it can be disposed later.
        disposables.add(disposable);
    }

    /**
     * Every value is written as a JSON string. For example, message Hi, creditUser true and
     * payment_id 42 give {"message":"Hi","credit_user":"true","payment_id":"42"}, with key order
     * left to the HashMap. A payment_id of zero or less is left out.
     */
    protected RequestBody getSendMessageRequestParams(String message, Boolean creditUser, Integer payment_id) {

        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("credit_user", creditUser.toString());
        if(payment_id > 0) {
            params.put("payment_id", payment_id.toString());
        }
        JSONObject jsonObject = new JSONObject(params);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    }

    @Override
    public void sendMessage(Encouragement message) {

    }

    public BeaconHolder getBeaconHolder() {
        return beaconHolder;
    }

    @Override
    public void setShowName(boolean showName) {
        this.showName = showName;
    }

    @Override
    public int getCurrentStep() {
        return currentStep;
    }

    @Override
    public void setCurrentStep(int step) {
        this.currentStep = step;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
