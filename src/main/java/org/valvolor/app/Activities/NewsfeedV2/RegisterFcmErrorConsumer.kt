/*
 * RxJava error callback that sends each Throwable to logError on a new CrashlyticsHelper.
 */
package org.valvolor.app.Activities.NewsfeedV2

import io.reactivex.functions.Consumer

import org.valvolor.app.Utils.CrashlyticsHelper

internal object RegisterFcmErrorConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        CrashlyticsHelper().logError(error)
    }
}
