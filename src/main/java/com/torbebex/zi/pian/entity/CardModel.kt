/*
 * Holds the card form's texts and background, and carries them between screens as a Parcelable.
 * writeToParcel writes the eight strings in a fixed order and then the resource id. The private
 * parcel constructor reads them back in that same order. A field added to one side must be added
 * at the same place on the other side, or every later value shifts.
 */
package com.torbebex.zi.pian.entity

import android.os.Parcel
import android.os.Parcelable

/** The card form: its texts and its background, a built-in resource or a picture's path. */
class CardModel() : Parcelable {
    var name = ""
    var mobile = ""
    var email = ""
    var company = ""
    var companyMobile = ""
    var position = ""
    var companyWebsite = ""
    var bgPath = ""
    var bgResources = 0

    private constructor(parcel: Parcel) : this() {
        // The ?: "" fallback turns a null read into an empty string, so every text field stays
        // non-null after unparcelling.
        name = parcel.readString() ?: ""
        mobile = parcel.readString() ?: ""
        email = parcel.readString() ?: ""
        company = parcel.readString() ?: ""
        companyMobile = parcel.readString() ?: ""
        position = parcel.readString() ?: ""
        companyWebsite = parcel.readString() ?: ""
        bgPath = parcel.readString() ?: ""
        bgResources = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (text in arrayOf(name, mobile, email, company, companyMobile, position, companyWebsite, bgPath)) {
            parcel.writeString(text)
        }
        parcel.writeInt(bgResources)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CardModel> {
        override fun createFromParcel(parcel: Parcel): CardModel = CardModel(parcel)

        override fun newArray(size: Int): Array<CardModel?> = arrayOfNulls(size)
    }
}
