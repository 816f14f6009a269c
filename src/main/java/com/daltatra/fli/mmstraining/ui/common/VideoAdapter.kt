/*
 * Feeds a RecyclerView with video cards built from a shared mutable list of VideoElement, and
 * shows one placeholder row when that list is empty. The adapter picks a layout per view type and
 * gives every row a width worked out once from the screen. Filling each row is left to
 * ViewHolder.bind. Binding branches on the VideoElementType fixed at construction: trainer mode
 * shows numbered sessions with a done or to-do button, and other modes show view counts and a
 * favourite star. Clicks go out through OnItemClickedListener, and clear and addAll edit the list
 * and then refresh every row.
 */
package com.daltatra.fli.mmstraining.ui.common

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.cours.Seance

import java.util.Locale

private const val VIEW_TYPE_VIDEO = 0

private const val VIEW_TYPE_EMPTY = 1

class VideoAdapter(private val mContext: Context,
                   val videos: MutableList<VideoElement>,

                   private val videoElementType: VideoElementType,
                   private val listener: OnItemClickedListener,
                   var hasPayed: String?) : androidx.recyclerview.widget.RecyclerView.Adapter<VideoAdapter.ViewHolder>() {

    /**
     * Width applied to each inflated row: a pixel count in FAVORIS mode, otherwise the
     * MATCH_PARENT constant.
     */
    private val elementWidth: Int

    init {
        val wm = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        // The display size is read only once, so rows keep this width for the life of the adapter.
        display.getSize(size)
        elementWidth = if (videoElementType == VideoElementType.FAVORIS) {
            // On a display 1080 pixels wide this gives 2 * 1080 / 3 = 720; multiplying before
            // dividing keeps integer precision.
            2 * size.x / 3
        } else {
            ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView: View
        if (viewType == VIEW_TYPE_EMPTY) {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty, parent, false)
        } else {
            itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_video, parent, false)
        }

        // Inflating with the parent and attachToRoot false gives the view layout params, which get
        // the same width for placeholder and video rows.
        val lp = itemView.layoutParams
        lp.width = elementWidth
        return ViewHolder(itemView)
    }

    /**
     * An empty list reports the placeholder type, and position 0 is then the only position because
     * getItemCount returns 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (videos.isEmpty()) {
            VIEW_TYPE_EMPTY
        } else {
            VIEW_TYPE_VIDEO
        }
    }

    override fun getItemCount(): Int {
        // Returns 1 instead of 0 so the placeholder row is laid out.
        return if (videos.isEmpty()) {
            1
        } else {
            videos.size
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Skips the placeholder row, whose position 0 has no video behind it.
        if (videos.isNotEmpty()) {
            viewHolder.bind(videos[position], mContext, videoElementType, position, listener, hasPayed)
        }
    }

    /**
     * Both this and addAll change the list passed to the constructor, and notifyDataSetChanged
     * rebinds every row, which also switches between placeholder and video types.
     */
    fun clear() {
        videos.clear()
        notifyDataSetChanged()
    }

    fun addAll(video: List<VideoElement>) {
        videos.addAll(video)
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once per holder and kept nullable, so bind reuses these references
     * when the row is recycled.
     */
    class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val difficultyImageView: ImageView?
        private val nbViewTextView: TextView?
        private val favorisImageView: ImageView?
        private val backgroundImageView: ImageView?
        private val titleTextView: TextView?
        private val coachTextView: TextView?
        private val sceanceTextView: TextView?
        private val launchTextView: TextView?

        init {
            launchTextView = itemView.findViewById(R.id.cours_video_launch)
            sceanceTextView = itemView.findViewById(R.id.cours_video_sceance_name)
            titleTextView = itemView.findViewById(R.id.cours_video_titre)
            coachTextView = itemView.findViewById(R.id.cours_video_coach)
            difficultyImageView = itemView.findViewById(R.id.cours_video_difficulty_image)
            backgroundImageView = itemView.findViewById(R.id.cours_video_image)
            favorisImageView = itemView.findViewById(R.id.cours_video_favoris_image)
            nbViewTextView = itemView.findViewById(R.id.cours_video_vues)
        }

        fun bind(videoElement: VideoElement, context: Context, elementType: VideoElementType, position: Int, listener: OnItemClickedListener,hasPayed: String?) {
            if (elementType === VideoElementType.MON_TRAINER) {
                // A Seance shows its category and session name in place of the video name and
                // coach.
                if (videoElement is Seance) {
                    titleTextView?.text = videoElement.categorie
                    coachTextView?.text = videoElement.nomSeance
                } else {
                    titleTextView?.text = videoElement.nomVideo
                    coachTextView?.text = videoElement.coach
                }
                nbViewTextView?.visibility = View.GONE
                favorisImageView?.visibility =View.GONE
                sceanceTextView?.visibility =View.VISIBLE
                // Position 0 reads "Séance 1", numbering sessions from one.
                sceanceTextView?.text = String.format(Locale.FRENCH, "Séance %d", position + 1)
                setLaunchTextTrainer(videoElement, context,hasPayed)
            } else {
                // This branch dereferences the star and view-count views with !!, so layouts used
                // outside trainer mode must contain them.
                favorisImageView!!.setImageResource(videoElement.resourceForFavoris)

                nbViewTextView!!.text = String.format(Locale.FRENCH, "%d vues", videoElement.nbVue)
                titleTextView?.text = videoElement.nomVideo
                coachTextView?.text = videoElement.coach
                setLaunchText(videoElement,hasPayed)
                // The listener is set again on every bind so it reports the element now shown, not
                // one from a previous use of this holder.
                favorisImageView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener.onStarClicked(videoElement)
                    }
                })
            }

            if (backgroundImageView != null) {
                GlideApp.with(context).load(videoElement.image).centerCrop().into(backgroundImageView)
            }
            difficultyImageView?.setImageResource(videoElement.resourceForDifficulty)
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener.onItemClicked(videoElement)
                }
            })
        }

        private fun setLaunchText(videoElement: VideoElement,hasPayed: String?) {
            if (videoElement.canAccess(hasPayed)) {
                launchTextView?.setText(R.string.lire_video)
            } else {
                launchTextView?.setText(R.string.reserve_abonne)
            }
        }

        private fun setLaunchTextTrainer(videoElement: VideoElement,context: Context,hasPayed: String?) {
            println("Etat  = " + videoElement.etat)
            var color = ContextCompat.getColor(context, R.color.validate_green);
            // Only etat equal to 1 keeps the green colour with the done text; any other value
            // gives white with the to-do text.
            if(videoElement.etat!=1){
                color = ContextCompat.getColor(context, android.R.color.white);
                launchTextView?.setText(R.string.do_seance)
            }
            else {
                launchTextView?.setText(R.string.seance_effectuee)

            }
            // Recolour the border of every state drawable of the button background
            val bgShape = launchTextView?.background?.mutate() as StateListDrawable
            // The background must be a StateListDrawable, and its container state exposes one
            // drawable per state so each can be recoloured.
            val constantState = bgShape.constantState as DrawableContainer.DrawableContainerState?
            constantState?.let {
                for (drawable in constantState.children) {
                    // The children array can hold null slots; every non-null child must be a
                    // GradientDrawable, and its stroke width of 3 is in pixels.
                    if (drawable != null) {
                        (drawable as GradientDrawable).setStroke(3, color)
                    }
                }
            }
            // The text takes the same colour as the border.
            launchTextView?.setTextColor(color)

        }
    }

    /**
     * onItemClicked fires for a tap on a whole row in any mode, while onStarClicked is wired only
     * outside trainer mode.
     */
    interface OnItemClickedListener {
        fun onItemClicked(video: VideoElement)
        fun onStarClicked(video: VideoElement)
    }
}
