/*
 * Carries the payment-type navigation argument for a fragment and converts it to and from a Bundle
 * under the key "paiementType". toBundle stores the enum as Parcelable or Serializable, depending
 * on which interface PaiementType implements. fromBundle reads it back and falls back to COURS
 * when the key is absent.
 */
package com.daltatra.fli.mmstraining.ui.main

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.Serializable

data class PaiementFragmentArgs(
        val paiementType: PaiementType = PaiementType.COURS
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Kotlin enums extend java.lang.Enum, which is Serializable, so the Serializable branch
        // stores the value unless PaiementType also implements Parcelable.
        if (Parcelable::class.java.isAssignableFrom(PaiementType::class.java)) {
            result.putParcelable("paiementType", this.paiementType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PaiementType::class.java)) {
            result.putSerializable("paiementType", this.paiementType as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PaiementFragmentArgs {
            // Setting the app's class loader lets the bundle resolve PaiementType when it
            // unmarshals its contents.
            bundle.setClassLoader(PaiementFragmentArgs::class.java.classLoader)
            val __paiementType : PaiementType?
            if (bundle.containsKey("paiementType")) {
                if (Parcelable::class.java.isAssignableFrom(PaiementType::class.java) || Serializable::class.java.isAssignableFrom(PaiementType::class.java)) {
                    // A stored value of another type makes this cast throw ClassCastException,
                    // while a stored null reaches the check below.
                    __paiementType = bundle.get("paiementType") as PaiementType?
                    if (__paiementType == null) {
                        throw IllegalArgumentException("Argument \"paiementType\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(PaiementType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key gives the same default as the constructor, so an empty Bundle
                // yields COURS.
                __paiementType = PaiementType.COURS
            }
            return PaiementFragmentArgs(__paiementType)
        }
    }
}
