/*
 * Builds the navigation requests for five actions that leave the profile screen, each pairing a
 * destination action id with a Bundle of arguments. Callers use the companion factory functions,
 * which wrap their arguments in private data classes typed only as NavDirections. When the
 * navigation controller asks for the arguments, getArguments copies the stored values into a fresh
 * Bundle under fixed string keys. Four actions carry the same three values: a
 * UserProfileDataContainer, a ProfileOptions and a nullable token. The menu action carries only a
 * UserProfile.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import java.io.Serializable

/**
 * The private constructor stops anyone from creating an instance, so the companion functions are
 * the only way in.
 */
class ProfileFragmentDirections private constructor() {
  /**
   * As a data class, two instances holding equal profile, options and token values compare equal
   * and share a hash code.
   */
  private data class ActionProfilFragmentToCadenceSportiveFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    /**
     * This resource id selects the action in the navigation graph, and that action decides which
     * screen opens.
     */
    override fun getActionId(): Int = R.id.action_profilFragment_to_cadenceSportiveFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The test is made on the declared class, not on the runtime object, so every instance takes
      // the same branch. Parcelable is checked first, so a type that implements both interfaces is
      // stored with putParcelable. A type that implements neither is accepted when the object is
      // built. The UnsupportedOperationException is thrown only when getArguments runs.
      if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
        throw UnsupportedOperationException(UserProfileDataContainer::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Options are handled the same way under their own key. If the profile check throws, this
      // step is never reached.
      if (Parcelable::class.java.isAssignableFrom(ProfileOptions::class.java)) {
        result.putParcelable("profileOptions", this.profileOptions as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ProfileOptions::class.java)) {
        result.putSerializable("profileOptions", this.profileOptions as Serializable)
      } else {
        throw UnsupportedOperationException(ProfileOptions::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // putString accepts null, so a missing token is stored as a null value under "userToken"
      // rather than being left out.
      result.putString("userToken", this.userToken)
      return result
    }
  }

  /**
   * Holds the same three arguments as the cadence action and builds the same Bundle, but points to
   * the niveau action id.
   */
  private data class ActionProfilFragmentToNiveauSportifFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_profilFragment_to_niveauSportifFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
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
      result.putString("userToken", this.userToken)
      return result
    }
  }

  /**
   * Holds the same arguments and builds the same Bundle as the two actions above, targeting the
   * objectif action id.
   */
  private data class ActionProfilFragmentToObjectifSportifFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_profilFragment_to_objectifSportifFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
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
      result.putString("userToken", this.userToken)
      return result
    }
  }

  /**
   * Holds the same arguments and builds the same Bundle as the three actions above, targeting the
   * pratique action id.
   */
  private data class ActionProfilFragmentToPratiqueSportiveFragment(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_profilFragment_to_pratiqueSportiveFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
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
      result.putString("userToken", this.userToken)
      return result
    }
  }

  /**
   * Reuses the key "userProfile" but stores a UserProfile instead of a UserProfileDataContainer,
   * so the receiving screen must read it back as that type.
   */
  private data class ActionProfilFragmentToMenuProfileFragment(
    val userProfile: UserProfile
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_profilFragment_to_menuProfileFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Applies the same Parcelable-then-Serializable rule to UserProfile, so a failure also
      // surfaces here, at argument time.
      if (Parcelable::class.java.isAssignableFrom(UserProfile::class.java)) {
        result.putParcelable("userProfile", this.userProfile as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(UserProfile::class.java)) {
        result.putSerializable("userProfile", this.userProfile as Serializable)
      } else {
        throw UnsupportedOperationException(UserProfile::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // This Bundle holds a single entry: there are no options and no token keys.
      return result
    }
  }

  /**
   * Each factory returns the NavDirections interface, so callers never see the private data
   * classes that carry the values.
   */
  companion object {
    /**
     * Builds the cadence request. Nothing is checked here; a profile type that cannot be stored
     * fails later, in getArguments.
     */
    fun actionProfilFragmentToCadenceSportiveFragment(
      userProfile: UserProfileDataContainer,
      profileOptions: ProfileOptions,
      userToken: String?
    ): NavDirections = ActionProfilFragmentToCadenceSportiveFragment(userProfile, profileOptions,
        userToken)

    /**
     * Builds the niveau request with the same three arguments as the cadence factory.
     */
    fun actionProfilFragmentToNiveauSportifFragment(
      userProfile: UserProfileDataContainer,
      profileOptions: ProfileOptions,
      userToken: String?
    ): NavDirections = ActionProfilFragmentToNiveauSportifFragment(userProfile, profileOptions,
        userToken)

    /**
     * Builds the objectif request. The token may be null and then reaches the Bundle as null.
     */
    fun actionProfilFragmentToObjectifSportifFragment(
      userProfile: UserProfileDataContainer,
      profileOptions: ProfileOptions,
      userToken: String?
    ): NavDirections = ActionProfilFragmentToObjectifSportifFragment(userProfile, profileOptions,
        userToken)

    /**
     * Builds the pratique request, the last of the four that share the three-argument layout.
     */
    fun actionProfilFragmentToPratiqueSportiveFragment(
      userProfile: UserProfileDataContainer,
      profileOptions: ProfileOptions,
      userToken: String?
    ): NavDirections = ActionProfilFragmentToPratiqueSportiveFragment(userProfile, profileOptions,
        userToken)

    /**
     * The only factory that takes a UserProfile and no options or token.
     */
    fun actionProfilFragmentToMenuProfileFragment(userProfile: UserProfile): NavDirections =
        ActionProfilFragmentToMenuProfileFragment(userProfile)
  }
}
