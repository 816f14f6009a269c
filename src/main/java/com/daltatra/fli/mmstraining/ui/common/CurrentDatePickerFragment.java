package com.daltatra.fli.mmstraining.ui.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker whose default date is tomorrow, or three months and a day ahead when built with
 * dateFutur set to true.
 */
public class CurrentDatePickerFragment extends DialogFragment {

    DatePickerDialog.OnDateSetListener listener;

    public static CurrentDatePickerFragment newInstance(DatePickerDialog.OnDateSetListener listener, boolean dateFutur) {

        Bundle args = new Bundle();
        args.putBoolean("dateInFutur", dateFutur);

        CurrentDatePickerFragment fragment = new CurrentDatePickerFragment();
        // The listener is set on the instance, not put in the arguments bundle.
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On récupère une instance de Calendar
        Calendar cal = Calendar.getInstance();
        // On crée une nouvelle boite de dialogue de sélection de date
        // On passe en paramètres le contexte, la méthode d'écoute du
        // sélecteur,
        // l'année, le mois et le jour sélectionné par défaut
        if (requireArguments().getBoolean("dateInFutur"))
            cal.add(Calendar.MONTH,3);
        // The day is added after the months, so from 31 January a future date becomes 30 April,
        // then 1 May.
        cal.add(Calendar.DAY_OF_MONTH, 1);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, which is what DatePickerDialog expects, so no +1 here.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), listener, year, month, day);

        // On retourne la dialogue
        return dpd;
    }
}
