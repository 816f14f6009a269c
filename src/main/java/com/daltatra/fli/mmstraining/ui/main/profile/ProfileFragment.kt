/*
 * Shows and edits the logged user's profile: photo, names, birth date, height, weight, gender and
 * four summary lines that open dedicated editor screens. Two fragment-scoped view models load the
 * profile and the profile options. The observers set up in onViewCreated cache those results in
 * profileData and profileOptions, fill the form and report errors or a remote logout. The save
 * button first validates through the form state and then sends the update. A new photo comes back
 * through onActivityResult, is compressed to JPEG, Base64-encoded and uploaded. The editor screens
 * open only after both the profile and the options have loaded.
 */
package com.daltatra.fli.mmstraining.ui.main.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.NumberPickerBottomSheetFragment
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileOptionsViewModel
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModel
import com.daltatra.fli.mmstraining.ui.main.profile.viewmodel.ProfileViewModelFactory
import com.google.android.material.textfield.TextInputEditText
import java.io.ByteArrayOutputStream
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Locale

/**
 * Height values are handed to the number picker in the order MIN_HEIGHT, MAX_HEIGHT, INIT_HEIGHT,
 * under a title naming centimetres.
 */
private const val MAX_HEIGHT = 210
private const val INIT_HEIGHT = 160
private const val MIN_HEIGHT = 100
/**
 * Weight values are handed to the number picker in the order MIN_WEIGHT, MAX_WEIGHT, INIT_WEIGHT,
 * under a title naming kilograms.
 */
private const val MAX_WEIGHT = 160
private const val INIT_WEIGHT = 60
private const val MIN_WEIGHT = 40

/**
 * The request codes let onActivityResult tell a camera result from a gallery pick, so the two must
 * stay different.
 */
private const val CAMERA_REQUEST = 12653
private const val GET_IMAGES_REQUEST = 12654

class ProfileFragment : BaseMMStrainingFragment() {

    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var profileOptionsViewModel: ProfileOptionsViewModel

    /**
     * Both fields stay null until their load succeeds, and openEditor refuses to navigate while
     * either is null. profileData also gates the menu button.
     */
    private var profileData: UserProfileDataContainer? = null
    private var profileOptions: ProfileOptions? = null

    // only the answer of a save shows the "updated" message
    private var saving = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One provider with the same factory serves both view models. They are tied to this
        // fragment, not to its view, so they outlive view recreation.
        val viewModelProvider = ViewModelProvider(this, ProfileViewModelFactory())
        profileViewModel = viewModelProvider.get(ProfileViewModel::class.java)
        profileOptionsViewModel = viewModelProvider.get(ProfileOptionsViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handles both the first load and the answer to a save, since both arrive on
        // profileResult.
        profileViewModel.profileResult.observe(viewLifecycleOwner, Observer { result ->
            result ?: return@Observer
            stopLoading()
            if (!result.isLogged) {
                logoutUserLoggedElsewhere()
            } else if (result.error != null) {
                showFailed(result.error)
            } else result.success?.let {
                profileData = it
                showProfile(it)
                // A result flagged as an update shows the message only if this fragment's save
                // button started it.
                if (result.isUpdate && saving) {
                    showInfo(R.string.profile_updated)
                }
            }
            // The flag is reset after every non-null answer, failure or logout included, so a
            // stale flag cannot make a later update show the message.
            saving = false
        })

        // This observer never calls stopLoading. The shared loading indicator started for the
        // first load is ended by the profile result alone.
        profileOptionsViewModel.profileOptionsResult.observe(viewLifecycleOwner, Observer { result ->
            result ?: return@Observer
            if (!result.isLogged) {
                logoutUserLoggedElsewhere()
            } else if (result.error != null) {
                showFailed(result.error)
            } else {
                profileOptions = result.success
            }
        })

        // A null error id passes null to the field, which clears any error shown before.
        profileViewModel.profileFormState.observe(viewLifecycleOwner, Observer { formState ->
            formState ?: return@Observer
            view.findViewById<TextInputEditText>(R.id.family_name_edit).error = formState.nameError?.let { getString(it) }
            view.findViewById<TextInputEditText>(R.id.first_name_edit).error = formState.firstnameError?.let { getString(it) }
            view.findViewById<TextInputEditText>(R.id.height_edit).error = formState.heightError?.let { getString(it) }
            view.findViewById<TextInputEditText>(R.id.weight_edit).error = formState.weightError?.let { getString(it) }
        })

        // The photo answer ends the loading started in onActivityResult, and a success shows the
        // same updated message as a profile save.
        profileViewModel.updatePhotoProfileResult.observe(viewLifecycleOwner, Observer { result ->
            result ?: return@Observer
            stopLoading()
            if (!result.isLogged) {
                logoutUserLoggedElsewhere()
            } else if (result.error != null) {
                showFailed(result.error)
            } else {
                showInfo(R.string.profile_updated)
            }
        })

        // The photo: taken with the camera or chosen in the gallery
        val popupMenu = PopupMenu(requireContext(), view.findViewById(R.id.profile_photo))
        popupMenu.inflate(R.menu.profile_photo_menu)
        // Only the camera item launches a capture. Every other item opens the gallery picker.
        popupMenu.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.photo_camera) {
                // A capture intent given no output location returns a small bitmap in the "data"
                // extra, which onActivityResult reads.
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST)
            } else {
                startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GET_IMAGES_REQUEST)
            }
            true
        }
        view.findViewById<ImageView>(R.id.profile_photo).setOnClickListener(ShowPopupMenuClickListener(popupMenu))

        val heightEdit = view.findViewById<TextInputEditText>(R.id.height_edit)
        // The picker gets the edit field itself, so whatever it writes into that field is what the
        // save button later sends.
        heightEdit.setOnClickListener {
            NumberPickerBottomSheetFragment(getString(R.string.height_cm), MIN_HEIGHT, MAX_HEIGHT, INIT_HEIGHT, heightEdit).show(parentFragmentManager, "height_edit")
        }
        val weightEdit = view.findViewById<TextInputEditText>(R.id.weight_edit)
        weightEdit.setOnClickListener {
            NumberPickerBottomSheetFragment(getString(R.string.weight_kg), MIN_WEIGHT, MAX_WEIGHT, INIT_WEIGHT, weightEdit).show(parentFragmentManager, "weight_edit")
        }

        val dateEdit = view.findViewById<TextInputEditText>(R.id.date_edit)
        dateEdit.setOnClickListener {
            val cal = Calendar.getInstance()
            // The text is split on '/' or '-' and non-numeric pieces are dropped. Exactly three
            // numbers are read as day, month, year: "5/03/1990" gives [5, 3, 1990] and
            // cal.set(1990, 2, 5), since Calendar months start at 0. Any other text leaves the
            // dialog on today's date.
            val date = dateEdit.text.toString().split('/', '-').mapNotNull { it.toIntOrNull() }
            if (date.size == 3) {
                cal.set(date[2], date[1] - 1, date[0])
            }
            // The month is zero-padded but the day is not: 5 March 1990 becomes "5/03/1990", which
            // the parse above reads back.
            DatePickerDialog(requireContext(), R.style.AlertDialogCustom, { _, year, monthOfYear, dayOfMonth ->
                dateEdit.setText(String.format(Locale.FRANCE, "%d/%s/%d", dayOfMonth, DecimalFormat("00").format(monthOfYear + 1), year))
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show()
        }

        view.findViewById<Button>(R.id.profile_save_button).setOnClickListener {
            val name = view.findViewById<TextInputEditText>(R.id.family_name_edit).text.toString()
            val firstname = view.findViewById<TextInputEditText>(R.id.first_name_edit).text.toString()
            // The check below reads profileFormState.value right after this call, so it reflects
            // these inputs only if profileDataChanged sets the value before returning.
            profileViewModel.profileDataChanged(name, firstname, weightEdit.text.toString(), heightEdit.text.toString())
            val token = getUserLogged()?.token
            // With invalid fields or no token the save does nothing beyond showing the field
            // errors.
            if (profileViewModel.profileFormState.value?.isDataValid == true && token != null) {
                saving = true
                startLoading()
                // Gender is sent as "F" when the woman radio is checked and as "H" in every other
                // case.
                profileViewModel.updateProfile(token, name, firstname,
                    if (view.findViewById<RadioButton>(R.id.woman_gender_radio).isChecked) "F" else "H",
                    weightEdit.text.toString(), heightEdit.text.toString(), dateEdit.text.toString())
            }
        }

        view.findViewById<TextView>(R.id.profile_niveau).setOnClickListener {
            openEditor { data, options, token -> ProfileFragmentDirections.actionProfilFragmentToNiveauSportifFragment(data, options, token) }
        }
        view.findViewById<TextView>(R.id.profile_pratique).setOnClickListener {
            openEditor { data, options, token -> ProfileFragmentDirections.actionProfilFragmentToPratiqueSportiveFragment(data, options, token) }
        }
        view.findViewById<TextView>(R.id.profile_objectif).setOnClickListener {
            openEditor { data, options, token -> ProfileFragmentDirections.actionProfilFragmentToObjectifSportifFragment(data, options, token) }
        }
        view.findViewById<TextView>(R.id.profile_cadence).setOnClickListener {
            openEditor { data, options, token -> ProfileFragmentDirections.actionProfilFragmentToCadenceSportiveFragment(data, options, token) }
        }
        view.findViewById<View>(R.id.profile_menu_button).setOnClickListener {
            profileData?.let { findNavController().navigate(ProfileFragmentDirections.actionProfilFragmentToMenuProfileFragment(it.user)) }
        }

        // Without a token nothing is loaded, the form stays empty and the editors cannot open.
        getUserLogged()?.token?.let {
            startLoading()
            profileViewModel.getProfile(it)
            profileOptionsViewModel.getOptions()
        }
    }

    /**
     * Navigation is skipped silently until both the profile and the options are cached. The token
     * is passed on even when it is null.
     */
    private fun openEditor(directions: (UserProfileDataContainer, ProfileOptions, String?) -> NavDirections) {
        val data = profileData ?: return
        val options = profileOptions ?: return
        findNavController().navigate(directions(data, options, getUserLogged()?.token))
    }

    private fun showProfile(data: UserProfileDataContainer) {
        val view = requireView()
        Glide.with(this).load(data.user.photo).placeholder(R.drawable.no_image).into(view.findViewById(R.id.profile_photo))
        view.findViewById<TextInputEditText>(R.id.family_name_edit).setText(data.user.nom)
        view.findViewById<TextInputEditText>(R.id.first_name_edit).setText(data.user.prenom)
        view.findViewById<TextInputEditText>(R.id.date_edit).setText(data.user.naiss)
        view.findViewById<TextInputEditText>(R.id.height_edit).setText(data.user.taille)
        view.findViewById<TextInputEditText>(R.id.weight_edit).setText(data.user.poids)
        // Any sexe other than "F", null included, checks the man radio.
        view.findViewById<RadioButton>(if (data.user.sexe == "F") R.id.woman_gender_radio else R.id.man_gender_radio).isChecked = true
        // Only entries with etat == 1 are listed, joined by ", ", and a null name becomes an empty
        // piece. For example, active "A" and "B" give "A, B". The other three summaries follow the
        // same rule.
        view.findViewById<TextView>(R.id.profile_niveau).text =
            data.niveau.filter { it.etat == 1 }.joinToString(", ") { it.niveau.orEmpty() }
        view.findViewById<TextView>(R.id.profile_pratique).text =
            data.pratiquesport.filter { it.etat == 1 }.joinToString(", ") { it.sport.orEmpty() }
        view.findViewById<TextView>(R.id.profile_objectif).text =
            data.objectif.filter { it.etat == 1 }.joinToString(", ") { it.objectif.orEmpty() }
        view.findViewById<TextView>(R.id.profile_cadence).text =
            data.cadence.filter { it.etat == 1 }.joinToString(", ") { it.cadence.orEmpty() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled activity or an empty result is dropped.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // An unknown request code, a missing extra, an unreadable stream or a failed decode all
        // give null, and the elvis return then ends the method.
        val bitmap = when (requestCode) {
            CAMERA_REQUEST -> data.extras?.get("data") as? Bitmap
            GET_IMAGES_REQUEST -> data.data?.let { uri ->
                requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            }
            else -> null
        } ?: return
        // The new image is shown at once, before any upload succeeds, and stays even when there is
        // no token to upload with.
        view?.findViewById<ImageView>(R.id.profile_photo)?.setImageBitmap(bitmap)
        val output = ByteArrayOutputStream()
        // JPEG at quality 90, then Base64 with NO_WRAP, so the string carries no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)
        getUserLogged()?.token?.let {
            startLoading()
            profileViewModel.updatePhoto(it, Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP))
        }
    }
}
