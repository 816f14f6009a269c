/*
 * Builds the navigation action from the new home screen to the online course videos screen,
 * carrying a category and a title. The public factory returns the private
 * ActionNewHomeFragmentToCoursEnLigneVideosFragment. Its getArguments packs both values under the
 * keys that NewHomeFragmentArgs.fromBundle reads.
 */
package com.daltatra.fli.mmstraining.ui.main.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import java.io.Serializable

class NewHomeFragmentDirections private constructor() {
  /**
   * Because this is a data class, two actions with an equal category and title compare equal.
   */
  private data class ActionNewHomeFragmentToCoursEnLigneVideosFragment(
    val menuCategory: CoursCategorieMenuElement,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_newHomeFragment_to_coursEnLigneVideosFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // This uses the same type-based choice as NewHomeFragmentArgs.toBundle: Parcelable first,
      // then Serializable, and otherwise every call throws.
      if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
        result.putParcelable("menuCategory", this.menuCategory as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
        result.putSerializable("menuCategory", this.menuCategory as Serializable)
      } else {
        throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionNewHomeFragmentToCoursEnLigneVideosFragment(
      menuCategory: CoursCategorieMenuElement,
      title: String
    ): NavDirections = ActionNewHomeFragmentToCoursEnLigneVideosFragment(menuCategory, title)
  }
}
