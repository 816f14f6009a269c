/*
 * Lets the user switch email notifications on or off for the profile received as a navigation
 * argument. A tap sends the switch's new state through SharedProfileViewModel. On success the
 * observer stores "1" or "0" back into the argument profile. On failure it puts the switch back to
 * the stored value. canClick is cleared when a request starts and set again on every answer, so
 * taps made while a request is pending, or made with no token, are undone by toggling the switch
 * back. onResume syncs the switch from notifEmail each time the screen returns.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A simple [Fragment] subclass.
 */
class GererNotificationFragment : BaseMMStrainingFragment() {

    // Args
    private val args: GererNotificationFragmentArgs by navArgs()

    // View Model
    private lateinit var sharedProfileViewModel: SharedProfileViewModel

    // To avoid concurrent calls
    private val canClick = AtomicBoolean(true)

    /**
     * The view model is scoped to this fragment, so a pending answer survives view recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory()
        ).get(SharedProfileViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gerer_notification, container, false)
    }

    override fun onResume() {
        super.onResume()
        println("Rman notifEmail 2 = ${args.userProfil.notifEmail}")
        // Only the exact string "1" checks the switch. Any other value, null included, leaves it
        // unchecked.
        view!!.findViewById<Switch>(R.id.notification_switch).isChecked = args.userProfil.notifEmail == "1"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observe View Model modifications
        sharedProfileViewModel.sharedProfileResult.observe(
            viewLifecycleOwner,
            Observer { sharedProfileResult ->
                canClick.set(true)
                if (sharedProfileResult == null)
                    return@Observer
                if (!sharedProfileResult.isLogged) {
                    logoutUserLoggedElsewhere()
                } else if (sharedProfileResult.error == null) {
                    // The switch already shows the new state. Copying it into args.userProfil
                    // keeps it for later resumes and for rolling back after a failed request.
                    args.userProfil.notifEmail = if (view.findViewById<Switch>(R.id.notification_switch).isChecked) "1" else "0"
                    showInfo(R.string.profile_updated)
                } else {
                    // Rolls the switch back to the last value the server accepted.
                    view.findViewById<Switch>(R.id.notification_switch).isChecked = args.userProfil.notifEmail == "1"
                    showFailed(sharedProfileResult.error)
                }
            })


        // By the time the click listener runs, the switch has already toggled, so isChecked below
        // is the requested new state.
        view.findViewById<Switch>(R.id.notification_switch).setOnClickListener {
            val token = getUserLogged()?.token
            // getAndSet takes the lock atomically: only the first tap while idle gets through.
            if (token != null
                && canClick.getAndSet(false)
            ) {
                sharedProfileViewModel.changeNotificationPref(
                    token,
                    view.findViewById<Switch>(R.id.notification_switch)!!.isChecked
                )
            } else {
                (it as Switch).toggle()
            }
        }
    }
}
