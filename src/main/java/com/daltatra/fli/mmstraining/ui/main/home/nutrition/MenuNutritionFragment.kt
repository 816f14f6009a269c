/*
 * Supplies the nutrition menu with three entries, recipes, articles and videos, for the shared
 * MenuFragment screen. Each entry pairs a localized label and a drawable with a navigation action
 * to the same list destination, differing only in the NutritionType passed and the title shown.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionType
import com.daltatra.fli.mmstraining.ui.common.menu.MenuFragment
import com.daltatra.fli.mmstraining.ui.common.menu.MenuModel
import com.daltatra.fli.mmstraining.ui.common.menu.MenuModel.MenuContentModel

class MenuNutritionFragment : MenuFragment() {
    /**
     * Labels are read through activity?. and become null when the fragment has no activity. The
     * title arguments use getString, which needs an attached context, so this must run while the
     * fragment is attached.
     */
    override fun getMenus(): MenuModel {
        return MenuModel(
            MenuContentModel(
                activity?.getString(R.string.recettes),
                R.drawable.menu_nutrition1,
                MenuNutritionFragmentDirections.actionMenuNutritionFragmentToNutritionListFragment(
                    NutritionType.RECETTE,
                    title = getString(R.string.recettes)
                )
            ),
            MenuContentModel(
                activity?.getString(R.string.articles),
                R.drawable.menu_nutrition2,
                MenuNutritionFragmentDirections.actionMenuNutritionFragmentToNutritionListFragment(
                    NutritionType.ARTICLES,
                    title = getString(R.string.articles)
                )
            ),
            MenuContentModel(
                activity?.getString(R.string.videos),
                R.drawable.menu_nutrition3,
                MenuNutritionFragmentDirections.actionMenuNutritionFragmentToNutritionListFragment(
                    NutritionType.VIDEOS,
                    title = getString(R.string.videos)
                )
            )
        )
    }
}
