package org.valvolor.app.Activities

/**
 * This class is used to hold constants values that will be used on the lifecycle of the app
 *
 */
class Constants {
    /**
     * Companion object, so the key is read as Constants.ENV without an instance.
     */
    companion object {
        const val ENV = "environments"
    }
}
