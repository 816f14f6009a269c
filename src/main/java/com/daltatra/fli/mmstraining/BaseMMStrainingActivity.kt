/*
 * Base activity that places each subclass screen inside a shared loading layout and keeps the
 * logged-in user both in memory and as JSON in private shared preferences. onCreate inflates
 * activity_loading first, and the overridden setContentView then adds subclass layouts into its
 * app_content frame, so subclasses must call super.onCreate before setContentView. The user comes
 * from the intent extra, or else is read lazily from preferences by getUserLogged. saveUserLogged,
 * setUserPayment and logout write or remove that stored entry.
 */
package com.daltatra.fli.mmstraining

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.User
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

const val PREF_NAME = "PREF_NAME"
const val USER_EXTRA = "USER_EXTRA"

open class BaseMMStrainingActivity : AppCompatActivity() {

    private lateinit var sharedPref: SharedPreferences
    var user : User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls the superclass directly, because the override below expects app_content to exist
        // already.
        super.setContentView(R.layout.activity_loading)

        user = intent.extras?.get(USER_EXTRA) as User?

        sharedPref = getSharedPreferences(
            PREF_NAME,
            Context.MODE_PRIVATE
        )

        // When neither the intent nor the stored JSON gives a user with a token, every preference
        // in PREF_NAME is cleared, not only the user entry.
        var token = getUserLogged()?.token
        if (token == null){
            println("SplashscreenActivity = $token")
            sharedPref.edit().clear().commit()
        }

    }

    override fun setContentView(layoutResID: Int) {
        val content = findViewById<FrameLayout>(R.id.app_content)
        // Inflating with a null parent drops the layout_ attributes of the inflated root view.
        content.addView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    fun stopLoading() {
        val loading = findViewById<ConstraintLayout>(R.id.loading)
        // Hides the shared loading overlay; startLoading shows it again.
        loading.visibility = View.GONE
    }

    fun startLoading() {
        val loading = findViewById<ConstraintLayout>(R.id.loading)
        loading.visibility = View.VISIBLE
    }

    fun showFailed(errorString: Int) {
        Toast.makeText(this, errorString, Toast.LENGTH_LONG).show()
    }

    fun showInfo(infoString: Int) {
        Toast.makeText(this, infoString, Toast.LENGTH_LONG).show()
    }

    fun showFailedMessage(errorString: String) {
        Toast.makeText(this, errorString, Toast.LENGTH_LONG).show()
    }

    fun logout(titleResource : Int, yesResource : Int, showNo : Boolean = true) {
        // Only the positive button clears the in-memory and stored user, logs the event and opens
        // OnBoardingActivity.
        val builder1 = AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(titleResource).setPositiveButton(yesResource) { _, _ ->
                user = null
                sharedPref.edit().remove(USER_EXTRA).apply()
                AnalyticsManager.logDeconnexion()
                gotoActivity(OnBoardingActivity::class.java)
        }
        if (showNo) builder1.setNegativeButton(R.string.no, null)
        builder1.show()
    }

    private fun <T : Activity> gotoActivity(activityClass: Class<T>) {
        val intent = Intent(this, activityClass)
        // Combined with finish(), this removes the current screen from the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    fun saveUserLogged(user: User) {

        AnalyticsManager.setUserInfo(user)

        val gson: Gson = GsonBuilder().create()
        val userString = gson.toJson(user)
        sharedPref.edit().putString(USER_EXTRA, userString).apply()
    }

    /**
     * Returns the cached user; preferences are parsed only while user is null, and a missing key
     * makes Gson return null.
     */
    fun getUserLogged(): User? {
        if (user == null) {
            val gson: Gson = GsonBuilder().create()
            try {
                user = gson.fromJson(sharedPref.getString(USER_EXTRA, null), User::class.java)
            }catch (e : JsonSyntaxException){
                // a malformed stored user is treated as no user
            }

        }
        return user
    }

    /**
     * Changes only the in-memory user, so nothing is saved when no user has been loaded yet.
     */
    fun setUserPayment(pay : String) {
        user?.payer = pay
        user?.let { saveUserLogged(it) }
    }

}
