/*
 * Holds the single required signalerType argument and converts it to and from a Bundle under the
 * key "signalerType". The storage method is picked at runtime from the interfaces SignalerType
 * implements.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.profile.SignalerType
import java.io.Serializable

data class SignalerFragmentArgs(
  val signalerType: SignalerType
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a type implementing both interfaces is stored with
    // putParcelable.
    if (Parcelable::class.java.isAssignableFrom(SignalerType::class.java)) {
      result.putParcelable("signalerType", this.signalerType as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(SignalerType::class.java)) {
      result.putSerializable("signalerType", this.signalerType as Serializable)
    } else {
      // Reached only when SignalerType implements neither interface.
      throw UnsupportedOperationException(SignalerType::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): SignalerFragmentArgs {
      // Setting the class loader lets the bundle rebuild a stored Parcelable of an app class.
      bundle.classLoader = SignalerFragmentArgs::class.java.classLoader
      val __signalerType : SignalerType?
      if (bundle.containsKey("signalerType")) {
        if (Parcelable::class.java.isAssignableFrom(SignalerType::class.java) ||
            Serializable::class.java.isAssignableFrom(SignalerType::class.java)) {
          // The raw value is cast, so a value of another type under this key throws
          // ClassCastException.
          __signalerType = bundle.get("signalerType") as SignalerType?
        } else {
          throw UnsupportedOperationException(SignalerType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected, because the property is non-null.
        if (__signalerType == null) {
          throw IllegalArgumentException("Argument \"signalerType\" is marked as non-null but was passed a null value.")
        }
      } else {
        // A missing key always fails, because no default value exists for this argument.
        throw IllegalArgumentException("Required argument \"signalerType\" is missing and does not have an android:defaultValue")
      }
      return SignalerFragmentArgs(__signalerType)
    }
  }
}
