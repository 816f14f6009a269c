/*
 * Base for the app's screens that forwards loading, messages, the logged user and logout to the
 * hosting BaseMMStrainingActivity, so every helper expects that host and throws on the cast
 * otherwise; it also finishes a login and sends unpaid users to payment.
 */
package com.daltatra.fli.mmstraining.ui

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.daltatra.fli.mmstraining.BaseMMStrainingActivity
import com.daltatra.fli.mmstraining.MainActivity
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.User
import com.daltatra.fli.mmstraining.ui.main.PaiementType

open class BaseMMStrainingFragment : Fragment() {

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the loading indicator when the view goes away, so a spinner this screen started
        // does not outlive it.
        stopLoading()
    }

    protected fun stopLoading() {
        (requireActivity() as BaseMMStrainingActivity).stopLoading()
    }

    fun startLoading() {
        (requireActivity() as BaseMMStrainingActivity).startLoading()
    }

    protected fun showFailed(errorString: Int) {
        (requireActivity() as BaseMMStrainingActivity).showFailed(errorString)
    }

    protected fun showFailedMessage(errorString: String) {
        (requireActivity() as BaseMMStrainingActivity).showFailedMessage(errorString)
    }

    protected fun showInfo(infoString: Int) {
        (requireActivity() as BaseMMStrainingActivity).showInfo(infoString)
    }

    protected fun getUserLogged(): User? {
        return (requireActivity() as BaseMMStrainingActivity).getUserLogged()
    }

    /**
     * Saves the user and logs the login before launching. NEW_TASK with CLEAR_TOP plus finish()
     * leaves MainActivity with no login screen behind it, and the user travels in the USER_EXTRA
     * extra.
     */
    protected fun loggedIn(user: User) {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        intent.putExtra("USER_EXTRA", user)
        saveUserLogged(user)
        AnalyticsManager.logLogin(user.connexionType)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        requireActivity().finish()
    }

    fun saveUserLogged(user: User) {
        (requireActivity() as BaseMMStrainingActivity).saveUserLogged(user)
    }

    protected fun logoutUserLoggedElsewhere() {
        (requireActivity() as BaseMMStrainingActivity).logout(R.string.user_logged_elsewhere, R.string.ok, false)
    }

    protected fun logout() {
        (requireActivity() as BaseMMStrainingActivity).logout(R.string.confirm_logout, R.string.yes)
    }

    /**
     * Returns true after navigating to paiementFragment with the type under "paiementType", only
     * when a logged user has hasNotPayed true; with no user or a paying one it returns false and
     * does nothing, so callers stop their own action on true.
     */
    protected fun needToGoToPaiement(paiementType: PaiementType): Boolean {
        val user = getUserLogged()
        if (user?.hasNotPayed() == true) {
            val bundle = bundleOf("paiementType" to paiementType)
            findNavController().navigate(R.id.paiementFragment, bundle)
            return true
        }
        return false
    }
}
