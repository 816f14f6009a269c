/*
 * Binds live videos to list rows, or a single placeholder row when the list is empty. The fragment
 * owns the payment value and the click listener: it updates `hasPayed` and calls clear then
 * addAll, and each of these redraws the whole list. One ViewHolder class serves both the
 * placeholder and the video layout. Its view lookups are nullable, so a view missing from the
 * inflated layout is null and its update is skipped.
 */
package com.daltatra.fli.mmstraining.ui.main.live.adapter

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.ui.common.GlideApp

private const val VIEW_TYPE_VIDEO = 0
private const val VIEW_TYPE_EMPTY = 1

class LiveAdapter(private val mContext : Context,
                  private val videos : MutableList<VideoElement>,
                  private val listener : OnItemClickedListener,
                  var hasPayed: String?) : RecyclerView.Adapter<LiveAdapter.ViewHolder>() {

    private val elementWidth: Int

    init {
        (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
                .getSize(Point())

        // Every row is stretched to the full width of its parent.
        elementWidth = ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            when (viewType) {
                VIEW_TYPE_EMPTY -> ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_empty, parent, false))
                else -> ViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_live_video, parent, false))
            }.apply {
                // This replaces the width set by the inflated layout, for both the placeholder row
                // and the video rows.
                itemView.layoutParams.width = elementWidth
            }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With an empty list the only position is the placeholder, and videos[0] would throw, so
        // the placeholder is left unbound.
        if (videos.size > 0)
            holder.bind(videos[position], mContext, listener, hasPayed)
    }

    override fun getItemViewType(position: Int): Int {
        // This must agree with getItemCount: an empty list reports one row of the placeholder
        // type.
        return if (videos.size == 0) VIEW_TYPE_EMPTY else VIEW_TYPE_VIDEO
    }

    /**
     * Zero videos give 1 row, the placeholder, and 3 videos give 3 rows.
     */
    override fun getItemCount() = if (videos.size == 0) 1 else videos.size

    fun clear() {
        videos.clear()
        notifyDataSetChanged()
    }

    fun addAll(video: List<VideoElement>) {
        videos.addAll(video)
        notifyDataSetChanged()
    }

    /**
     * The fragment implements this interface and receives the video of the tapped row.
     */
    interface OnItemClickedListener {
        fun onItemClicked(video : VideoElement)
    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        private val launchTextView : TextView? = itemView.findViewById(R.id.cours_video_launch)

        private val videoNameTextView : TextView? = itemView.findViewById(R.id.live_video_titre)
        private val coachTextView : TextView? = itemView.findViewById(R.id.live_video_coach)

        /**
         * The date and time go into the views with the ids cours_video_titre and
         * cours_video_coach.
         */
        private val dateTextView : TextView? = itemView.findViewById(R.id.cours_video_titre)
        private val timeTextView : TextView? = itemView.findViewById(R.id.cours_video_coach)

        private val materialTextView : TextView? = itemView.findViewById(R.id.live_material)
        private val dureeTextView : TextView? = itemView.findViewById(R.id.live_duree)
        private val difficultyTextView : TextView? = itemView.findViewById(R.id.live_difficulty)

        private val difficultyVideoImageView: ImageView? = itemView.findViewById(R.id.cours_video_difficulty_image)
        private val difficultyImageView: ImageView? = itemView.findViewById(R.id.live_difficulty_image)
        private val backgroundImageView : ImageView? = itemView.findViewById(R.id.cours_video_image)
        private val dureeImageView : ImageView? = itemView.findViewById(R.id.live_duree_image)
        private val favorisImageView : ImageView? = itemView.findViewById(R.id.cours_video_favoris_image)
        private val nbViewTextView : TextView? = itemView.findViewById(R.id.cours_video_vues)


        /**
         * Splits the text at the first "\r", so "A\rB" gives ["A", "B"]. When there is no "\r",
         * both substring calls return the whole text, so "AB" gives ["AB", "AB"]. Only a null date
         * reaches the pair of empty strings.
         */
        private fun separateDate(dateComplete: String?) : Array<String> =
                if (dateComplete?.substringBefore("\r") != null && dateComplete.substringAfter("\r") != null)
                    arrayOf(dateComplete.substringBefore("\r"), dateComplete.substringAfter("\r"))
                else arrayOf("", "")

        fun bind(videoElement: VideoElement,
                 context: Context,
                 listener: OnItemClickedListener,
                 hasPayed: String?) {
            // canAccess with the current payment value chooses between the join label and the
            // subscriber-only label.
            if (videoElement.canAccess(hasPayed)) launchTextView?.setText(R.string.join_live)
            else launchTextView?.setText(R.string.reserve_abonne)

            val separatedDate = separateDate(videoElement.date)
            dateTextView?.text = separatedDate[0]
            timeTextView?.text = separatedDate[1]
            // Favorite, view count and the video difficulty image are hidden on every bind. Coach
            // and title are made visible again, so a recycled row never keeps another state.
            favorisImageView?.visibility = View.GONE
            coachTextView?.visibility = View.VISIBLE
            coachTextView?.text = videoElement.coach
            videoNameTextView?.visibility = View.VISIBLE
            videoNameTextView?.text = videoElement.nomVideo
            difficultyTextView?.text = videoElement.niveau
            dureeTextView?.text = videoElement.duree
            materialTextView?.text = videoElement.materiel
            nbViewTextView?.visibility = View.GONE

            backgroundImageView?.let {
                // Glide loads the image from the context passed in, not from the view, and crops
                // it to fill the view.
                GlideApp.with(context)
                        .load(videoElement.image)
                        .centerCrop()
                        .into(it)
            }
            difficultyVideoImageView?.visibility = View.GONE
            difficultyImageView?.setImageResource(videoElement.resourceForDifficulty)

            // The listener is set again on each bind, so a recycled row reports the video it now
            // shows.
            itemView.setOnClickListener { listener.onItemClicked(videoElement) }
        }
    }
}
