/*
 * Holds the one required navigation argument, userProfile, and converts it to and from a Bundle
 * under the key "userProfile". The storage form depends on the UserProfile class: Parcelable if it
 * implements Parcelable, otherwise Serializable, and an exception if it implements neither.
 * fromBundle and toBundle must use the same key so that a bundle produced by one can be read by
 * the other.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import java.io.Serializable

data class MenuProfileFragmentArgs(
  val userProfile: UserProfile
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(UserProfile::class.java)) {
      result.putParcelable("userProfile", this.userProfile as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(UserProfile::class.java)) {
      result.putSerializable("userProfile", this.userProfile as Serializable)
    } else {
      throw UnsupportedOperationException(UserProfile::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MenuProfileFragmentArgs {
      // Sets the bundle's class loader to the app's loader so that the stored UserProfile can be
      // unmarshalled as an app class.
      bundle.classLoader = MenuProfileFragmentArgs::class.java.classLoader
      val __userProfile : UserProfile?
      if (bundle.containsKey("userProfile")) {
        if (Parcelable::class.java.isAssignableFrom(UserProfile::class.java) ||
            Serializable::class.java.isAssignableFrom(UserProfile::class.java)) {
          __userProfile = bundle.get("userProfile") as UserProfile?
        } else {
          throw UnsupportedOperationException(UserProfile::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, because the property is non-null.
        if (__userProfile == null) {
          throw IllegalArgumentException("Argument \"userProfile\" is marked as non-null but was passed a null value.")
        }
      } else {
        // The argument has no default, so a bundle without the key fails here rather than
        // producing a partial object.
        throw IllegalArgumentException("Required argument \"userProfile\" is missing and does not have an android:defaultValue")
      }
      return MenuProfileFragmentArgs(__userProfile)
    }
  }
}
