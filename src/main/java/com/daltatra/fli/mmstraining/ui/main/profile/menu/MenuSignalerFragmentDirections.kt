/*
 * Builds the navigation action that goes from the signaler menu screen to the signaler screen and
 * carries a SignalerType argument. Callers get a NavDirections from the companion factory, and the
 * navigation controller then reads the action id and argument bundle from it.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.SignalerType
import java.io.Serializable

class MenuSignalerFragmentDirections private constructor() {
  private data class ActionMenuSignalerFragmentToSignalerFragment(
    val signalerType: SignalerType
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_menuSignalerFragment_to_signalerFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check runs on the SignalerType class, not on the instance, so the same branch is taken
      // for every value; either way the value is stored under the key signalerType.
      if (Parcelable::class.java.isAssignableFrom(SignalerType::class.java)) {
        result.putParcelable("signalerType", this.signalerType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(SignalerType::class.java)) {
        result.putSerializable("signalerType", this.signalerType as Serializable)
      } else {
        throw UnsupportedOperationException(SignalerType::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionMenuSignalerFragmentToSignalerFragment(signalerType: SignalerType): NavDirections =
        ActionMenuSignalerFragmentToSignalerFragment(signalerType)
  }
}
