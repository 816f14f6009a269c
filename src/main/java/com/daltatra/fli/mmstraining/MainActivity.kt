/*
 * Hosts the app's bottom-navigation screens and routes launch extras to content screens. onStart
 * wires the navigation controller to the action bar and bottom bar and registers a destination
 * listener that refreshes the notification badge, logs analytics and hides the bar on workout and
 * payment screens. onStop removes that listener, so repeated start and stop cycles do not stack
 * listeners. onNewIntent replaces the activity's intent and shows a notification body in a dialog.
 * onResume then reads the extras and navigates by their "type" value, using needToGoToPaiement to
 * gate paid workouts.
 */
package com.daltatra.fli.mmstraining

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.customview.widget.Openable
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.notifications.NotificationNumberDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : BaseMMStrainingActivity() {

    /**
     * Set by setupReviewManager; reading it or reviewInfo before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var manager: ReviewManager
    lateinit var reviewInfo: ReviewInfo
    /**
     * Keeps the exact listener instance registered in onStart so onStop can remove it; null before
     * the first onStart.
     */
    private var destinationListener: NavController.OnDestinationChangedListener? = null

    /**
     * Top-level destinations. They form part of the app bar's root set, so no Up arrow shows on
     * them. Together with the section ids added in onStart, they also trigger the badge refresh
     * and analytics logging.
     */
    private val listFirstIds = setOf(
            R.id.filActualiteFragment,
            R.id.profilFragment,
            R.id.newHomeFragment,
            R.id.liveAccueilFragment,
            R.id.notificationsFragment
            )

    /**
     * Asks for review info asynchronously and launches the review flow only when that request
     * succeeds. The toast appears whatever the flow's outcome, and a failed request is only
     * logged.
     */
    private fun setupReviewManager(){
        manager = ReviewManagerFactory.create(this)
                val request = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        //We got the ReviewInfo object
                        reviewInfo = task.result
                        val flow = manager.launchReviewFlow(this, reviewInfo)
                        flow.addOnCompleteListener { task ->

                                //The flow has finished. The API does not indicate whether the user
                                //reviewed or not, or even whether the review dialog was shown. Thus, no
                                //matter the result, we continue our app flow.
                                Toast.makeText(this, "Thanks for your Review", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        //There was some problem, continue regardless of the result.
                        Log.d("ReviewException", "${task.exception}")
                    }
                }
    }


    /**
     * Only inflates the layout; navigation wiring is done in onStart.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }




    /**
     * Returns true and opens the payment screen, with the type under "paiementType", only when a
     * logged-in user's hasNotPayed() is true. With no logged-in user or a false result, it returns
     * false without navigating, and callers treat false as leave to open the content.
     */
    fun needToGoToPaiement(paiementType: PaiementType): Boolean {
        if (getUserLogged()?.hasNotPayed() == true) {
            findNavController(R.id.nav_host_fragment).navigate(R.id.paiementFragment, bundleOf("paiementType" to paiementType))
            return true
        }
        return false
    }

    /**
     * Short-circuits: pay == 1 grants access without calling needToGoToPaiement, so no payment
     * screen opens; any other value lets the payment check navigate.
     */
    private fun canReadNotif(pay: Int, paiementType: PaiementType): Boolean = pay == 1 || !needToGoToPaiement(paiementType)


    /**
     * Each branch needs both the exact "type" string and its key extra (id_type, video or
     * titrerecette). A bundle matching no branch leaves the current screen unchanged.
     */
    override fun onResume() {
        super.onResume()
        // opens the content referenced by the launch extras
        val i = intent
        val extras = i.extras
        if (extras != null) {
            // this removes the intent extra type so this notification is not routed again on the next resume.
            i.removeExtra("type")
            // "gratuit" equal to "1" marks free content; here it is only printed.
            if (extras.getString("gratuit") == "1") {
                println("RMAN = GRATUIT")
            } else {
                println("RMAN = PAS GRATUIT = $extras")
            }
            // The three workout branches differ only in the "sport" int passed to
            // resumeWorkoutFragment: 2 for Fitness, 1 for CardioTraining and 3 for Musculation.
            if (extras.getString("type") == "Workout Fitness" && extras.containsKey("id_type")) {
                // gratuit is tested first, so for free content needToGoToPaiement is never called
                // and no payment screen opens. For example, gratuit "0" with an unpaid user goes
                // to payment and skips the workout.
                if (extras.getString("gratuit") == "1" || !needToGoToPaiement(PaiementType.WORKOUT)) {
                    val bundle = Bundle()
                    bundle.putInt("sport", 2)
                    bundle.putString("id", extras.getString("id_type"))
                    bundle.putString("title", extras.getString("title"))
                    findNavController(R.id.nav_host_fragment).navigate(R.id.resumeWorkoutFragment, bundle)
                }
            } else if (extras.getString("type") == "Workout CardioTraining" && extras.containsKey("id_type")) {
                if ((!needToGoToPaiement(PaiementType.WORKOUT) || extras.getString("gratuit") == "1")
                        && extras.containsKey("id_type")) {
                    val bundle = Bundle()
                    bundle.putInt("sport", 1)
                    bundle.putString("id", extras.getString("id_type"))
                    bundle.putString("title", extras.getString("title"))
                    findNavController(R.id.nav_host_fragment).navigate(R.id.resumeWorkoutFragment, bundle)
                }
            } else if (extras.getString("type") == "Workout Musculation" && extras.containsKey("id_type")) {
                if (!needToGoToPaiement(PaiementType.WORKOUT) || extras.getString("gratuit") == "1") {
                    val bundle = Bundle()
                    bundle.putInt("sport", 3)
                    bundle.putString("id", extras.getString("id_type"))
                    bundle.putString("title", extras.getString("title"))
                    findNavController(R.id.nav_host_fragment).navigate(R.id.resumeWorkoutFragment, bundle)
                }
            } else if (extras.getString("type") == "Video CEL" && extras.containsKey("id_type")) {
                // Video CEL navigates only when "video" is present as well; otherwise this bundle
                // is dropped. The video URL is stored under both "video" and "video_lien", the
                // "title" extra becomes "description" and nom_seance becomes "title".
                val bundle = Bundle()
                if (extras.containsKey("video")) {
                    bundle.putString("categorie", extras.getString("categorie"))
                    bundle.putString("desc", extras.getString("desc"))
                    // Bundle.getInt returns 0 when the key is absent, so a missing num_niveau or
                    // nb_vue is passed on as 0.
                    bundle.putInt("num_niveau", extras.getInt("num_niveau"))
                    bundle.putString("niveau", extras.getString("niveau"))
                    bundle.putString("id_type", extras.getString("id_type"))
                    bundle.putString("image_video", extras.getString("image_video"))
                    bundle.putString("materiel", extras.getString("materiel"))
                    bundle.putString("nom_seance", extras.getString("nom_seance"))
                    bundle.putString("video", extras.getString("video"))
                    bundle.putString("video_lien", extras.getString("video"))
                    bundle.putInt("nb_vue", extras.getInt("nb_vue"))
                    bundle.putString("duree", extras.getString("duree"))
                    bundle.putString("description", extras.getString("title"))
                    bundle.putString("title", extras.getString("nom_seance"))
                    bundle.putString("gratuit", extras.getString("gratuit"))
                    println("BACK ON RECEIPE : $extras")
                    findNavController(R.id.nav_host_fragment).navigate(R.id.videoDetailFragment, bundle)
                }
            } else if (extras.getString("type") == "Video Nutrition" && extras.containsKey("video")) {
                println("BACK ON RECEIPE")
                // Nutrition videos open in VideoActivity instead of the nav graph, with
                // askBeforeLeaving set, and are started for a result under request code 1452.
                val intent1 = Intent(applicationContext, VideoActivity::class.java)
                intent1.putExtra("video", extras.getString("video"))
                intent1.putExtra("askBeforeLeaving", true)
                startActivityForResult(intent1, 1452)
            } else if (extras.getString("type") == "Recette" && extras.containsKey("titrerecette")) {
                // Recipe extras carry a "recette" suffix that is dropped in the bundle keys, and
                // categorie is fixed to "Recette".
                val bundle = Bundle()
                bundle.putString("ingredient", extras.getString("ingredientrecette"))
                bundle.putString("contenu", extras.getString("contenurecette"))
                bundle.putString("categorie", "Recette")
                bundle.putString("titre", extras.getString("titrerecette"))
                bundle.putString("image", extras.getString("imagerecette"))
                bundle.putString("nbpersonne", extras.getString("nbpersonnerecette"))
                bundle.putString("title", extras.getString("titrerecette"))
                findNavController(R.id.nav_host_fragment).navigate(R.id.recetteFragment, bundle)
            }
        }
    }


    /**
     * setIntent makes the new intent the one that onResume reads next, which is how a notification
     * tapped while this activity exists gets routed. Every extra is logged before the body check.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        Log.d("APP NOTIF", "onNewIntent - starting")
        val extras = intent.getExtras()
        if (extras != null) {
            for (key in extras.keySet()) {
                Log.d("APP NOTIF", "Extras received at onNewIntent:  Key: $key Value: ${extras.get(key)}")
            }
            val title = extras.getString("title")
            val body = extras.getString("body")
            // A null or empty body shows nothing; title may be null and is passed on as is.
            if (body != null && body.length > 0) {
                // this removes the intent extra body so this notification is not shown again.
                this.intent.removeExtra("body")
                showNotificationInADialog(title, body)

            }
        }
    }

    private fun showNotificationInADialog(title: String?, message: String?) {
        // One-button dialog in LightDialogTheme; OK just cancels it.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this, R.style.LightDialogTheme)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK",DialogInterface.OnClickListener({ dialog, which -> dialog.cancel() } ))//to do when user press ok
        val alert= builder.create()
        alert.show()
    }




    /**
     * Runs on every start, so the listener added here is paired with the removal in onStop; the
     * app bar and bottom bar setup are repeated each time too.
     */
    override fun onStart() {
        super.onStart()

        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // For top-level and section destinations, this refreshes the badge and logs the label
        // unless it is blank. The online-course videos screen is logged through its own call
        // instead. The union set is rebuilt on every destination change.
        navController.addOnDestinationChangedListener(NavController.OnDestinationChangedListener { _, destination, _ ->
            if(listFirstIds.union(setOf(
                    R.id.monTrainerFragment,
                    R.id.coursEnLigneCategoriesFragment,
                    R.id.chooseWorkoutFragment,
                    R.id.planFragment,
                    R.id.menuNutritionFragment,
            )).contains(destination.id)){
                fetchNotificationBadge(navView)
                if(destination.label.toString().isBlank().not())
                AnalyticsManager.logNavigation(destination.label.toString())
            } else if (R.id.coursEnLigneVideosFragment == destination.id) {
                AnalyticsManager.logNavigationCours(destination.label.toString())
            }
            // Countdown, session-start and payment screens hide the bottom bar, and every other
            // destination shows it again, so hiding does not carry over after leaving them.
            if ((destination.id == R.id.workoutDecompteFragment ||
                            destination.id == R.id.startSeanceFragment ||
                            destination.id == R.id.paiementFragment)
            ) {
                navView.visibility = View.GONE

            } else {
                navView.visibility  = View.VISIBLE
            }
        }.also { destinationListener = it })
        // Destinations in this set count as top level, so no Up arrow appears on them, which keeps
        // the user from stepping back out of the workout start, countdown and end screens. The
        // null Openable means there is no drawer to open.
        val appBarConfiguration = AppBarConfiguration(
                listFirstIds.union(
                        setOf(
                                R.id.startSeanceFragment, //empeche de revenir à un fragment a partir d'un autre
                                R.id.workoutDecompteFragment,
                                R.id.endWorkoutFragment
                        )
                ), null as Openable?, { false }
        )
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
    }

    override fun onStop() {
        super.onStop()
        // the listener is added again by the next onStart
        destinationListener?.let { findNavController(R.id.nav_host_fragment).removeOnDestinationChangedListener(it) }
    }

    /**
     * Does nothing without a logged-in user's token. The badge is created first and updated
     * asynchronously. For example, nbNotif 3 shows "3", while 0 or a missing body hides it and
     * sets 0. A network failure hides it and leaves the number unchanged.
     */
    private fun fetchNotificationBadge(navView: BottomNavigationView) {
        getUserLogged()?.token?.let { token ->
            val badge = navView.getOrCreateBadge(R.id.notificationsFragment)
            MMStrainingApiService().getNbNotifications(token).enqueue(object : Callback<RequestResult<NotificationNumberDataContainer>> {
                override fun onResponse(call: Call<RequestResult<NotificationNumberDataContainer>>, response: Response<RequestResult<NotificationNumberDataContainer>>) {
                    val nbNotif = response.body()?.data?.notifs?.nbNotif
                    badge.isVisible = nbNotif != null && nbNotif > 0
                    badge.number = nbNotif ?: 0
                }
                override fun onFailure(call: Call<RequestResult<NotificationNumberDataContainer>>, t: Throwable) {
                    badge.isVisible = false

                }
            })
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // The nav controller pops its own back stack first; only when it cannot go up does the
        // default activity behaviour run.
        return  navController.navigateUp() || super.onSupportNavigateUp()
    }
}
