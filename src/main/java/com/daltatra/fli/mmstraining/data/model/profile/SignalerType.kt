/*
 * Enumerates three report kinds, each paired with a string resource for its title.
 */
package com.daltatra.fli.mmstraining.data.model.profile

import com.daltatra.fli.mmstraining.R

enum class SignalerType(val titleResource: Int) {
    DIVERS(R.string.divers), PROBLEME_APP(R.string.app_problem), COURS_EN_LIGNE(R.string.cours_en_ligne)
}
