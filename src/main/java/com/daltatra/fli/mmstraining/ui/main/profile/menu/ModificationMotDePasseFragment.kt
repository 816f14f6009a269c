/*
 * Lets a signed-in user change their password. The current, new and confirmation fields are
 * checked locally before the new and current values are sent with the user's token through
 * SharedProfileViewModel.updatePassword. The view model's sharedProfileResult is observed to end
 * the loading state and handle the outcome. A field message goes onto the current-password input,
 * a general error goes to showFailed, and success shows a confirmation and navigates back. The
 * observer and click handler are both set up in onViewCreated, so a result can always reach this
 * screen.
 */
package com.daltatra.fli.mmstraining.ui.main.profile.menu

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.SharedProfileViewModel
import com.google.android.material.textfield.TextInputEditText
import java.util.regex.Pattern

class ModificationMotDePasseFragment : BaseMMStrainingFragment() {

    private lateinit var sharedProfileViewModel: SharedProfileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modification_mdp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment is passed as owner, so the view model is scoped to this fragment rather
        // than shared with other screens.
        sharedProfileViewModel = ViewModelProvider(this, ProfileViewModelFactory())
            .get(SharedProfileViewModel::class.java)

        // This is bound to viewLifecycleOwner, so updates stop when the view is destroyed. Loading
        // is stopped before the null check, so any emission, even null, clears it.
        sharedProfileViewModel.sharedProfileResult.observe(viewLifecycleOwner, Observer {
            stopLoading()
            val result = it ?: return@Observer

            // errorMessage is checked before error. It is treated as a problem with the current
            // password and shown inline, with focus on that field.
            if (result.errorMessage != null) {
                requireView().findViewById<TextInputEditText>(R.id.actual_password_edit).error =
                    result.errorMessage
                requireView().findViewById<TextInputEditText>(R.id.actual_password_edit).requestFocus()
            } else if (result.error != null) {
                showFailed(result.error)
            } else {
                showInfo(R.string.password_updated)
                findNavController().navigateUp()
            }
        })

        requireView().findViewById<Button>(R.id.change_password_form_button).setOnClickListener {
            (validatePassword(requireView().findViewById<TextInputEditText>(R.id.password_edit)) and
                    validateConfirmPassword(
                        requireView().findViewById(R.id.password_edit),
                        requireView().findViewById(R.id.confirm_password_edit)
                    ))
                .takeIf {
                    it
                }?.let {
                    // Without a logged-in user or token the click does nothing, and loading is
                    // never started.
                    getUserLogged()?.token?.let { token ->
                        startLoading()
                        sharedProfileViewModel.updatePassword(
                            token,
                            requireView().findViewById<TextInputEditText>(R.id.password_edit).text.toString(),
                            requireView().findViewById<TextInputEditText>(R.id.actual_password_edit).text.toString()
                        )
                    }
                }
        }
    }

    private fun validatePassword(passwordEdit: EditText): Boolean {
        // At least 8 characters, with one letter or symbol and one digit
        val pattern = Pattern.compile("^(?=.*[A-Za-z@$!%*#?_&])(?=.*\\d)[A-Za-z@$!%*#?_&\\d]{8,}$")
        if (!pattern.matcher(passwordEdit.text.toString()).matches()) {
            passwordEdit.error = getString(R.string.invalid_password)
            return false
        }
        passwordEdit.error = null
        return true
    }

    private fun validateConfirmPassword(
        passwordEdit: EditText,
        confirmPasswordEdit: EditText
    ): Boolean {
        // Both values are trimmed before comparing, so "secret12 " in the confirmation still
        // matches "secret12".
        val password = passwordEdit.text.toString().trim { it <= ' ' }
        val confirmPassword = confirmPasswordEdit.text.toString().trim { it <= ' ' }
        // Emptiness is checked first, so a blank confirmation gets the required-field message
        // instead of the mismatch one.
        if (!validateText(confirmPasswordEdit)) return false
        if (!TextUtils.equals(password, confirmPassword)) {
            confirmPasswordEdit.error = getString(R.string.password_not_equal)
            return false
        }
        confirmPasswordEdit.error = null
        return true
    }

    private fun validateText(inputName: EditText): Boolean {
        if (inputName.text.toString().trim { it <= ' ' }.isEmpty()) {
            inputName.error = getString(R.string.input_required)
            return false
        } else {
            inputName.error = null
        }
        return true
    }
}
