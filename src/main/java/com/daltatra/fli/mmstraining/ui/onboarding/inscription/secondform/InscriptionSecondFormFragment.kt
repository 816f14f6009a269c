/*
 * Collects the second step of the sign-up form (sex, birth date, height, weight) and moves on to
 * the sports-level screen once the view model reports valid data. Height and weight are entered
 * through a number-picker bottom sheet, and the birth date through a date dialog. Every text
 * change and the confirm button feed the current values into the view model, whose form state
 * drives field errors and navigation. The user profile received as a navigation argument is filled
 * in on confirm and passed forward with the other arguments.
 */
package com.daltatra.fli.mmstraining.ui.onboarding.inscription.secondform

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.NumberPickerBottomSheetFragment
import com.daltatra.fli.mmstraining.ui.onboarding.inscription.InscriptionViewModelFactory
import com.google.android.material.textfield.TextInputEditText
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * Height bounds and starting value, in centimetres, for the number picker.
 */
private const val MAX_HEIGHT = 210
private const val MIN_HEIGHT = 100
private const val INIT_HEIGHT = 160

/**
 * Weight bounds and starting value, in kilograms, for the number picker.
 */
private const val MAX_WEIGHT = 160
private const val MIN_WEIGHT = 40
private const val INIT_WEIGHT = 60

/**
 * Year the birth-date dialog opens on, combined with today's month and day.
 */
private const val START_YEAR = 2000

class InscriptionSecondFormFragment : BaseMMStrainingFragment() {

    private lateinit var viewModel: InscriptionSecondFormViewModel

    private val args by navArgs<InscriptionSecondFormFragmentArgs>()

    /**
     * Stays false until the first confirm press, so no errors show on a fresh form; after that it
     * stays true, and each later text edit refreshes the errors live.
     */
    private var formValidated = false

    /**
     * Built at the end of onViewCreated and shown whenever the date field is clicked.
     */
    private var picker : DatePickerDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_inscription_second_form, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, InscriptionViewModelFactory()).get(InscriptionSecondFormViewModel::class.java)

        // Both focus and click open the picker: focus covers the first tap or keyboard navigation,
        // and click covers tapping a field that is already focused. The field itself is handed to
        // the picker as its target.
        view.findViewById<TextInputEditText>(R.id.height_edit).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) NumberPickerBottomSheetFragment(getString(R.string.height_cm), MIN_HEIGHT, MAX_HEIGHT, INIT_HEIGHT, view.findViewById<TextInputEditText>(R.id.height_edit)).show(parentFragmentManager, "height_edit")
        }
        view.findViewById<TextInputEditText>(R.id.height_edit).setOnClickListener {
            NumberPickerBottomSheetFragment(getString(R.string.height_cm), MIN_HEIGHT, MAX_HEIGHT, INIT_HEIGHT, view.findViewById<TextInputEditText>(R.id.height_edit)).show(parentFragmentManager, "height_edit")
        }

        view.findViewById<TextInputEditText>(R.id.weight_edit).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) NumberPickerBottomSheetFragment(getString(R.string.weight_kg), MIN_WEIGHT, MAX_WEIGHT, INIT_WEIGHT, view.findViewById<TextInputEditText>(R.id.weight_edit)).show(parentFragmentManager, "weight_edit")
        }
        view.findViewById<TextInputEditText>(R.id.weight_edit).setOnClickListener {
            NumberPickerBottomSheetFragment(getString(R.string.weight_kg), MIN_WEIGHT, MAX_WEIGHT, INIT_WEIGHT, view.findViewById<TextInputEditText>(R.id.weight_edit)).show(parentFragmentManager, "weight_edit")
        }

        // Runs for every form state, but does nothing visible before confirm. After confirm it
        // navigates only on a valid state that came from the button; an invalid button state shows
        // a message, and a state from typing only updates the errors.
        viewModel.formState.observe(viewLifecycleOwner, { formState ->
            if (formState == null) {
                return@observe
            }

            if (formValidated) {

                if (formState.isDataValid && formState.fromButton) {
                    goToNextScreen()
                } else if (formState.fromButton) {
                    showFailed(R.string.input_required)
                }

                //update error messages
                formState.sexError?.let {
                    // The sex error is attached to the woman radio button only.
                    val sexRadio = view.findViewById<RadioButton>(R.id.woman_gender_radio)
                    sexRadio.error = getString(it)
                } ?: run {
                    val sexRadio = view.findViewById<RadioButton>(R.id.woman_gender_radio)
                    sexRadio.error = null
                }
                formState.birthDateError?.let {
                    val birthDateEditText = view.findViewById<TextInputEditText>(R.id.date_edit)
                    birthDateEditText.error = getString(it)
                } ?: run {
                    val birthDateEditText = view.findViewById<TextInputEditText>(R.id.date_edit)
                    birthDateEditText.error = null
                }
                formState.weightError?.let {
                    val weightEditText = view.findViewById<TextInputEditText>(R.id.weight_edit)
                    weightEditText.error = getString(it)

                } ?: run {
                    val weightEditText = view.findViewById<TextInputEditText>(R.id.weight_edit)
                    weightEditText.error = null
                }
                formState.heightError?.let {
                    val heightEditText = view.findViewById<TextInputEditText>(R.id.height_edit)
                    heightEditText.error = getString(it)
                } ?: run {
                    val heightEditText = view.findViewById<TextInputEditText>(R.id.height_edit)
                    heightEditText.error = null
                }
            }
        })

        // Shared by the date, weight and height fields. Each change revalidates with fromButton
        // false, so typing can never trigger navigation. Changing the sex radio does not
        // revalidate.
        val dataWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                validateData(false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //nothing
            }
        }

        view.findViewById<TextInputEditText>(R.id.date_edit).addTextChangedListener(dataWatcher)
        view.findViewById<TextInputEditText>(R.id.weight_edit).addTextChangedListener(dataWatcher)
        view.findViewById<TextInputEditText>(R.id.height_edit).addTextChangedListener(dataWatcher)

        val confirmButton = view.findViewById<Button>(R.id.inscription_second_form_button)
        confirmButton.setOnClickListener {
            // The profile is written before validation, so it holds whatever was entered even if
            // validation then fails; getSex gives "H" when the woman radio is unchecked.
            args.userProfile.user.naiss = (view.findViewById<TextInputEditText>(R.id.date_edit)).text.toString()
            args.userProfile.user.poids = (view.findViewById<TextInputEditText>(R.id.weight_edit)).text.toString()
            args.userProfile.user.taille = (view.findViewById<TextInputEditText>(R.id.height_edit)).text.toString()
            args.userProfile.user.sexe = getSex()
            // Must be set before validateData(true), or the observer would ignore the resulting
            // state and never navigate.
            formValidated = true
            validateData(true)
        }
        super.onViewCreated(view, savedInstanceState)

        val cal: Calendar = Calendar.getInstance()
        val day: Int = cal.get(Calendar.DAY_OF_MONTH)
        val month: Int = cal.get(Calendar.MONTH)

        // The listener's month is zero-based, so it gets +1 and a two-digit pad while the day is
        // not padded. For example, 5 March 2000 arrives as monthOfYear 2 and is written as
        // "5/03/2000". Setting this text also fires the shared watcher.
        picker = DatePickerDialog(
            requireContext(),
            R.style.AlertDialogCustom,
            { _, year, monthOfYear, dayOfMonth ->
                val dateFormatter1 = DecimalFormat("00")
                view.findViewById<TextInputEditText>(R.id.date_edit).setText(java.lang.String.format(Locale.FRANCE, "%d/%s/%d", dayOfMonth, dateFormatter1.format(monthOfYear+1), year))
            }, START_YEAR, month, day
        )

        view.findViewById<TextInputEditText>(R.id.date_edit).setOnClickListener { picker?.show() }
    }

    private fun goToNextScreen() {
        // Forwards the profile filled on confirm together with the unchanged options and token.
        findNavController().navigate(InscriptionSecondFormFragmentDirections.actionInscriptionSecondFormFragmentToInscriptionNiveauSportifFragment(args.userProfile, args.profileOptions, args.userToken))
    }

    /**
     * Reads the four current values and passes them in the order sex, birth date, height, weight,
     * with fromButton marking a confirm press.
     */
    private fun validateData(fromButton: Boolean) {
        val sexe = getSex()
        val naiss = (requireView().findViewById<TextInputEditText>(R.id.date_edit)).text.toString()
        val taille = (requireView().findViewById<TextInputEditText>(R.id.height_edit)).text.toString()
        val poids = (requireView().findViewById<TextInputEditText>(R.id.weight_edit)).text.toString()
        viewModel.formDataChanged(sexe, naiss, taille, poids, fromButton)
    }

    /**
     * Any state other than the woman radio being checked, including no choice at all, is reported
     * as "H".
     */
    private fun getSex() : String {
        val radioButton = requireView().findViewById<RadioButton>(R.id.woman_gender_radio)

        return if (radioButton.isChecked) {
            "F"
        } else {
            "H"
        }
    }
}
