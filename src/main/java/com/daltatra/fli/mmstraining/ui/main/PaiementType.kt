/*
 * Lists the kinds of payment screen, each pairing a drawable resource id with a string resource id
 * for its description.
 */
package com.daltatra.fli.mmstraining.ui.main

import com.daltatra.fli.mmstraining.R

enum class PaiementType(val imageSource: Int, val descriptionSource: Int) {
    /**
     * NUTRITION and COURS share both the image and the description, so they render identically.
     */
    NUTRITION(R.drawable.page_paiement_1, R.string.paiement_cours_description),
    COURS(R.drawable.page_paiement_1, R.string.paiement_cours_description),
    WORKOUT(R.drawable.page_paiement_1, R.string.paiement_workout_description),
    LIVE(R.drawable.page_paiement_2, R.string.paiement_live_description),
    PLAN(R.drawable.page_paiement_3, R.string.paiement_plan_description),
    MON_TRAINER(R.drawable.page_paiement_1, R.string.paiement_mon_trainer_description);
}
