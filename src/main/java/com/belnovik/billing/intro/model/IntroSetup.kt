/*
 * Holds the titles and image resource ids for a three-page intro, plus the continue button text,
 * and lets Android pass it through a Parcel, such as an Intent extra. writeToParcel writes the
 * fields in a fixed order, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package com.belnovik.billing.intro.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class IntroSetup(
    var page1Title: String,
    var page2Title: String,
    var page3Title: String,
    var page1ImageResId: Int,
    var page2ImageResId: Int,
    var page3ImageResId: Int,
    var continueButtonText: String
): Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntroSetup> = object :
            Parcelable.Creator<IntroSetup> {
            // Reads three strings, then three ints, then one string, mirroring writeToParcel. Each
            // !! throws if a string comes back null.
            override fun createFromParcel(parcel: Parcel): IntroSetup {
                return parcel.let {
                    IntroSetup(
                        it.readString()!!,
                        page2Title = it.readString()!!,
                        page3Title = it.readString()!!,

                        page1ImageResId = it.readInt(),
                        page2ImageResId = it.readInt(),
                        page3ImageResId = it.readInt(),

                        continueButtonText = it.readString()!!
                    )
                }
            }

            override fun newArray(size: Int): Array<IntroSetup?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * This order is the format that createFromParcel depends on. Reordering or inserting a field
     * here without matching it there shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(page1Title)
        out.writeString(page2Title)
        out.writeString(page3Title)

        out.writeInt(page1ImageResId)
        out.writeInt(page2ImageResId)
        out.writeInt(page3ImageResId)

        out.writeString(continueButtonText)

    }

}
