package org.valvolor.api.Models

import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import kotlinx.parcelize.Parcelize

/**
 * One event of a holder's timeline: a donation, a redemption, a touchpoint or a message. The
 * event's whole JSON object is kept in json, so parseToPayment and parseToTouchpoint read it again
 * as the Payment or Touchpoint it describes.
 */
@Parcelize
@JsonAdapter(TimelineItem.KeepJson::class)
data class TimelineItem(
    @SerializedName("event_type") val eventType: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("history_label") val label: String = "",
    @SerializedName("user_id") val userId: Int = -1,
    @SerializedName("payment_type") val paymentType: Boolean = false,
    @SerializedName("beacon_id") val beaconId: String = "",
    @SerializedName("organization_name") val organizationName: String = "",
    @SerializedName("message") val messageText: String = "",
    @SerializedName("user", alternate = ["sender"]) val messageSender: EncouragementSender? = null,
    var json: String = "{}"
) : Parcelable, BeaconHolder.HistoryItem {

    override fun getHistoryLabel(): String = label

    override fun getSender(): EncouragementSender? = messageSender

    override fun getMessage(): String = messageText

    fun parseToPayment(): Payment = Gson().fromJson(json, Payment::class.java)

    fun parseToTouchpoint(): Touchpoint = Gson().fromJson(json, Touchpoint::class.java)

    /**
     * Reads the item as usual and keeps the JSON text it was read from.
     */
    class KeepJson : TypeAdapterFactory {
        override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
            val delegate = gson.getDelegateAdapter(this, type)
            return object : TypeAdapter<T>() {
                override fun write(out: JsonWriter, value: T) = delegate.write(out, value)

                override fun read(reader: JsonReader): T {
                    val tree = JsonParser.parseReader(reader)
                    return delegate.fromJsonTree(tree).also { (it as? TimelineItem)?.json = tree.toString() }
                }
            }
        }
    }
}
