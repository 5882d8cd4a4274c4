/*
 * Carries the picker's options into PickerMediaActivity as a Parcelable. The creator passes type,
 * max and min to the constructor in the order writeToParcel wrote them.
 */
package com.torbebex.zi.pian.entity

import android.os.Parcel
import android.os.Parcelable

/** What PickerMediaActivity picks: type 1 pictures, 2 videos, else audios; max and min picks. */
class PickerMediaParameter(var type: Int = 1, var max: Int = 1, var min: Int = 1) : Parcelable {

    /**
     * Returns this same instance so the call can be chained, as in PickerMediaParameter(max =
     * 9).picture().
     */
    fun picture(): PickerMediaParameter {
        type = 1
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(max)
        parcel.writeInt(min)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PickerMediaParameter> {
        override fun createFromParcel(parcel: Parcel) =
            PickerMediaParameter(parcel.readInt(), parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<PickerMediaParameter?> = arrayOfNulls(size)
    }
}
