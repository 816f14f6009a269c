/*
 * Supplies the three entries of the problem-report menu to the shared MenuFragment: online
 * courses, app problem and miscellaneous. Each entry pairs a label, an icon and a navigation
 * action to the same report screen, differing only in the SignalerType passed to it. Labels are
 * read through activity?.getString, so they are null if getMenus runs while the fragment is
 * detached.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.SignalerType
import com.daltatra.fli.mmstraining.ui.common.menu.MenuFragment
import com.daltatra.fli.mmstraining.ui.common.menu.MenuModel

class MenuSignalerFragment : MenuFragment() {
    override fun getMenus(): MenuModel {
        return MenuModel(
            MenuModel.MenuContentModel(
                activity?.getString(R.string.cours_en_ligne),
                R.drawable.menu_main_entrainement,
                MenuSignalerFragmentDirections.actionMenuSignalerFragmentToSignalerFragment(
                    SignalerType.COURS_EN_LIGNE)
            ),
            MenuModel.MenuContentModel(
                activity?.getString(R.string.app_problem),
                R.drawable.menu_probleme_appli,
                MenuSignalerFragmentDirections.actionMenuSignalerFragmentToSignalerFragment(
                    SignalerType.PROBLEME_APP)
            ),
            MenuModel.MenuContentModel(
                activity?.getString(R.string.divers),
                R.drawable.menu_divers,
                MenuSignalerFragmentDirections.actionMenuSignalerFragmentToSignalerFragment(
                    SignalerType.DIVERS)
            )
        )
    }
}
