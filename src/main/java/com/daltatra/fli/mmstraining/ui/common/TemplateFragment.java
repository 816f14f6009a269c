package com.daltatra.fli.mmstraining.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.daltatra.fli.mmstraining.BaseMMStrainingActivityKt;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.model.User;
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment;

/**
 * Base of the Java screens: the stored preferences and the logged user, read when the fragment is created.
 */
public class TemplateFragment extends BaseMMStrainingFragment {
    protected SharedPreferences sharedPref;
    protected User user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = requireContext().getSharedPreferences(BaseMMStrainingActivityKt.PREF_NAME, Context.MODE_PRIVATE);
        user = getUserLogged();
    }

    /** A simple message dialog with OK. */
    protected void alert(String message) {
        new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }
}
