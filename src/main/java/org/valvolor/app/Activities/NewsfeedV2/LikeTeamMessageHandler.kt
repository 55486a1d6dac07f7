/*
 * Singleton (TeamMessage) -> Unit callback, usable wherever a message handler is expected.
 */
package org.valvolor.app.Activities.NewsfeedV2

import org.valvolor.api.Models.TeamMessage

internal object LikeTeamMessageHandler : (TeamMessage) -> Unit {
    override fun invoke(message: TeamMessage) {
    }
}
