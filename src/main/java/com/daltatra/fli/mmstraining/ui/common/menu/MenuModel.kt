/*
 * Holds three menu entries, each pairing an optional label, image resource id and optional
 * navigation target.
 */
package com.daltatra.fli.mmstraining.ui.common.menu

import androidx.navigation.NavDirections

class MenuModel(val first: MenuContentModel, val second: MenuContentModel, val third: MenuContentModel) {

    class MenuContentModel(val name: String?, val resourceId: Int, val direction: NavDirections?)
}
