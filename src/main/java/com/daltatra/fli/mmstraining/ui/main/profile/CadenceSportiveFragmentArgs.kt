/*
 * Converts three navigation arguments for a profile screen between a typed object and an Android
 * Bundle. toBundle stores userProfile and profileOptions as Parcelable or Serializable, whichever
 * interface their class implements, and stores userToken as a string. fromBundle reads the same
 * three keys back, so the key strings in both methods must stay identical. On reading, every key
 * must be present, and the two model objects must be non-null, while userToken may be null.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import java.io.Serializable

data class CadenceSportiveFragmentArgs(
    val userProfile: UserProfileDataContainer,
    val profileOptions: ProfileOptions,
    val userToken: String?
) : NavArgs {
    /**
     * Each cast runs only after an isAssignableFrom check on that interface, and the annotation
     * silences the static warning about these casts.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is tested first, so a class implementing both interfaces is written with
        // putParcelable.
        if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
            result.putParcelable("userProfile", this.userProfile as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
            result.putSerializable("userProfile", this.userProfile as Serializable)
        } else {
            // If neither interface applies, the method throws and no Bundle is returned.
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
        // A null token still creates the key, and fromBundle accepts that because it only checks
        // containsKey for userToken.
        result.putString("userToken", this.userToken)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CadenceSportiveFragmentArgs {
            // The class loader is set before any read so the bundle can rebuild the app's own
            // Parcelable model classes.
            bundle.classLoader = CadenceSportiveFragmentArgs::class.java.classLoader
            val __userProfile : UserProfileDataContainer?
            if (bundle.containsKey("userProfile")) {
                if (Parcelable::class.java.isAssignableFrom(UserProfileDataContainer::class.java) ||
                        Serializable::class.java.isAssignableFrom(UserProfileDataContainer::class.java)) {
                    // bundle.get returns the value however it was stored, so one read covers both
                    // the Parcelable and the Serializable case.
                    __userProfile = bundle.get("userProfile") as UserProfileDataContainer?
                } else {
                    throw UnsupportedOperationException(UserProfileDataContainer::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected here rather than passed on.
                if (__userProfile == null) {
                    throw IllegalArgumentException("Argument \"userProfile\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"userProfile\" is missing and does not have an android:defaultValue")
            }
            val __profileOptions : ProfileOptions?
            if (bundle.containsKey("profileOptions")) {
                if (Parcelable::class.java.isAssignableFrom(ProfileOptions::class.java) ||
                        Serializable::class.java.isAssignableFrom(ProfileOptions::class.java)) {
                    __profileOptions = bundle.get("profileOptions") as ProfileOptions?
                } else {
                    throw UnsupportedOperationException(ProfileOptions::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__profileOptions == null) {
                    throw IllegalArgumentException("Argument \"profileOptions\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"profileOptions\" is missing and does not have an android:defaultValue")
            }
            val __userToken : String?
            if (bundle.containsKey("userToken")) {
                // Unlike the two model objects, a present key holding null is kept as a null
                // token.
                __userToken = bundle.getString("userToken")
            } else {
                throw IllegalArgumentException("Required argument \"userToken\" is missing and does not have an android:defaultValue")
            }
            // Arguments are passed in declaration order: userProfile, then profileOptions, then
            // userToken.
            return CadenceSportiveFragmentArgs(__userProfile, __profileOptions, __userToken)
        }
    }
}
