/*
 * Builds the navigation actions that lead out of the course categories screen. The videos action
 * packs the chosen category element and a title into a Bundle, and the favorites action carries
 * only its action id. The constructor is private, so callers get instances only through the
 * companion functions.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import java.io.Serializable

class CoursEnLigneCategoriesFragmentDirections private constructor() {
  /**
   * As a data class, two instances with the same category and title are equal.
   */
  private data class ActionCoursEnLigneCategoriesFragmentToCoursEnLigneVideosFragment(
    val menuCategory: CoursCategorieMenuElement,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_coursEnLigneCategoriesFragment_to_coursEnLigneVideosFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The Bundle type is chosen by a runtime check on the class: Parcelable is tried first, then
      // Serializable. Any other type throws only when the arguments are read, not when the action
      // is created.
      if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
        result.putParcelable("menuCategory", this.menuCategory as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
        result.putSerializable("menuCategory", this.menuCategory as Serializable)
      } else {
        throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // The keys "menuCategory" and "title" are the names the arguments are stored under in the
      // Bundle.
      result.putString("title", this.title)
      return result
    }
  }

  companion object {
    fun actionCoursEnLigneCategoriesFragmentToCoursEnLigneVideosFragment(menuCategory:
        CoursCategorieMenuElement, title: String): NavDirections =
        ActionCoursEnLigneCategoriesFragmentToCoursEnLigneVideosFragment(menuCategory, title)

    /**
     * ActionOnlyNavDirections carries just the action id and an empty argument Bundle.
     */
    fun actionCoursEnLigneCategoriesFragmentToCoursEnLigneCategoriesFavorisFragment():
        NavDirections =
        ActionOnlyNavDirections(R.id.action_coursEnLigneCategoriesFragment_to_coursEnLigneCategoriesFavorisFragment)
  }
}
