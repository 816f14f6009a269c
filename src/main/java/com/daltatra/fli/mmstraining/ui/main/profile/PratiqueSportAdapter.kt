/*
 * Shows sport practices as toggle buttons and records the ids of the chosen ones in
 * pratiqueSelected, a list the caller passes in and shares. getView binds each row and loads
 * either the normal picture or the active one with Glide, then sets it as the button background. A
 * click adds or removes the row's id in that list and then redraws every row.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.Pratiquesport
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * The superclass gets no item list, so the count, items and ids all come from pratiquesport
 * through the overrides below.
 */
class PratiqueSportAdapter (context: Context,
                            private val  pratiquesport: List<Pratiquesport>,
                            val pratiqueSelected: MutableList<Int>
) : ArrayAdapter<Pratiquesport>(context, R.layout.item_pratique_sport), View.OnClickListener {

    override fun getCount(): Int {
        return pratiquesport.size
    }

    override fun getItem(position: Int): Pratiquesport {
        return pratiquesport[position]
    }

    override fun getItemId(position: Int): Long {
        return pratiquesport[position].idPratique.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val pratiqueSport = getItem(position)
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            holder = ViewHolder()
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_pratique_sport,parent,false)
            holder.radioButton = view.findViewById(R.id.pratique_sport_radio)
            // holder.id records which practice the row shows, and onClick reads it to know what to
            // toggle.
            holder.id = pratiqueSport.idPratique
            view.tag = holder
        }else{
            holder = convertView.tag as ViewHolder
            // A recycled view must point at the item now shown in it
            holder.id = pratiqueSport.idPratique
            view = convertView
        }

        // The adapter itself handles clicks for every row.
        holder.radioButton?.setOnClickListener(this)

        // The active picture is shown when the practice is selected
        var photosport : String? = pratiqueSport.photosport
        // A reset is needed first because a recycled button keeps the checked state of the row it
        // showed before.
        holder.radioButton?.isChecked = false
        pratiqueSelected.forEach {
            if (it == pratiqueSport.idPratique){
                photosport = pratiqueSport.photosportactif
                holder.radioButton?.isChecked = true
                return@forEach
            }
        }

        // Clearing the load left from the recycled row stops a late result for the old item from
        // painting this row.
        holder.target?.let { GlideApp.with(context).clear(it) }
        holder.target = GlideApp.with(context)
            .load(photosport)
            .into(object : CustomTarget<Drawable>(){
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // Once the picture loads it replaces the text label.
                    holder.radioButton?.background = resource
                    holder.radioButton?.text = null
                }

                override fun onLoadCleared(placeholder: Drawable?) { }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // If the load fails, a fallback shape shows the sport name as text.
                    holder.radioButton?.background = context.getDrawable(R.drawable.round_rectangle_primary_inverted)
                    holder.radioButton?.text = pratiqueSport.sport
                }
            })
        return view
    }

    override fun onClick(v: View) {
        // The row is found through the button's parent, which must be the inflated root that
        // carries the holder tag.
        val holder = (v.parent as View).tag as ViewHolder
        if (pratiqueSelected.contains(holder.id)){
            // Example: if the list is [3, 5] and row 5 is clicked, indexOf gives 1, removeAt(1)
            // runs and the list becomes [3].
            pratiqueSelected.removeAt(pratiqueSelected.indexOf(holder.id))
        }else{
            pratiqueSelected.add(holder.id)
        }
        // Every row is redrawn so that each checked state and picture follows the updated list.
        notifyDataSetChanged()
    }

    private class ViewHolder{
        var radioButton : RadioButton? = null
        var id : Int = 0
        /**
         * The target is kept so that a later getView on the same recycled row can cancel this
         * load.
         */
        var target : CustomTarget<Drawable>? = null
    }

}
