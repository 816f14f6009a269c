/*
 * Converts the nutrition list screen's arguments between a Bundle and a typed value: toBundle
 * writes nutritionType and title under the keys "nutritionType" and "title", and fromBundle reads
 * them back. A round trip depends on both methods using the same key strings. On reading, an
 * absent nutritionType falls back to RECETTE, while title is required.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionType
import java.io.Serializable

data class NutritionListFragmentArgs(
    val nutritionType: NutritionType = NutritionType.RECETTE,
    val title: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a type that is both is stored as Parcelable. If
        // NutritionType is neither Parcelable nor Serializable, no value is written, and
        // fromBundle later yields RECETTE for the absent key.
        if (Parcelable::class.java.isAssignableFrom(NutritionType::class.java)) {
            result.putParcelable("nutritionType", this.nutritionType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(NutritionType::class.java)) {
            result.putSerializable("nutritionType", this.nutritionType as Serializable)
        }
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): NutritionListFragmentArgs {
            // Points unparcelling at this class's loader so that app-defined classes stored in the
            // bundle can be resolved.
            bundle.classLoader = NutritionListFragmentArgs::class.java.classLoader
            val __nutritionType : NutritionType?
            if (bundle.containsKey("nutritionType")) {
                if (Parcelable::class.java.isAssignableFrom(NutritionType::class.java) ||
                                Serializable::class.java.isAssignableFrom(NutritionType::class.java)) {
                    // The stored object is cast back directly. A present key holding null is
                    // rejected rather than defaulted.
                    __nutritionType = bundle.get("nutritionType") as NutritionType?
                    if (__nutritionType == null) {
                        throw IllegalArgumentException("Argument \"nutritionType\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(NutritionType::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // Only a missing key gets the default, which matches the constructor's default
                // value.
                __nutritionType = NutritionType.RECETTE
            }
            val title : String?
            if (bundle.containsKey("title")) {
                title = bundle.getString("title")
                if (title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            return NutritionListFragmentArgs(__nutritionType, title)
        }
    }
}
