/*
 * Contract for a view's presenter: a present() entry point and access to session data.
 */
package org.valvolor.app.Activities;

import org.valvolor.app.Utils.UserSessionData;

public interface BasePresenter {
    void present();
    UserSessionData getSessionData();
}
