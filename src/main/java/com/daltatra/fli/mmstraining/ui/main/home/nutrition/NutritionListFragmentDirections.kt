/*
 * Builds the navigation request from the nutrition list to the recipe screen. The companion
 * factory wraps a Nutrition in a private NavDirections, which supplies the action id and a bundle
 * holding the Nutrition under "recette". RecetteFragmentArgs.fromBundle reads that same key.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import java.io.Serializable

/**
 * The private constructor leaves the companion factory as the only entry point.
 */
class NutritionListFragmentDirections private constructor() {
    companion object {
        fun actionNutritionListFragmentToRecetteFragment(recette: Nutrition): NavDirections = ActionNutritionListFragmentToRecetteFragment(recette)
    }

    private data class ActionNutritionListFragmentToRecetteFragment(val recette: Nutrition) :
            NavDirections {
        /**
         * The destination is chosen through this action id, which the navigation graph resolves.
         */
        override fun getActionId(): Int = R.id.action_nutritionListFragment_to_recetteFragment

        @Suppress("CAST_NEVER_SUCCEEDS")
        override fun getArguments(): Bundle {
                val result = Bundle()
                // Parcelable is preferred over Serializable. When Nutrition is neither, the
                // exception is raised when the arguments are requested, not when the direction
                // object is created.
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
    }
}
