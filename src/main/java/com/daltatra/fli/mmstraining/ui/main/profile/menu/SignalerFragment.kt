/*
 * Shows a report form whose title comes from the signaler type passed as a navigation argument,
 * and sends the typed message through the shared profile view model when the button is tapped. The
 * view model must be obtained in onCreate before onViewCreated subscribes to its result. Each
 * result stops the loading indicator and then either logs out, shows the error, or confirms and
 * navigates back.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileResult
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel

class SignalerFragment : BaseMMStrainingFragment() {

    /**
     * [SharedProfileViewModel] interacting with the profile part of the API
     */
    private lateinit var sharedProfileViewModel: SharedProfileViewModel

    /**
     * Safe Args containing the signaler type
     */
    private val args: SignalerFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this fragment, so the view model is tied to this fragment
        // instance's store.
        val viewModelProvider =
            ViewModelProvider(this, ProfileViewModelFactory())
        sharedProfileViewModel =
            viewModelProvider.get(SharedProfileViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_signaler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title_signaler).setText(
            args.signalerType.titleResource
        )

        // Observing with viewLifecycleOwner removes this observer when the view is destroyed, so a
        // recreated view does not pile up duplicate observers.
        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, object : Observer<SharedProfileResult?> {
            override fun onChanged(t: SharedProfileResult?) {
                // Loading is stopped on every emission, including a null one, before any branch is
                // taken.
                stopLoading()
                if (t == null) {
                    return
                }
                // The login state is checked first, so a result that is both logged out and in
                // error only triggers the logout.
                if (!t.isLogged) {
                    logoutUserLoggedElsewhere()
                } else if (t.error != null) {
                    showFailed(t.error)
                } else {
                    // On success the confirmation is shown and the screen is popped, returning to
                    // the previous destination.
                    showInfo(R.string.signalement_effectue)
                    findNavController().navigateUp()
                }
            }
        })

        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Validation runs after every edit: deleting all text sets the required-field error at
            // once, and typing any character clears it.
            override fun afterTextChanged(s: Editable?) {
                requireView().findViewById<EditText>(R.id.signaler_editText).error =
                    if (requireView().findViewById<EditText>(R.id.signaler_editText).text.toString().isEmpty()) getString(
                        R.string.champ_obligatoire
                    ) else null
            }
        }

        requireView().findViewById<EditText>(R.id.signaler_editText).addTextChangedListener(textWatcher)
        requireView().findViewById<Button>(R.id.signaler_form_button).setOnClickListener {
            // Without a logged user or token the click does nothing and no feedback is shown.
            val accessToken = getUserLogged()?.token
            if (accessToken != null) {
                val message = requireView().findViewById<EditText>(R.id.signaler_editText).text.toString()
                // Only emptiness is checked, so a message of just spaces, such as " ", is still
                // sent.
                if (message.isNotEmpty()) {
                    sharedProfileViewModel.makeSignalement(
                        accessToken,
                        message,
                        args.signalerType
                    )
                } else {
                    // This mirrors the watcher's error for a tap made before the field was ever
                    // edited.
                    requireView().findViewById<EditText>(R.id.signaler_editText).error = getString(
                        R.string.champ_obligatoire
                    )
                }
            }
        }
    }
}
