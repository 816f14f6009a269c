/*
 * Shows a feed of FilActualite posts in a RecyclerView, or a single placeholder row while the list
 * is empty. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder each check
 * whether actus is empty: one placeholder row, inflated from item_empty and never bound. Otherwise
 * each row is inflated from item_fil_actualite and filled by ViewHolder.bind. Taps on a row's like
 * or comment icon go to the optional click listener. clear and addAll change the list in place and
 * redraw every row.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualite

/**
 * View type values; the empty type is returned only while the list has no posts.
 */
private const val VIEW_TYPE_ACTU = 0
private const val VIEW_TYPE_EMPTY = 1

class FilActuAdapter(private val mContext: Context, var actus: MutableList<FilActualite>, private val filActuAdapterClickListener: FilActuAdapterClickListener?) : RecyclerView.Adapter<FilActuAdapter.ViewHolder>() {

    /**
     * Receives the post whose icon was tapped; the adapter itself changes nothing on a tap.
     */
    interface FilActuAdapterClickListener {
        fun onLikeClicked(actu: FilActualite)
        fun onCommentClicked(actu: FilActualite)

    }

    /**
     * Every view lookup is nullable and used through safe calls. A layout that lacks one of these
     * ids leaves that field null, and bind skips it.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dateTextView:TextView? = itemView.findViewById(R.id.fil_actu_date)
        private val titleTextView:TextView? = itemView.findViewById(R.id.fil_actu_title)
        private val nbLikeTextView:TextView? = itemView.findViewById(R.id.fil_actu_like_text)
        private val nbCommentsTextView:TextView? = itemView.findViewById(R.id.fil_actu_comment_text)
        private val messageTextView:TextView? = itemView.findViewById(R.id.fil_actu_message)
        private val likeImageView:ImageView? = itemView.findViewById(R.id.fil_actu_like_image)
        private val commentImageView:ImageView? = itemView.findViewById(R.id.fil_actu_comment_image)
        private val imagePager:ViewPager2? = itemView.findViewById(R.id.fil_actu_image_list)

        fun bind(actu: FilActualite, mContext: Context?, filActuAdapterClickListener: FilActuAdapterClickListener?) {
            dateTextView?.text = actu.date
            titleTextView?.text = actu.title
            // A count of "0" is shown as blank text, while "3" is shown as "3". The same rule
            // applies to likes on the next line.
            nbCommentsTextView?.text = if(actu.nbCommentaire != "0") actu.nbCommentaire else ""
            nbLikeTextView?.text = if(actu.nbLike != "0") actu.nbLike else ""
            likeImageView?.setImageResource(actu.imageLike)
            messageTextView?.text = actu.message
            val images = actu.photos
            // The pager adapter is set to null when the post has no photos, so a recycled row does
            // not keep the previous post's images.
            imagePager?.adapter = if (images != null) ListImageAdapter(mContext, images) else null
            // The listeners are replaced on each bind and capture this post, so a recycled row
            // reports the post it now shows.
            likeImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    filActuAdapterClickListener?.onLikeClicked(actu)
                }
            })
            commentImageView?.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {
                    filActuAdapterClickListener?.onCommentClicked(actu)
                }
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (actus.size == 0) {
            VIEW_TYPE_EMPTY
        } else VIEW_TYPE_ACTU
    }

    /**
     * An empty list still reports one item, so the placeholder row is displayed.
     */
    override fun getItemCount(): Int {
        return if (actus.size == 0) 1 else actus.size
    }

    /**
     * Empties the list in place and redraws every row; afterwards the placeholder row appears.
     */
    fun clear(){
        this.actus.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the current list rather than replacing it, then redraws every row.
     */
    fun addAll(list:MutableList<FilActualite>){
        this.actus.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: FilActuAdapter.ViewHolder, position: Int) {
        // With an empty list, position 0 is the placeholder, so indexing actus here would throw.
        if(actus.size > 0) {
            viewHolder.bind(actus[position], mContext, filActuAdapterClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilActuAdapter.ViewHolder {
        val view: View
        // The layout is picked from the list size at creation time, not from viewType.
        if (actus.size > 0) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_fil_actualite, parent, false)
        } else{
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_empty, parent, false)
        }
        return ViewHolder(view)
    }
}
