/*
 * A bottom sheet lets the user pick a whole number within a range and writes it into an EditText
 * on the screen behind it. The constructor stores the title, bounds, start value and the
 * EditText's view id in the arguments, and the getters read them back on each access.
 * onViewCreated fills the picker, and the button writes the chosen value into the field and closes
 * the sheet.
 */
package com.daltatra.fli.mmstraining.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.os.bundleOf
import com.daltatra.fli.mmstraining.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class NumberPickerBottomSheetFragment() : BottomSheetDialogFragment() {

    // kept in the arguments, so the sheet is shown again when it is recreated
    constructor(title: String, minValue: Int, maxValue: Int, initValue: Int, textEdit: EditText) : this() {
        // Only the EditText's id is stored, so the view is looked up again on each use.
        arguments = bundleOf("title" to title, "minValue" to minValue, "maxValue" to maxValue,
            "initValue" to initValue, "textEdit" to textEdit.id)
    }

    private val title get() = requireArguments().getString("title")
    private val minValue get() = requireArguments().getInt("minValue")
    private val maxValue get() = requireArguments().getInt("maxValue")
    private val initValue get() = requireArguments().getInt("initValue")
    /**
     * Searches the views of the parent manager's fragments on every access and returns the first
     * match. It throws if no fragment view holds that id.
     */
    private val textEdit get() = parentFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<EditText>(requireArguments().getInt("textEdit")) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_number_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.number_picker_text).text = title

        // The bounds and no-wrap are set before any value, so the value assigned below is placed
        // against this range.
        requireView().findViewById<NumberPicker>(R.id.number_picker).minValue = minValue
        requireView().findViewById<NumberPicker>(R.id.number_picker).maxValue = maxValue
        requireView().findViewById<NumberPicker>(R.id.number_picker).wrapSelectorWheel = false
        // The field's own number wins when it has one. For example, "12" starts the picker at 12,
        // while "" or "-3" falls back to initValue.
        if (textEdit.text.toString() != "" && TextUtils.isDigitsOnly(textEdit.text)) {
            requireView().findViewById<NumberPicker>(R.id.number_picker).value =
                textEdit.text.toString().toInt()
        } else {
            requireView().findViewById<NumberPicker>(R.id.number_picker).value = initValue
        }

        requireView().findViewById<Button>(R.id.validate_number_picker).setOnClickListener {
            // Clearing and then inserting at 0 replaces the whole text with the picked number.
            textEdit.text?.clear()
            textEdit.text?.replace(0, 0, requireView().findViewById<NumberPicker>(R.id.number_picker).value.toString())

            this.dismiss()
        }
    }
}
