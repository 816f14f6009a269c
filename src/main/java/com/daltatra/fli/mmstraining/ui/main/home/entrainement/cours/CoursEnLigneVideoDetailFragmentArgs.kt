/*
 * Carries the arguments for the video detail destination through navigation: a title, a video
 * element and a video type that falls back to CLASSIC. toBundle writes them under the keys
 * "title", "video" and "videoType", and fromBundle reads the same keys back, checking that each is
 * present and non-null. For each object value, the storage method is chosen at run time by testing
 * whether its class implements Parcelable or Serializable. Both methods must use the same key
 * names, so renaming a key means changing it in both places.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType

import java.io.Serializable

data class CoursEnLigneVideoDetailFragmentArgs(
    val title: String,

    val video: VideoElement,

    val videoType: VideoElementType = VideoElementType.CLASSIC
) : NavArgs {
    /**
     * The suppressed warning concerns the casts to Parcelable and Serializable, which run only
     * after isAssignableFrom has confirmed that the class implements that interface.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("title", this.title)
        // Parcelable is checked first, so a class that implements both interfaces is stored as
        // Parcelable; fromBundle reads it back with bundle.get, which returns the value whichever
        // way it was written.
        if (Parcelable::class.java.isAssignableFrom(VideoElement::class.java)) {
            result.putParcelable("video", this.video as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VideoElement::class.java)) {
            result.putSerializable("video", this.video as Serializable)
        } else {
            throw UnsupportedOperationException(VideoElement::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Unlike video, no exception is thrown here when neither interface matches; the key is
        // then left out, and fromBundle falls back to CLASSIC.
        if (Parcelable::class.java.isAssignableFrom(VideoElementType::class.java)) {
            result.putParcelable("videoType", this.videoType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(VideoElementType::class.java)) {
            result.putSerializable("videoType", this.videoType as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CoursEnLigneVideoDetailFragmentArgs {
            // Setting the class loader lets app-defined Parcelable or Serializable classes be
            // resolved when values are read from a bundle that was restored from a parcel.
            bundle.setClassLoader(CoursEnLigneVideoDetailFragmentArgs::class.java.classLoader)
            // The title is required: a missing key and a key holding null both throw
            // IllegalArgumentException, each with its own message.
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            val __video : VideoElement?
            if (bundle.containsKey("video")) {
                if (Parcelable::class.java.isAssignableFrom(VideoElement::class.java) ||
                        Serializable::class.java.isAssignableFrom(VideoElement::class.java)) {
                    // The cast is to the nullable type, so a stored null passes the cast and is
                    // caught by the explicit null check below.
                    __video = bundle.get("video") as VideoElement?
                    if (__video == null) {
                        throw IllegalArgumentException("Argument \"video\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(VideoElement::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"video\" is missing and does not have an android:defaultValue")
            }
            val __videoType : VideoElementType?
            if (bundle.containsKey("videoType")) {
                if (Parcelable::class.java.isAssignableFrom(VideoElementType::class.java) ||
                        Serializable::class.java.isAssignableFrom(VideoElementType::class.java)) {
                    __videoType = bundle.get("videoType") as VideoElementType?
                    if (__videoType == null) {
                        throw IllegalArgumentException("Argument \"videoType\" is marked as non-null but was passed a null value.")
                    }
                } else {
                    throw UnsupportedOperationException(VideoElementType::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // A missing key is not an error for videoType; it gets the same CLASSIC default as
                // the constructor, whereas a key that is present but holds null still throws.
                __videoType = VideoElementType.CLASSIC
            }
            return CoursEnLigneVideoDetailFragmentArgs(__title, __video, __videoType)
        }
    }
}
