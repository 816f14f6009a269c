/*
 * Carries the UserProfile argument that the subscription screen needs, converting it to and from a
 * Bundle under the key userProfil. toBundle stores the profile as a Parcelable or a Serializable,
 * depending on which interface UserProfile implements. fromBundle reads it back and rejects a
 * missing or null value, so an instance built from a bundle always holds a profile.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import java.io.Serializable

data class MonAbonnementFragmentArgs(
  val userProfil: UserProfile
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    if (Parcelable::class.java.isAssignableFrom(UserProfile::class.java)) {
      result.putParcelable("userProfil", this.userProfil as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(UserProfile::class.java)) {
      result.putSerializable("userProfil", this.userProfil as Serializable)
    } else {
      throw UnsupportedOperationException(UserProfile::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MonAbonnementFragmentArgs {
      // Setting the class loader lets the app's UserProfile class be resolved when the stored
      // value is unpacked.
      bundle.classLoader = MonAbonnementFragmentArgs::class.java.classLoader
      val __userProfil : UserProfile?
      if (bundle.containsKey("userProfil")) {
        if (Parcelable::class.java.isAssignableFrom(UserProfile::class.java) ||
            Serializable::class.java.isAssignableFrom(UserProfile::class.java)) {
          __userProfil = bundle.get("userProfil") as UserProfile?
        } else {
          throw UnsupportedOperationException(UserProfile::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Reached when the key is present but holds null, for example after putParcelable was
        // called with a null value.
        if (__userProfil == null) {
          throw IllegalArgumentException("Argument \"userProfil\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"userProfil\" is missing and does not have an android:defaultValue")
      }
      return MonAbonnementFragmentArgs(__userProfil)
    }
  }
}
