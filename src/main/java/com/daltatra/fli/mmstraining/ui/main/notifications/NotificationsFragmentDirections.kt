/*
 * Builds the navigation actions that leave the notifications screen. Each factory function wraps
 * its arguments in a private NavDirections data class. That class supplies the action id and packs
 * the arguments into a Bundle when the navigator asks for them. The type checks happen at runtime,
 * on each getArguments call.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition

import java.io.Serializable

class NotificationsFragmentDirections private constructor() {
  companion object {
    fun actionNotificationsFragmentToRecetteFragment(recette: Nutrition): NavDirections =
        ActionNotificationsFragmentToRecetteFragment(recette)

    /**
     * videoType defaults to CLASSIC, which is also the value the notifications fragment passes
     * explicitly.
     */
    fun actionNotificationsFragmentToVideoDetailFragment(
      title: String,
      video: VideoElement,
      videoType: VideoElementType = VideoElementType.CLASSIC
    ): NavDirections =
        ActionNotificationsFragmentToVideoDetailFragment(title, video, videoType)
  }

  /**
   * Being a data class, two actions carrying equal recette values compare equal.
   */
  private data class ActionNotificationsFragmentToRecetteFragment(
    val recette: Nutrition
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_notificationsFragment_to_recetteFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is tried before Serializable. If Nutrition implements neither, the exception is
      // thrown only when navigation asks for the arguments, not when the action is created.
      if (Parcelable::class.java.isAssignableFrom(Nutrition::class.java)) {
        result.putParcelable("recette", this.recette as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(Nutrition::class.java)) {
        result.putSerializable("recette", this.recette as Serializable)
      } else {
        throw UnsupportedOperationException(Nutrition::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionNotificationsFragmentToVideoDetailFragment(
    val title: String,
    val video: VideoElement,
    val videoType: VideoElementType
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_notificationsFragment_to_videoDetailFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      if (Parcelable::class.java.isAssignableFrom(VideoElement::class.java)) {
        result.putParcelable("video", this.video as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(VideoElement::class.java)) {
        result.putSerializable("video", this.video as Serializable)
      } else {
        throw UnsupportedOperationException(VideoElement::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Unlike the checks above, this one has no else branch, so a VideoElementType that is
      // neither Parcelable nor Serializable is simply left out of the Bundle.
      if (Parcelable::class.java.isAssignableFrom(VideoElementType::class.java)) {
        result.putParcelable("videoType", this.videoType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(VideoElementType::class.java)) {
        result.putSerializable("videoType", this.videoType as Serializable)
      }
      return result
    }
  }
}
