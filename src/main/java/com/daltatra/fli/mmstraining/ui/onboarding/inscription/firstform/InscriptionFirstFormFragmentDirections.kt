/*
 * Builds the navigation action from the first inscription form to the second, packing a user
 * profile, profile options and an optional token into a Bundle. Callers get a NavDirections from
 * the companion factory, and the navigation component then reads the action id and calls
 * getArguments for the destination. The private constructor and private data class leave that
 * factory as the only way to create the action.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.firstform

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import java.io.Serializable

class InscriptionFirstFormFragmentDirections private constructor() {
  /**
   * Being a data class, two actions with equal arguments compare equal.
   */
  private data class ActionInscriptionFirstFormFragmentToInscriptionSecondFormFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    override fun getActionId(): Int =
      R.id.action_inscriptionFirstFormFragment_to_inscriptionSecondFormFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check runs on the declared class, so Parcelable is chosen first when a class
        // implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
          result.putParcelable("userProfile", this.userProfile as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
          result.putSerializable("userProfile", this.userProfile as Serializable)
        } else {
          // Reached only when the class implements neither interface, making getArguments fail for
          // every call.
          throw UnsupportedOperationException(UserProfileDataContainer::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(ProfileOptions::class.java)) {
          result.putParcelable("profileOptions", this.profileOptions as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProfileOptions::class.java)) {
          result.putSerializable("profileOptions", this.profileOptions as Serializable)
        } else {
          throw UnsupportedOperationException(ProfileOptions::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A null token is still stored under the key, so the key is always present.
        result.putString("userToken", this.userToken)
        return result
      }
  }

  companion object {
    public fun actionInscriptionFirstFormFragmentToInscriptionSecondFormFragment(
      userProfile: UserProfileDataContainer,
      profileOptions: ProfileOptions,
      userToken: String?
    ): NavDirections =
        ActionInscriptionFirstFormFragmentToInscriptionSecondFormFragment(userProfile,
        profileOptions, userToken)
  }
}
