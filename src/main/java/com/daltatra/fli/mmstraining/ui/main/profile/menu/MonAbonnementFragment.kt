/*
 * Shows the subscription screen for the profile passed in through navigation arguments. The
 * subscription type is always filled in, and the rest of the screen depends on whether the
 * logged-in user has paid. A user who has not paid, or no logged-in user at all, sees only a
 * button that starts payment for courses. A paying user sees the end date and the description
 * instead.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import java.util.Locale

class MonAbonnementFragment : BaseMMStrainingFragment() {

    /**
     * The navigation arguments are parsed from the fragment's arguments on first access, which
     * here is inside onViewCreated; a missing or null userProfil throws at that point.
     */
    private val args: MonAbonnementFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mon_abonnement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Locale.FRENCH fixes how the substituted value is formatted, whatever the device locale
        // is.
        requireView().findViewById<TextView>(R.id.manage_abonnement_type).text = String.format(
            Locale.FRENCH,
            getString(R.string.type_abonnement),
            args.userProfil.typeAbonnement
        )
        // A null logged-in user counts as unpaid, so the payment branch also covers the case where
        // no user is available.
        if (getUserLogged()?.hasNotPayed() ?: true) {
            requireView().findViewById<LinearLayout>(R.id.manage_abonnement_date_container).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.manage_abonnement_description).visibility =
                View.GONE
            requireView().findViewById<Button>(R.id.manage_abonnement_button).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.manage_abonnement_button).setOnClickListener {
                needToGoToPaiement(PaiementType.COURS)
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.manage_abonnement_date_container).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.manage_abonnement_description).visibility =
                View.VISIBLE
            requireView().findViewById<Button>(R.id.manage_abonnement_button).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.manage_abonnement_date).text =
                String.format(
                    Locale.FRENCH, getString(R.string.date_fin_abonnement),
                    args.userProfil.dateFinAbonnement
                )
        }
    }
}
