/*
 * Converts the single required Seance argument to and from a Bundle. toBundle writes it under the
 * "seance" key, and fromBundle reads that key back into a typed object. Both directions check at
 * runtime whether Seance is Parcelable or Serializable and throw UnsupportedOperationException if
 * it is neither; fromBundle also throws when the key is absent or holds null.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.cours.Seance
import java.io.Serializable

data class WorkoutDecompteFragmentArgs(
  val seance: Seance
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // Parcelable is tested first, so a Seance implementing both interfaces is stored as
    // Parcelable.
    if (Parcelable::class.java.isAssignableFrom(Seance::class.java)) {
      result.putParcelable("seance", this.seance as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(Seance::class.java)) {
      result.putSerializable("seance", this.seance as Serializable)
    } else {
      throw UnsupportedOperationException(Seance::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): WorkoutDecompteFragmentArgs {
      // The class loader is set before reading so the bundle can rebuild the Seance class.
      bundle.classLoader = WorkoutDecompteFragmentArgs::class.java.classLoader
      val __seance : Seance?
      if (bundle.containsKey("seance")) {
        if (Parcelable::class.java.isAssignableFrom(Seance::class.java) ||
            Serializable::class.java.isAssignableFrom(Seance::class.java)) {
          // bundle.get returns the value whichever way it was stored, so one cast covers both
          // forms.
          __seance = bundle.get("seance") as Seance?
        } else {
          throw UnsupportedOperationException(Seance::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__seance == null) {
          throw IllegalArgumentException("Argument \"seance\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"seance\" is missing and does not have an android:defaultValue")
      }
      return WorkoutDecompteFragmentArgs(__seance)
    }
  }
}
