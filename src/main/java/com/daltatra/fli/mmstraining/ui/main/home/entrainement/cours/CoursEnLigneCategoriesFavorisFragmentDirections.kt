/*
 * Describes the navigation from the favourites screen to the video detail screen, packing title,
 * video and video type into the argument Bundle. The private data class is reachable only through
 * the companion factory, where videoType defaults to CLASSIC.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType

import java.io.Serializable

class CoursEnLigneCategoriesFavorisFragmentDirections private constructor() {
  private data class ActionCoursEnLigneCategoriesFavorisFragmentToVideoDetailFragment(
    val title: String,
    val video: VideoElement,
    val videoType: VideoElementType = VideoElementType.CLASSIC
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_coursEnLigneCategoriesFavorisFragment_to_videoDetailFragment

    /**
     * The casts below run only after an isAssignableFrom check confirms the type, so the cast
     * warning is silenced.
     */
    @Suppress("CAST_NEVER_SUCCEEDS")
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("title", this.title)
      // Parcelable is preferred over Serializable; if VideoElement implements neither,
      // getArguments throws UnsupportedOperationException every time it is called.
      if (Parcelable::class.java.isAssignableFrom(VideoElement::class.java)) {
        result.putParcelable("video", this.video as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(VideoElement::class.java)) {
        result.putSerializable("video", this.video as Serializable)
      } else {
        throw UnsupportedOperationException(VideoElement::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      // Unlike video, a videoType that is neither Parcelable nor Serializable is left out of the
      // Bundle without an error.
      if (Parcelable::class.java.isAssignableFrom(VideoElementType::class.java)) {
        result.putParcelable("videoType", this.videoType as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(VideoElementType::class.java)) {
        result.putSerializable("videoType", this.videoType as Serializable)
      }
      return result
    }
  }

  companion object {
    fun actionCoursEnLigneCategoriesFavorisFragmentToVideoDetailFragment(
      title: String,
      video: VideoElement,
      videoType: VideoElementType = VideoElementType.CLASSIC
    ): NavDirections =
        ActionCoursEnLigneCategoriesFavorisFragmentToVideoDetailFragment(title, video, videoType)
  }
}
