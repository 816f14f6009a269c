/*
 * Carries the FilActualite that opens the comment screen and converts it to and from a Bundle
 * under the key "filActu". Both directions choose Parcelable first, then Serializable, based on
 * the class rather than the value, and throw UnsupportedOperationException if it is neither.
 * fromBundle also rejects a missing key or a null value with IllegalArgumentException. Because of
 * that, an args object built from a bundle always holds a non-null publication.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualite
import java.io.Serializable

data class FilActualiteCommentFragmentArgs(
    val filActu: FilActualite
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The test is on the declared class, so the same branch is taken for every value and the
        // cast that follows cannot fail.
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

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FilActualiteCommentFragmentArgs {
            // Gives the bundle this app's class loader so that parcelled FilActualite values can
            // be rebuilt when read.
            bundle.setClassLoader(FilActualiteCommentFragmentArgs::class.java.classLoader)
            val __filActu : FilActualite?
            if (bundle.containsKey("filActu")) {
                if (Parcelable::class.java.isAssignableFrom(FilActualite::class.java) ||
                        Serializable::class.java.isAssignableFrom(FilActualite::class.java)) {
                    // bundle.get returns the stored object whichever put method wrote it, so one
                    // read serves both branches of toBundle.
                    __filActu = bundle.get("filActu") as FilActualite?
                } else {
                    throw UnsupportedOperationException(FilActualite::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__filActu == null) {
                    throw IllegalArgumentException("Argument \"filActu\" is marked as non-null but was passed a null value.")
                }
            } else {
                // No default exists, so an absent key is an error rather than a fallback value.
                throw IllegalArgumentException("Required argument \"filActu\" is missing and does not have an android:defaultValue")
            }
            return FilActualiteCommentFragmentArgs(__filActu)
        }
    }
}
