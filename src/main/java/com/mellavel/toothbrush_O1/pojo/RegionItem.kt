/*
 * Describes a selectable region with its locale, names, code, language and server domain. It is
 * Parcelable, and it builds URLs from the domain.
 */
package com.mellavel.toothbrush_O1.pojo

import android.os.Parcel
import android.os.Parcelable

class RegionItem(
        val locale: String,
        val en: String,
        val code: String,
        val domain: String,
        val zh: String,
        val lang: String,
        var selected: Boolean = false
) : Parcelable {
    /**
     * Null strings become "". Any non-zero byte restores selected as true, matching the 1 or 0
     * written below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(locale)
        parcel.writeString(en)
        parcel.writeString(code)
        parcel.writeString(domain)
        parcel.writeString(zh)
        parcel.writeString(lang)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegionItem> {
        override fun createFromParcel(parcel: Parcel): RegionItem {
            return RegionItem(parcel)
        }

        override fun newArray(size: Int): Array<RegionItem?> {
            return arrayOfNulls(size)
        }
    }
    fun getDomainWithHttp():String{
        return if(domain.startsWith("http")){
            domain
        }else{
            "http://$domain"
        }
    }

    fun getBrushDomainWithHttp():String{
        val domainWithHttp = getDomainWithHttp()
        return domainWithHttp.replace("https", "http")

    }
}
