/*
 * Shows the home menu with three entries and, each time its view is created, decides whether the
 * session may continue. onViewCreated registers a back-press handler that asks before finishing
 * the activity, then calls sendDevToken. The user is read from the hosting
 * BaseMMStrainingActivity, so the fragment must live in that activity type. sendDevToken either
 * posts the stored device token and the user token to the subscription check behind a progress
 * dialog, or clears saved preferences and restarts at onboarding.
 */
package com.daltatra.fli.mmstraining.ui.main.home

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.daltatra.fli.mmstraining.BaseMMStrainingActivity
import com.daltatra.fli.mmstraining.OnBoardingActivity
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.User
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils
import com.daltatra.fli.mmstraining.ui.common.menu.MenuFragment
import com.daltatra.fli.mmstraining.ui.common.menu.MenuModel
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MenuHomeFragment : MenuFragment() {

    /**
     * Read from the host on every access and never cached; the cast throws ClassCastException
     * under any other host activity.
     */
    protected val userLogged: User?
        get() = (requireActivity() as BaseMMStrainingActivity).getUserLogged()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom)
                        .setTitle(R.string.close_app)
                        .setMessage(R.string.close_app_question)
                        .setPositiveButton(R.string.yes) { dialog, which -> requireActivity().finish() }
                        .setNegativeButton(R.string.no, null).show()
            }
        }

        // The callback is tied to viewLifecycleOwner, so it is removed with the view, and
        // recreating the view does not add a second one.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        sendDevToken()
    }

    /**
     * Entries are passed in this order. Each label comes from activity?.getString, so it is null
     * when the fragment is detached.
     */
    override fun getMenus(): MenuModel {
        return MenuModel(
                MenuModel.MenuContentModel(activity?.getString(R.string.entrainement),
                        R.drawable.menu_main_entrainement,
                        MenuHomeFragmentDirections.actionMenuHomeFragmentToMenuEntrainementFragment()),

                MenuModel.MenuContentModel(activity?.getString(R.string.nutrition),
                        R.drawable.menu_main_nutrition,
                        MenuHomeFragmentDirections.actionMenuHomeFragmentToMenuNutritionFragment()),
                MenuModel.MenuContentModel(activity?.getString(R.string.mon_trainer),
                        R.drawable.menu_main_montrainer,
                        MenuHomeFragmentDirections.actionMenuHomeFragmentToMonTrainerFragment())
        )
    }

    fun sendDevToken() {
        val user = userLogged
        // With a logged user and a stored device token, check the subscription; otherwise reset and go back to onboarding
        if (user?.token != null && PreferenceUtils.prefContainsKey(requireContext(), "deviceToken")) {
            // The dialog cannot be cancelled, so the screen stays blocked until a callback runs.
            // Each callback dismisses it only if it is still showing.
            val loading = ProgressDialog(context)
            loading.setIndeterminate(true)
            loading.setMessage("Chargement")
            loading.setCancelable(false)
            loading.show()
            // enqueue is asynchronous, and on Android Retrofit delivers the callbacks on the main
            // thread by default.
            MMStrainingApiService.invoke().getVerifAbonnement(PreferenceUtils.getPref(requireContext(), "deviceToken").toString(), user?.token)
                    .enqueue(object : Callback<JsonElement> {
                        override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement?>) {
                            if (loading.isShowing) loading.dismiss()
                            println("url = " + call.request().url())
                            val obj = response.body()
                            println("obj = $obj")
                            if (obj != null) {
                                val obJetSms = obj.asJsonObject["success"]
                                if (obJetSms.asString == "1") {
                                } else {
                                }
                            }
                        }

                        override fun onFailure(call: Call<JsonElement?>, t: Throwable) {
                            if (loading.isShowing) loading.dismiss()
                            t.printStackTrace()
                        }
                    })
        } else {
            // commit writes the cleared "PREF_NAME" file synchronously, before the new activity
            // starts.
            val pref = requireActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE)
            pref.edit().clear().commit()
            val i = Intent(activity, OnBoardingActivity::class.java)
            // CLEAR_TOP drops any activities above an existing onboarding instance. Finishing the
            // host right after keeps back from returning here.
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
            activity?.finish()
        }
    }
}
