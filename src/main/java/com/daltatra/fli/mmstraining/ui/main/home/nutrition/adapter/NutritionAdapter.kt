/*
 * Shows a list of Nutrition items as cards, or a single placeholder row while the list is empty.
 * The item count and the view type both depend on whether the shared mutable list is empty, so an
 * empty list gives exactly one row built from the empty layout, and binding is skipped for it.
 * clear and addAll change the list in place and then refresh every row. ViewHolder fills text and
 * images, loading images through GlideApp, and chooses labels by NutritionType. Row and star
 * clicks go to OnItemClickListener.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionType
import com.daltatra.fli.mmstraining.ui.common.GlideApp

/**
 * View type for a real item, returned whenever the list holds at least one element.
 */
private const val VIEW_TYPE_NUTRITION = 0

/**
 * View type for the placeholder row, used only while the list is empty.
 */
private const val VIEW_TYPE_EMPTY = 1

class NutritionAdapter(
    private val mContext: Context,
    val nutritions: MutableList<Nutrition>,
    private val nutritionType: NutritionType,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NutritionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == VIEW_TYPE_NUTRITION) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_nutrition, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // While the list is empty, position 0 is the placeholder row, so indexing into the list
        // here would throw.
        if (nutritions.isNotEmpty()) {
            viewHolder.bind(nutritions[position], mContext, listener, nutritionType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (nutritions.isEmpty()) VIEW_TYPE_EMPTY else VIEW_TYPE_NUTRITION
    }

    override fun getItemCount(): Int {
        // For example, an empty list gives 1 row and three items give 3 rows.
        return if (nutritions.isEmpty()) 1 else nutritions.size
    }

    fun clear() {
        nutritions.clear()
        // A full refresh is needed because the rows may switch between the placeholder and real
        // item view types.
        notifyDataSetChanged()
    }

    fun addAll(list: List<Nutrition>) {
        nutritions.addAll(list)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Every lookup here is nullable and each use below goes through ?., so a layout without
         * one of these ids leaves that view untouched.
         */
        private val titleTextView: TextView? = itemView.findViewById(R.id.nutrition_title_name)
        private val topTitleTextView: TextView? = itemView.findViewById(R.id.nutrition_top_title_name)
        private val backgroundImageView: ImageView? = itemView.findViewById(R.id.nutrition_background)
        private val nbPersonneImageView: ImageView? = itemView.findViewById(R.id.nbpersonne)
        private val nbCaloriesTextView: TextView? = itemView.findViewById(R.id.nutrition_vues)
        private val favorisImageView: ImageView? = itemView.findViewById(R.id.nutrition_favoris)
        private val launchTextView: TextView? = itemView.findViewById(R.id.nutrition_launch)

        fun bind(nutritionModel: Nutrition, context: Context, listener: OnItemClickListener, type:NutritionType) {

            // The star is made visible only in the else branch below, which covers recipe-like
            // types.
            favorisImageView?.setImageResource(nutritionModel.resourceForFavoris)
            favorisImageView?.setOnClickListener {
                listener.onStarClick(nutritionModel)
            }

            nbCaloriesTextView?.text = nutritionModel.calorie
            backgroundImageView?.let { GlideApp.with(context).load(nutritionModel.image).into(it) }

            // Null and empty values are handled the same way: the image is hidden. Any other value
            // is passed to Glide as the image to load.
            val nbpersonne: String? = nutritionModel.nbpersonne
            if (nbpersonne != null) {
                if (nbpersonne.isNotEmpty()) {
                    nbPersonneImageView?.visibility = View.VISIBLE
                    nbPersonneImageView?.let { GlideApp.with(context).load(nbpersonne).into(it) }
                } else {
                    nbPersonneImageView?.visibility = View.GONE
                }
            } else {
                nbPersonneImageView?.visibility = View.GONE
            }

            // Holders are recycled, so visibility is reset on every bind before the type decides
            // the final layout.
            favorisImageView?.visibility = View.GONE
            titleTextView?.visibility = View.GONE
            topTitleTextView?.visibility =  View.VISIBLE
            topTitleTextView?.text = nutritionModel.titre

            when (type) {
                NutritionType.ARTICLES -> launchTextView?.setText(R.string.lire_article)
                NutritionType.VIDEOS -> launchTextView?.setText(R.string.lire_video)
                else -> {
                    launchTextView?.setText(R.string.decouvrir_recette)

                    topTitleTextView?.visibility =  View.GONE
                    favorisImageView?.visibility = View.VISIBLE
                    titleTextView?.visibility = View.VISIBLE
                    titleTextView?.text = nutritionModel.titre
                }
            }

           // A tap on the whole row reports the item bound at this moment.
           itemView.setOnClickListener {
                listener.onItemClick(nutritionModel)
            }
        }
    }

    /**
     * Implemented by the host to react to row taps and star taps. Both callbacks receive the bound
     * Nutrition.
     */
    interface OnItemClickListener {
        fun onItemClick(item: Nutrition)
        fun onStarClick(item: Nutrition)
    }

}
