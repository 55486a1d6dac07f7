package org.valvolor.app.Utils

import org.valvolor.api.APIService
import org.valvolor.api.DownloadFileService

/**
 * Builds the API clients the app talks to. Each APIService reads APIService.cachedEnv when it is
 * built, so a client made after the environment is chosen uses that environment's host.
 */
object Services {

    /**
     * A client for the city given by subdomain, signed with the user's apiToken. Blank values add
     * neither the subdomain parameter nor the Authorization header.
     */
    fun getAPIv3Service(subdomain: String, apiToken: String) = APIService(subdomain, apiToken)

    /**
     * A client with no city and no token, for calls made before sign-in, such as the city list.
     */
    val apiService: APIService
        get() = APIService()

    fun getDownloader() = DownloadFileService()

    fun getHostWithoutPathOrProtocol() = APIService.hostWithoutPathOrProtocol
}
