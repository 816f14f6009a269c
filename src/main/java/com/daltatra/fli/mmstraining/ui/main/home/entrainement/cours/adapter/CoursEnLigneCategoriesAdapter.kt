/*
 * Shows one row per course category, each with a title and a nested horizontal list of that
 * category's menu entries, or a single placeholder row when there are no categories. The click
 * listener is passed down unchanged to each nested CoursEnLigneMenuCategorieAdapter. clear and
 * addAll change the list in place and then refresh every row.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenu

private const val VIEW_TYPE_COURS_CATEGORY = 0
private const val VIEW_TYPE_EMPTY = 1

class CoursEnLigneCategoriesAdapter(private val mContext: Context,
                                    private var categories: MutableList<CoursCategorieMenu>,
                                    private val listener: CoursEnLigneMenuCategorieAdapter.OnCategoryClickedListener
) : RecyclerView.Adapter<CoursEnLigneCategoriesAdapter.MenuCategoryViewHolder>() {

    fun clear(){
        categories.clear()
        notifyDataSetChanged()
    }

    fun addAll(list: List<CoursCategorieMenu>){
        categories.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuCategoryViewHolder {
        // The layout is chosen from the list size, which matches the test in getItemViewType.
        val view = if (categories.size>0)
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_horizontal_list, parent, false)
        else LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
        return MenuCategoryViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return if(categories.size==0) VIEW_TYPE_EMPTY else VIEW_TYPE_COURS_CATEGORY
    }

    /**
     * An empty list still reports one row so the placeholder shows; for example, 2 categories give
     * 2 rows.
     */
    override fun getItemCount() = if(categories.size==0) 1 else categories.size

    override fun onBindViewHolder(holder: MenuCategoryViewHolder, position: Int) {
        // The guard skips binding for the placeholder row, which has no category to show.
        if(categories.size>0){
            holder.bind(categories[position], mContext, listener)
        }
    }

    class MenuCategoryViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        private var message = itemView.findViewById<TextView>(R.id.category_title)
        private var recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)

        fun bind(item: CoursCategorieMenu, context: Context, listener: CoursEnLigneMenuCategorieAdapter.OnCategoryClickedListener){
            message?.text = item.category
            // A new nested adapter is built on each bind from a copy of item.menu, so changes to
            // the nested list do not reach the category's own list.
            recyclerView?.adapter = CoursEnLigneMenuCategorieAdapter(context, item.menu.toMutableList(), listener)
        }
    }
}
