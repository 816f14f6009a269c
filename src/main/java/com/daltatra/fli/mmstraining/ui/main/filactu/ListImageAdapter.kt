/*
 * Shows a list of image URLs, one item per photo, loading each with Glide into an inflated
 * item_photo view and labelling it with its place in the set. onBindViewHolder passes the position
 * and the total count so the holder can build that label itself.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import java.util.Locale

class ListImageAdapter(private val mContext: Context?, private val photos: List<String>): RecyclerView.Adapter<ListImageAdapter.ViewHolder>() {

    class ViewHolder(v: View): RecyclerView.ViewHolder(v) {

        private val image: ImageView = v.findViewById(R.id.item_photo_image)
        private val imageCount: TextView = v.findViewById(R.id.item_photo_count)

        fun bind(photo:String, mContext: Context?, position: Int, count: Int) {

            // One photo or none hides the counter; otherwise positions are shown from 1, so
            // position 0 of 3 reads "1 / 3".
            if (count <= 1) {
                this.imageCount.visibility = View.GONE
            } else {
                this.imageCount.text = String.format(Locale.FRENCH, "%d / %d", position+1, count)
            }

            // With a null context no image is loaded and the view keeps whatever it showed before.
            if (mContext != null) {
                GlideApp.with(mContext)
                    .load(photo)
                    .into(image)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return this.photos.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val image = photos[position]
        viewHolder.bind(image, mContext, position, photos.size)
    }
}
