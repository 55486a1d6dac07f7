/*
 * Contract an activity fulfills so a presenter can attach itself, push Bundle data, signal
 * not-found or server errors, and obtain a Context.
 */
package org.valvolor.app.Activities;

import android.content.Context;
import android.os.Bundle;

public interface BaseView {
    void setPresenter(BasePresenter presenter);
    void render(Bundle data);
    void handleNotFoundResource();
    void handleServerError();
    Context getContext();
}
