/*
 * Builds the navigation action from the feed to the comment screen, carrying one feed item as its
 * argument; the private constructor leaves the companion factory as the only way to get one.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualite
import java.io.Serializable

class FilActualiteFragmentDirections private constructor() {
  private data class ActionFilActualiteFragmentToFilActualiteCommentFragment(
    val filActu: FilActualite
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_filActualiteFragment_to_filActualiteCommentFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The item's type is checked at runtime: Parcelable first, Serializable as fallback, and any
      // other type throws when the arguments are read rather than when the action is created.
      if (Parcelable::class.java.isAssignableFrom(FilActualite::class.java)) {
        result.putParcelable("filActu", this.filActu as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(FilActualite::class.java)) {
        result.putSerializable("filActu", this.filActu as Serializable)
      } else {
        throw UnsupportedOperationException(FilActualite::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionFilActualiteFragmentToFilActualiteCommentFragment(filActu: FilActualite):
        NavDirections = ActionFilActualiteFragmentToFilActualiteCommentFragment(filActu)
  }
}
