/*
 * Feeds a RecyclerView with course menu categories, or with one placeholder row when the list is
 * empty. The constructor measures the screen once to fix every row's width. Each bound row shows
 * the category title, loads its image with Glide and forwards taps to the supplied listener.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter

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
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import com.daltatra.fli.mmstraining.ui.common.GlideApp

private const val VIEW_TYPE_COURS_MENU_CATEGORY = 0
private const val VIEW_TYPE_EMPTY = 1

class CoursEnLigneMenuCategorieAdapter(private val mContext: Context,
                                    private var categorieItems: List<CoursCategorieMenuElement>,
                                    private val listener: OnCategoryClickedListener
) : RecyclerView.Adapter<CoursEnLigneMenuCategorieAdapter.MenuCategoryViewHolder>() {

    private val elementWidth: Int

    init {
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // With two or more items each row takes two thirds of the screen width (1080 px gives 720
        // px); a single item or an empty list fills the parent.
        elementWidth = if(categorieItems.size>1) ((size.x*2)/3) else ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuCategoryViewHolder {
        // Picks the layout from the list size rather than viewType; both agree because
        // getItemViewType applies the same test.
        val view = if (categorieItems.size>0)
            LayoutInflater.from(parent.context).inflate(R.layout.item_cours_menu_category, parent, false)
        else LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
        // Overrides the width from the inflated layout, placeholder included.
        view.layoutParams.width = elementWidth
        return MenuCategoryViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if(categorieItems.size==0) VIEW_TYPE_EMPTY else VIEW_TYPE_COURS_MENU_CATEGORY
    }

    /**
     * An empty list still reports one row so the placeholder is shown.
     */
    override fun getItemCount() = if(categorieItems.size==0) 1 else categorieItems.size

    override fun onBindViewHolder(holder: MenuCategoryViewHolder, position: Int) {
        // The placeholder row has no data, so binding is skipped to avoid indexing an empty list.
        if(categorieItems.size>0){
            holder.bind(categorieItems[position], mContext, listener)
        }
    }

    class MenuCategoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        /**
         * Null when the inflated layout lacks these ids, hence the safe calls in bind.
         */
        private var message = itemView.findViewById<TextView>(R.id.menu_category_title)
        private var imageView = itemView.findViewById<ImageView>(R.id.menu_category_image)

        fun bind(item: CoursCategorieMenuElement, context: Context?, listener: OnCategoryClickedListener){
            message?.text = item.titre
            context?.let {
                imageView?.let {
                    imageView ->
                    GlideApp.with(it)
                        .load(item.image)
                        .centerCrop()
                        .into(imageView)
                }
            }
            // Set again on each bind so a recycled view reports the item it currently shows.
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    interface OnCategoryClickedListener{
        fun onItemClick(item: CoursCategorieMenuElement)
    }
}
