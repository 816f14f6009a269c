/*
 * Holds the recipe screen's single required argument, a Nutrition stored under the key "recette".
 * toBundle and fromBundle mirror each other. Unlike nutritionType in the list screen's arguments,
 * recette has no default, so a missing key or a null value makes fromBundle throw.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import java.io.Serializable

data class RecetteFragmentArgs(
    val recette: Nutrition
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Writing fails with UnsupportedOperationException if Nutrition is neither Parcelable nor
        // Serializable, so a bundle is never produced without the key.
        if (Parcelable::class.java.isAssignableFrom(Nutrition::class.java)) {
            result.putParcelable("recette", this.recette as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Nutrition::class.java)) {
            result.putSerializable("recette", this.recette as Serializable)
        } else {
            throw UnsupportedOperationException(Nutrition::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RecetteFragmentArgs {
            // Points unparcelling at this class's loader so that a parcelled Nutrition can be
            // recreated.
            bundle.classLoader = RecetteFragmentArgs::class.java.classLoader
            val __recette : Nutrition?
            if (bundle.containsKey("recette")) {
                // The type check runs only when the key exists. A missing key falls through to the
                // required-argument error below instead.
                if (Parcelable::class.java.isAssignableFrom(Nutrition::class.java) ||
                                Serializable::class.java.isAssignableFrom(Nutrition::class.java)) {
                    // bundle.get returns whichever form was stored, and the cast restores it as
                    // Nutrition.
                    __recette = bundle.get("recette") as Nutrition?
                    if (__recette == null) {
                        throw IllegalArgumentException("Argument \"recette\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(Nutrition::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"recette\" is missing and does not have an android:defaultValue")
            }
            return RecetteFragmentArgs(__recette)
        }
    }
}
