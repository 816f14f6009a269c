/*
 * Provides one NavDirections factory for each navigation action that leaves the profile menu; the
 * constructor is private, so callers use only the companion functions. Actions without arguments
 * return ActionOnlyNavDirections, which carries just the action id. Actions with arguments are
 * private data classes that keep their values and build a fresh Bundle each time getArguments is
 * called. Because they are data classes, two directions with equal arguments compare equal. The
 * profile is stored under the key "userProfil", so the receiving screens must read that exact key.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.UserProfile
import java.io.Serializable

class MenuProfileFragmentDirections private constructor() {
  /**
   * The PDF viewer receives two string entries; for example, the privacy row sends pdfName
   * "PC.pdf" together with the localized privacy-policy title.
   */
  private data class ActionMenuProfileFragmentToPDFViewerFragment(
    val pdfName: String,
    val title: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_menuProfileFragment_to_PDFViewerFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("pdfName", this.pdfName)
      result.putString("title", this.title)
      return result
    }
  }

  private data class ActionMenuProfileFragmentToMonAbonnementFragment(
    val userProfil: UserProfile
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_menuProfileFragment_to_monAbonnementFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The branch depends on the UserProfile class, not on the instance, and Parcelable is tested
      // first, so a class implementing both interfaces is always written as Parcelable.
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
  }

  /**
   * Encodes the profile exactly as the subscription action does and differs only in its action id.
   */
  private data class ActionMenuProfileFragmentToGererNotificationFragment(
    val userProfil: UserProfile
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_menuProfileFragment_to_gererNotificationFragment

    override fun getArguments(): Bundle {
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
  }

  companion object {
    /**
     * The resulting directions carry no arguments, so the destination receives an empty argument
     * bundle.
     */
    fun actionMenuProfileFragmentToModificationMotDePasseFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuProfileFragment_to_modificationMotDePasseFragment)

    fun actionMenuProfileFragmentToMenuSignalerFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_menuProfileFragment_to_menuSignalerFragment)

    fun actionMenuProfileFragmentToPDFViewerFragment(pdfName: String, title: String): NavDirections
        = ActionMenuProfileFragmentToPDFViewerFragment(pdfName, title)

    fun actionMenuProfileFragmentToMonAbonnementFragment(userProfil: UserProfile): NavDirections =
        ActionMenuProfileFragmentToMonAbonnementFragment(userProfil)

    fun actionMenuProfileFragmentToGererNotificationFragment(userProfil: UserProfile): NavDirections
        = ActionMenuProfileFragmentToGererNotificationFragment(userProfil)
  }
}
