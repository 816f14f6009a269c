/*
 * Builds the profile menu screen: it inflates the layout, then attaches a click action to each row
 * that either logs out or navigates through a MenuProfileFragmentDirections action. The
 * notification and subscription rows forward the userProfile received as a required navigation
 * argument. The terms and privacy rows send a PDF file name and a localized title to the PDF
 * viewer. After the listeners are set, the password-change row is shown or hidden from the
 * connection type of the user returned by getUserLogged() from the base fragment. All wiring
 * happens in onViewCreated, because requireView() throws until onCreateView has returned a view.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment

class MenuProfileFragment : BaseMMStrainingFragment() {

    /**
     * navArgs() is lazy and parses the arguments through MenuProfileFragmentArgs.fromBundle on
     * first read, which happens only inside the notification and subscription click listeners. A
     * missing userProfile therefore only throws when one of those rows is tapped.
     */
    private val args: MenuProfileFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Writes the logged user to standard output each time the view is created.
        println("USER = " + getUserLogged())

        return inflater.inflate(R.layout.fragment_menu_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RelativeLayout>(R.id.logout_view).setOnClickListener {
            logout()
        }

        requireView().findViewById<RelativeLayout>(R.id.change_password_view).setOnClickListener {
            findNavController().navigate(
                MenuProfileFragmentDirections.actionMenuProfileFragmentToModificationMotDePasseFragment()
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.problem_occured_view).setOnClickListener {
            findNavController().navigate(
                MenuProfileFragmentDirections.actionMenuProfileFragmentToMenuSignalerFragment()
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.cgu_view).setOnClickListener {
            findNavController().navigate(
                MenuProfileFragmentDirections.actionMenuProfileFragmentToPDFViewerFragment(
                    "CGU_MMSTRAINING_UTILISATEURS_COLLABORATEURS_FINALE.pdf",
                    getString(R.string.cgu)
                )
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.confidentiality_view).setOnClickListener {
            findNavController().navigate(
                MenuProfileFragmentDirections.actionMenuProfileFragmentToPDFViewerFragment(
                    "PC.pdf",
                    getString(R.string.politique_de_confidentialit)
                )
            )
        }

        requireView().findViewById<RelativeLayout>(R.id.manage_notification_view)
            .setOnClickListener {
                findNavController().navigate(
                    MenuProfileFragmentDirections.actionMenuProfileFragmentToGererNotificationFragment(
                        args.userProfile
                    )
                )
            }
        requireView().findViewById<RelativeLayout>(R.id.manage_abonnement_view)
            .setOnClickListener {
                findNavController().navigate(
                    MenuProfileFragmentDirections.actionMenuProfileFragmentToMonAbonnementFragment(
                        args.userProfile
                    )
                )
            }

        // Password change is hidden for accounts signed in through a social provider
        when (getUserLogged()?.connexionType?.toLowerCase()) {
            // A null connection type, or no logged user, leaves the row with the visibility set in
            // the layout. Other values are lowercased first, so "Apple" becomes "apple" and hides
            // the row, while any value outside the three providers, for example "email", makes it
            // visible.
            null -> Unit
            "google", "facebook", "apple" ->
                requireView().findViewById<RelativeLayout>(R.id.change_password_view).visibility =
                    View.GONE
            else ->
                requireView().findViewById<RelativeLayout>(R.id.change_password_view).visibility =
                    View.VISIBLE
        }
    }
}
