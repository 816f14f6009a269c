/*
 * Supplies the training menu for the shared MenuFragment: getMenus builds one MenuModel from
 * labelled entries, pairing a string label and a drawable with a navigation direction.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.common.menu.MenuFragment
import com.daltatra.fli.mmstraining.ui.common.menu.MenuModel

class MenuEntrainementFragment : MenuFragment() {

    override fun getMenus(): MenuModel {
        // Labels go through activity?.getString, so a label is null when the fragment has no
        // attached activity at the moment getMenus runs.
        val menu1 = MenuModel.MenuContentModel(
            activity?.getString(R.string.cours_en_ligne),
            R.drawable.menu_entrainement_cours,
            MenuEntrainementFragmentDirections.actionMenuEntrainementFragmentToCoursEnLigneCategoriesFragment()
        )
        val menu2 = MenuModel.MenuContentModel(
            activity?.getString(R.string.workout),
            R.drawable.menu_entrainement_workout,
            MenuEntrainementFragmentDirections.actionMenuEntrainementFragmentToChooseWorkoutFragment()
        )
        val menu3 = MenuModel.MenuContentModel(
            activity?.getString(R.string.plan_entrainement),
            R.drawable.menu_entrainement_plan,
            null
        )
        return MenuModel(menu1, menu2, menu3)
    }
}
