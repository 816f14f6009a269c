/*
 * Carries the two required arguments of the new home screen, a course category menu element and a
 * title, to and from a Bundle. toBundle writes them under the keys "menuCategory" and "title", and
 * fromBundle reads the same keys back. Both methods must therefore change together, and they must
 * stay in step with NewHomeFragmentDirections, which writes the same keys.
 */
package com.daltatra.fli.mmstraining.ui.main.home

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import java.io.Serializable

data class NewHomeFragmentArgs(
  val menuCategory: CoursCategorieMenuElement,
  val title: String
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  fun toBundle(): Bundle {
    val result = Bundle()
    // The check is made on the declared type, not on the value. Parcelable is preferred and
    // Serializable is the fallback; a type that is neither makes every call throw.
    if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
      result.putParcelable("menuCategory", this.menuCategory as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
      result.putSerializable("menuCategory", this.menuCategory as Serializable)
    } else {
      throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    result.putString("title", this.title)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): NewHomeFragmentArgs {
      // Setting the class loader lets a Parcelable of an app class be unmarshalled from the
      // bundle.
      bundle.setClassLoader(NewHomeFragmentArgs::class.java.classLoader)
      val __menuCategory : CoursCategorieMenuElement?
      if (bundle.containsKey("menuCategory")) {
        if (Parcelable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java) ||
            Serializable::class.java.isAssignableFrom(CoursCategorieMenuElement::class.java)) {
          // bundle.get returns the object whichever way it was stored, so a single cast covers
          // both the Parcelable and the Serializable case.
          __menuCategory = bundle.get("menuCategory") as CoursCategorieMenuElement?
          if (__menuCategory == null) {
            throw IllegalArgumentException("Argument \"menuCategory\" is marked as non-null but was passed a null value.")
          }
        } else {
          throw UnsupportedOperationException(CoursCategorieMenuElement::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"menuCategory\" is missing and does not have an android:defaultValue")
      }
      // Like menuCategory, a missing key and a key holding null both throw
      // IllegalArgumentException, because neither argument has a default.
      val __title : String?
      if (bundle.containsKey("title")) {
        __title = bundle.getString("title")
        if (__title == null) {
          throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
      }
      return NewHomeFragmentArgs(__menuCategory, __title)
    }
  }
}
