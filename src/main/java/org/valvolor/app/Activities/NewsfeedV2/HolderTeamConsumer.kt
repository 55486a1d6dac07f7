/*
 * Adapts a Kotlin lambda to an RxJava Consumer by forwarding each HolderTeam to it unchanged.
 */
package org.valvolor.app.Activities.NewsfeedV2

import io.reactivex.functions.Consumer

import org.valvolor.api.Models.HolderTeam

internal class HolderTeamConsumer(private val lambda: (HolderTeam) -> Unit) : Consumer<HolderTeam> {
    override fun accept(holderTeam: HolderTeam) {
        lambda(holderTeam)
    }
}
