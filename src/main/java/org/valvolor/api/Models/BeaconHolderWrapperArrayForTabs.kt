/*
 * Gson model holding a mutable list of tab-oriented beacon holder wrappers under "holders".
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class BeaconHolderWrapperArrayForTabs( @SerializedName("holders")
                                            val holders: ArrayList<BeaconHolderWrapperForTabs>
)
