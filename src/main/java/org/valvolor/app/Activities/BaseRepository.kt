package org.valvolor.app.Activities

import org.valvolor.api.Models.User

/**
 * This abstract class is used as a basic dealer for the system, like a standar format we can use on Repositories
 *
 * @property userSessionData data of the logged in user
 * @property subdomain subdomain of the current city
 */
abstract class BaseRepository(
    val userSessionData: User,
    val subdomain: String
)
