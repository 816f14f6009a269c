/*
 * Builds the NavDirections objects for the three navigation actions that leave the inscription
 * screen. Companion factory methods wrap their arguments in private data classes. Each class pairs
 * an action id from R with a Bundle that getArguments builds on demand. The first-form action
 * takes no arguments, so it uses ActionOnlyNavDirections. Callers pass the returned object to a
 * NavController, which reads the id and the bundle.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import java.io.Serializable

class InscriptionFragmentDirections private constructor() {
  /**
   * Carries the PDF name and title as string extras under the keys "pdfName" and "title". As a
   * data class, two instances with equal fields compare equal.
   */
  private data class ActionInscriptionFragmentToPDFViewerFragment2(
    val pdfName: String,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_inscriptionFragment_to_PDFViewerFragment2

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("pdfName", this.pdfName)
      result.putString("title", this.title)
      return result
    }
  }

  private data class ActionInscriptionFragmentToInscriptionSecondFormFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_inscriptionFragment_to_inscriptionSecondFormFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The type check runs by reflection on every call. Parcelable is tried first, so a class
      // that implements both interfaces is stored as a parcel.
      if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java))
          {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
        // Reached only when the model class implements neither interface, so navigation fails at
        // runtime rather than at compile time.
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
      // A null token is stored as a null string extra, so the "userToken" key is still present in
      // the bundle.
      result.putString("userToken", this.userToken)
      return result
    }
  }

  companion object {
    /**
     * Carries no arguments; only the action id travels with it.
     */
    public fun actionInscriptionFragmentToInscriptionFirstFormFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_inscriptionFragment_to_inscriptionFirstFormFragment)

    public fun actionInscriptionFragmentToPDFViewerFragment2(pdfName: String, title: String):
        NavDirections = ActionInscriptionFragmentToPDFViewerFragment2(pdfName, title)

    public fun
        actionInscriptionFragmentToInscriptionSecondFormFragment(userProfile:
        UserProfileDataContainer, profileOptions: ProfileOptions, userToken: String?): NavDirections
        = ActionInscriptionFragmentToInscriptionSecondFormFragment(userProfile, profileOptions,
        userToken)
  }
}
