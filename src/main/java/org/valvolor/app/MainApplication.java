/*
 * At startup, migrates stored session data from the older format when UserSessionData reports it
 * is needed, then initializes the Gimbal SDK integration.
 */
package org.valvolor.app;

import android.app.Application;
import android.util.Log;

import org.valvolor.app.Utils.Integrations.Gimbal.GimbalIntegration;
import org.valvolor.app.Utils.UserSessionData;

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		UserSessionData userSessionData = new UserSessionData(this);
		if (userSessionData.needMigrationFromOldAndroid()) {
			Log.d("APP", "Migrating");
			userSessionData.migrateFromOldAndroid();
		}

		// Initialize Gimbal SDK
		GimbalIntegration.initSDK(this);
	}
}
