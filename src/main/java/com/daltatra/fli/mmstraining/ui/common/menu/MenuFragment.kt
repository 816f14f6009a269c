/*
 * Base screen that fills one layout with three menu tiles, each with a label, an image and a click
 * target. Subclasses supply the content through getMenus, which is read once in onViewCreated.
 * Each entry's name goes into a TextView, its resourceId is loaded into an ImageView by Glide, and
 * a click on its layout passes its direction to navigation, which hands it to this fragment's
 * NavController.
 */
package com.daltatra.fli.mmstraining.ui.common.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController

import com.daltatra.fli.mmstraining.R
import com.bumptech.glide.Glide

abstract class MenuFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once per view creation, and the three click listeners below all capture this same
        // MenuModel instance.
        val menus = getMenus()

        requireView().findViewById<TextView>(R.id.text_menu1).text = menus.first.name
        requireView().findViewById<TextView>(R.id.text_menu2).text = menus.second.name
        requireView().findViewById<TextView>(R.id.text_menu3).text = menus.third.name

        // Glide.with(this) ties each load to this fragment's lifecycle, and the Int resourceId is
        // loaded as a resource id.
        Glide.with(this)
            .load(menus.first.resourceId)
            .into(requireView().findViewById<ImageView>(R.id.image_menu1))
        Glide.with(this)
            .load(menus.second.resourceId)
            .into(requireView().findViewById<ImageView>(R.id.image_menu2))
        Glide.with(this)
            .load(menus.third.resourceId)
            .into(requireView().findViewById<ImageView>(R.id.image_menu3))
        requireView().findViewById<RelativeLayout>(R.id.layout_menu1).setOnClickListener {
            navigation(menus.first.direction)
        }
        requireView().findViewById<RelativeLayout>(R.id.layout_menu2).setOnClickListener {
            navigation(menus.second.direction)
        }

        requireView().findViewById<RelativeLayout>(R.id.layout_menu3).setOnClickListener {
            // The test uses the runtime class's simple name, so only a subclass named exactly
            // MenuEntrainementFragment shows a long toast here and never navigates from the third
            // tile.
            if (javaClass.simpleName == "MenuEntrainementFragment" ) {
                Toast.makeText(requireContext(), "Bientôt disponible", Toast.LENGTH_LONG).show()
            } else {
                navigation(menus.third.direction)
            }
        }
        println(" ACTUAL FRAGMENT  2 : ${javaClass.simpleName}")

    }

    /**
     * Each concrete menu screen must return all three entries, since every one is bound to the
     * view.
     */
    abstract fun getMenus(): MenuModel

    /**
     * A null direction makes the click do nothing, so a tile can be shown without leading
     * anywhere.
     */
    fun navigation(direction: NavDirections?) {
        direction?.let {
            findNavController().navigate(it)
        }
    }
}
