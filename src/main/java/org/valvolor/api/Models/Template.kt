/*
 * Holds a template's descriptive fields, its list of TemplateItem entries and some per-use values,
 * filled by Gson from the snake_case JSON keys in the annotations and passed between Android
 * components as a Parcelable. The companion builds Templates without JSON, either as a fixed
 * merchant redemption template or by parsing a redemption description string. writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order and encoding, so any
 * new field has to be added to both at the same position.
 */
package org.valvolor.api.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Template(@SerializedName("backend_id") var backendId: Int = -1,
                    @SerializedName("created_at") var createdAt: String = "",
                    @SerializedName("updated_at") var updatedAt: String = "",
                    @SerializedName("title") var title: String = "",
                    @SerializedName("category") var category: String = "",
                    @SerializedName("disclaimer") var disclaimer: String = "",
                    @SerializedName("instructions") var instructions: String = "",
                    @SerializedName("min_amount") var minAmount: Double = 1.0,
                    @SerializedName("thumbnail_url") var thumbnailUrl: String = "",
                    @SerializedName("partner") var partner: Partner? = null,
                    @SerializedName("items") var items: MutableList<TemplateItem> = ArrayList(),
                    var itemsValues: MutableList<String> = mutableListOf(),
                    var paymentType:String? = null,
                    var isMerchantTemplate:Boolean = false,
                    var isSingleTemplate:Boolean = false,
                    var amount:Double? = null) : Parcelable {

    companion object {
        /**
         * Produces a template marked as both merchant and single, whose category is the merchant
         * name and which has one item titled "Description".
         */
        fun getMerchantTemplate(merchantName: String) = Template().apply {
            minAmount = 1.0
            disclaimer = ""
            instructions = ""
            category = merchantName
            title = "Redemption"
            thumbnailUrl = ""
            isMerchantTemplate = true
            isSingleTemplate = true

            items = arrayListOf(TemplateItem("Description"))
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Template> = Creator()

        /**
         * Example: "Food - Lunch\n\n- Name:\nBob\n\nPaid\nCard" splits into the header "Food -
         * Lunch", the field block "- Name:\nBob" and the last block "Paid\nCard", giving category
         * "Food", title "Lunch", paymentType "Card" and one item titled "Name" with value "Bob".
         * If the header has no " - " or a field block has no ":\n", an IndexOutOfBoundsException
         * is thrown.
         */
        fun getTemplateFromRedemptionDescription(description: String): Template {
            var parts: List<String> = description.split("\n\n")
            val categoryTitle=parts[0].split(" - ")
            parts=parts.drop(1)
            // Only the last line of the final block is kept, and that block is never parsed as a
            // field.
            val paymentType=parts.last().split("\n").last()
            parts=parts.dropLast(1)
            val items: MutableList<TemplateItem> = mutableListOf()
            for (part in parts){
                val pieces = part.split(":\n")
                // The first two characters of each label are dropped, turning "- Name" into
                // "Name".
                val fieldName=pieces[0].substring(2,pieces[0].length)
                val fieldValue=pieces[1]
                items.add(TemplateItem(title = fieldName, value = fieldValue))
            }
            return Template(category = categoryTitle[0], title=categoryTitle[1],items=items,paymentType = paymentType)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(backendId)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(disclaimer)
        parcel.writeString(instructions)
        parcel.writeDouble(minAmount)
        parcel.writeString(thumbnailUrl)
        parcel.writeParcelable(partner, flags)
        // The count comes before the items so that the reader knows how many TemplateItem records
        // to consume.
        parcel.writeInt(items.size)
        items.forEach {
            it.writeToParcel(parcel, 0)
        }
        // Written after the items, so it has to be read back only after every item is read.
        parcel.writeStringList(itemsValues)
        parcel.writeString(paymentType)
        parcel.writeInt(if(isMerchantTemplate) 1 else 0)
        parcel.writeInt(if(isSingleTemplate) 1 else 0)

        // A presence flag comes before the optional amount, because a Parcel double cannot hold
        // null.
        if(amount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(amount!!)
        } else {
            parcel.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<Template> {
        override fun createFromParcel(`in`: Parcel): Template {
            val backendId = `in`.readInt()
            // These strings are never written as null, because the Kotlin types of these fields
            // are non-null.
            val createdAt = `in`.readString()!!
            val updatedAt = `in`.readString()!!
            val title = `in`.readString()!!
            val category = `in`.readString()!!
            val disclaimer = `in`.readString()!!
            val instructions = `in`.readString()!!
            val minAmount = `in`.readDouble()
            val thumbnailUrl = `in`.readString()!!
            val partner = `in`.readParcelable<Partner>(Template::class.java.classLoader)
            val itemsSize = `in`.readInt()
            val items: MutableList<TemplateItem> = ArrayList(itemsSize)

            /*read items based on size*/
            for (i in 0 until itemsSize) {
                // Each item is read with TemplateItem's own creator, matching the direct
                // writeToParcel calls in writeToParcel.
                items.add(parcelableCreator<TemplateItem>().createFromParcel(`in`))
            }

            val itemsValues = `in`.createStringArrayList()!!
            val paymentType=`in`.readString()
            val isMerchantTemplate=`in`.readInt()!=0
            val isSingleTemplate=`in`.readInt()!=0
            // The double is read only when the flag is 1, which mirrors the conditional write.
            val amount=if(`in`.readInt()!=0)`in`.readDouble() else null
            return Template(backendId, createdAt, updatedAt, title, category, disclaimer, instructions,
                    minAmount, thumbnailUrl, partner, items, itemsValues,paymentType,isMerchantTemplate,isSingleTemplate,amount)
        }

        override fun newArray(size: Int): Array<Template?> {
            return arrayOfNulls(size)
        }
    }

}
