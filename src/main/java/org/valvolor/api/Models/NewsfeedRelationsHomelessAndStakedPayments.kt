/*
 * Related records that bundle a homeless entry with donations, held as NewsfeedNeedPayment items,
 * and encouragements. Both lists are typed MutableList, so any code holding this object can change
 * them in place.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

data class NewsfeedRelationsHomelessAndStakedPayments(@SerializedName("homeless") val homeless: BeaconHolder,
                                                      @SerializedName("donations") val donations: MutableList<NewsfeedNeedPayment>,
                                                      @SerializedName("encouragements") val encouragements: MutableList<Encouragement>)
