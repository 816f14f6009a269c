/*
 * Builds the typed navigation action from the nutrition menu to the nutrition list screen. The
 * companion factory wraps a NutritionType and a title in a private NavDirections, whose action id
 * and argument Bundle the Navigation library reads when navigating.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionType
import java.io.Serializable

class MenuNutritionFragmentDirections private constructor() {
  private data class ActionMenuNutritionFragmentToNutritionListFragment(
    val nutritionType: NutritionType = NutritionType.RECETTE,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_menuNutritionFragment_to_nutritionListFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried before Serializable, and if NutritionType is neither, no nutritionType
      // entry is written. The keys here must match the argument names the destination reads.
      if (Parcelable::class.java.isAssignableFrom(NutritionType::class.java)) {
        result.putParcelable("nutritionType", this.nutritionType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(NutritionType::class.java)) {
        result.putSerializable("nutritionType", this.nutritionType as Serializable)
      }
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionMenuNutritionFragmentToNutritionListFragment(
      nutritionType: NutritionType = NutritionType.RECETTE,
      title: String
    ): NavDirections = ActionMenuNutritionFragmentToNutritionListFragment(nutritionType, title)
  }
}
