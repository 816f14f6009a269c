/*
 * Defines a one-method callback contract: implementers supply a no-argument, no-result
 * onBackPressed action.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout.viewmodel;

public interface OnBackPressed {
    void onBackPressed();
}
