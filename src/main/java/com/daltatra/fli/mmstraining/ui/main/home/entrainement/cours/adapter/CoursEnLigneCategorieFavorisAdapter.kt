/*
 * Shows one row per favourites category, each with a title and a nested horizontal video list
 * built by VideoAdapter, or a single placeholder row when there are no categories. Clicks from a
 * nested list reach the row's ViewHolder, which forwards them to the outer listener with the row's
 * category text. A star click removes the video from the nested list only when the listener
 * returns true. clear and addAll change the shared list in place and then refresh every row.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieFavorisMenu
import com.daltatra.fli.mmstraining.ui.common.VideoAdapter

private const val VIEW_TYPE_COURS_FAVORIS = 0
private const val VIEW_TYPE_EMPTY = 1

class CoursEnLigneCategorieFavorisAdapter(private val mContext: Context,
                                          var categories: MutableList<CoursCategorieFavorisMenu>,
                                          private val listener: OnItemClickedListener,
                                          var hasPayed: String?
) : RecyclerView.Adapter<CoursEnLigneCategorieFavorisAdapter.ViewHolder>() {

    fun clear(){
        categories.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<CoursCategorieFavorisMenu>){
        categories.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The layout is chosen from the list size, not from viewType; getItemViewType uses the
        // same test, so both stay in step.
        val view = if (categories.size>0)
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_horizontal_list, parent, false)
        else LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
        return ViewHolder(view, listener)
    }

    override fun getItemViewType(position: Int): Int {
        return if(categories.size==0) VIEW_TYPE_EMPTY else VIEW_TYPE_COURS_FAVORIS
    }

    /**
     * An empty list still reports one row so the placeholder appears: 0 categories gives 1 row, 3
     * categories give 3 rows.
     */
    override fun getItemCount() = if(categories.size==0) 1 else categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The guard skips binding for the placeholder row, where categories[0] would throw on an
        // empty list.
        if(categories.size>0){
            holder.bind(categories[position], mContext, hasPayed)
        }
    }

    class ViewHolder(itemView: View, val listener: OnItemClickedListener): RecyclerView.ViewHolder(itemView), VideoAdapter.OnItemClickedListener{

        private var message = itemView.findViewById<TextView>(R.id.category_title)
        private var adapter: VideoAdapter? = null
        private var recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
        /**
         * Stored at bind time so callbacks from the nested list can tell the listener which
         * category the video came from.
         */
        private var categoryText: String? = null

        fun bind(item: CoursCategorieFavorisMenu, context: Context, hasPayed: String?){
            this.categoryText = item.category
            message?.text = item.category
            // A new nested adapter is built on every bind from a copy of item.favo, so removals in
            // the nested list leave the category's own list unchanged.
            adapter = VideoAdapter(context, item.favo.toMutableList(), VideoElementType.FAVORIS, this, hasPayed)
            recyclerView?.adapter = adapter
        }

        override fun onItemClicked(video: VideoElement) {
            listener.onItemClicked(video, categoryText)
        }

        override fun onStarClicked(video: VideoElement) {
            // The listener's Boolean decides whether the star click should drop the video from
            // this row.
            val response = listener.onStarClicked(video, categoryText)
            if(response){
                // Only the nested adapter's copy is changed, so categories still holds the video
                // until the outer list is reloaded.
                adapter?.videos?.remove(video)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    interface OnItemClickedListener{
        fun onItemClicked(video: VideoElement, category: String?)
        /**
         * Returning true makes the row remove the video from its nested list.
         */
        fun onStarClicked(video: VideoElement, category: String?): Boolean
    }
}
