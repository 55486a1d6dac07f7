/*
 * Gson target for a reply holding a list of needs under "needs".
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class ActiveNeedsResponse(@SerializedName("needs") val needs: List<Need>)
