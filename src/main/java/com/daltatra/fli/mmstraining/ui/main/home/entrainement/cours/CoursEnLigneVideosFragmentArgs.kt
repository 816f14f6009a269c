/*
 * Holds the two navigation arguments for the online course videos screen and converts them to and
 * from an Android Bundle under the keys "menuCategory" and "title". toBundle stores the category
 * as a Parcelable or as a Serializable, depending on which interface its class implements.
 * fromBundle reads both keys back and throws an exception when either key is missing or holds
 * null.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import java.io.Serializable

data class CoursEnLigneVideosFragmentArgs(
    val menuCategory: CoursCategorieMenuElement,
    val title: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check looks at the class rather than the instance, so every call takes the same
        // branch, and Parcelable wins when the class implements both interfaces.
        if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
            result.putParcelable("menuCategory", this.menuCategory as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
            result.putSerializable("menuCategory", this.menuCategory as Serializable)
        } else {
            // Reached only when the category class implements neither interface, so the failure
            // shows up at runtime instead of the Bundle being built without the category.
            throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("title", this.title)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CoursEnLigneVideosFragmentArgs {
            // The class loader is set before any read so the stored category can be unmarshalled
            // with this app's classes.
            bundle.classLoader = CoursEnLigneVideosFragmentArgs::class.java.classLoader
            if (bundle.containsKey("menuCategory")) {
                if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java) || Serializable::class.java.isAssignableFrom(
                        CoursCategorieMenuElement::class.java
                    )
                ) {
                    // Reading through the untyped getter accepts the category whichever of the two
                    // forms toBundle stored it in.
                    val menuCategory =
                        bundle["menuCategory"] as CoursCategorieMenuElement?
                            ?: throw IllegalArgumentException("Argument \"menuCategory\" is marked as non-null but was passed a null value.")
                    if (bundle.containsKey("title")) {
                        val title = bundle.getString("title")
                            ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                        return CoursEnLigneVideosFragmentArgs(
                            menuCategory,
                            title
                        )
                    } else {
                        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
                    }
                } else {
                    throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"menuCategory\" is missing and does not have an android:defaultValue")
            }
        }
    }
}
