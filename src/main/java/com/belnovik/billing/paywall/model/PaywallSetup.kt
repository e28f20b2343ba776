package com.belnovik.billing.paywall.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * What a paywall shows: its type (see PaywallType; any other value gives the default paywall),
 * the address of its page and the products it offers.
 */
@Keep
class PaywallSetup(
    var type: String?,
    var url: String,
    var skus: List<String>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PaywallSetup> = object : Parcelable.Creator<PaywallSetup> {
            override fun createFromParcel(parcel: Parcel): PaywallSetup {
                return PaywallSetup(
                    type = parcel.readString(),
                    url = parcel.readString()!!,
                    skus = parcel.createStringArrayList()!!
                )
            }

            override fun newArray(size: Int): Array<PaywallSetup?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Write order is the wire format; createFromParcel reads the same sequence.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
        out.writeString(url)
        out.writeStringList(skus)
    }
}
