// Stand-in for the Gimbal beacon SDK's communication manager
// (com.gimbal.android.CommunicationManager), which no registry serves. Communications are
// received while the SDK is started.
package com.gimbal.android;

public final class CommunicationManager {

    private static final CommunicationManager instance = new CommunicationManager();

    private CommunicationManager() {
    }

    public static CommunicationManager getInstance() {
        return instance;
    }

    public boolean isReceivingCommunications() {
        return Gimbal.isStarted();
    }
}
