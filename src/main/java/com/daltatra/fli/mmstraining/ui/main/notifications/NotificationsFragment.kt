/*
 * Shows the signed-in user's notifications in a pull-to-refresh list and reacts to taps on them.
 * The adapter and view model are shared for the fragment's whole lifetime. Loading, marking as
 * read and deleting all go through the view model with the user's token. Every outcome comes back
 * on one LiveData, which refreshes the list, updates the user's paid status or logs the user out.
 * A tap is routed by the notification's domaine string to a video, article, recipe or workout
 * screen, and paid content is gated first.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.VideoActivity
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.notifications.Notification
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel.NotificationsResult
import com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel.NotificationsViewModel
import com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel.NotificationsViewModelFactory

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The fragment is its own adapter click listener, so delete and open taps come straight back into
 * this class.
 */
class NotificationsFragment : BasePullToRefreshListFragment<NotificationAdapter.ViewHolder>(), NotificationAdapter.NotificationsAdapterClickListener {


    private lateinit var notificationsViewModel: NotificationsViewModel

    private lateinit var notificationAdapter: NotificationAdapter
    /**
     * Guards deletes so that only one is in flight at a time; the observer sets it back to true
     * whenever any result arrives.
     */
    private val canClick = AtomicBoolean(true)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both objects are built once per fragment instance rather than per view, so
        // getCustomAdapter returns the same adapter each time the view is recreated.
        notificationAdapter = NotificationAdapter(requireContext(), arrayListOf(), this)
        notificationsViewModel = ViewModelProvider(this, NotificationsViewModelFactory()).get(NotificationsViewModel::class.java)

    }

    override fun getCustomAdapter(): RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
        return notificationAdapter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Asks the server to mark notifications as read every time the view is created, before the
        // observer is attached.
        onMarkRead()

        // Observing with viewLifecycleOwner ties the subscription to the view, so it is dropped
        // when the view is destroyed.
        notificationsViewModel.notificationsResult.observe(viewLifecycleOwner, Observer { notificationsResult: NotificationsResult? ->
            canClick.set(true)
            // This runs before the null check, so even an empty emission re-enables deletes and
            // hides the refresh indicator.
            stopRefresh()

            if (notificationsResult == null) {
                return@Observer
            }

            // A logged-out result takes priority, and the list is left untouched.
            if (!notificationsResult.isLogged) {
                logoutUserLoggedElsewhere()
                return@Observer
            }

            // Error and success are checked independently, so one result can both show an error
            // and update the list.
            notificationsResult.error?.let {
                showFailed(it)
            }

            notificationsResult.success?.let {
                // A refresh empties the list and appends to it; any other result swaps in a fresh
                // mutable copy and redraws every row.
                if (notificationsResult.isFromRefresh) {
                    notificationAdapter.clear()
                    notificationAdapter.addAll(it.notifications)
                } else {
                    notificationAdapter.notifications = it.notifications.toMutableList()
                    notificationAdapter.notifyDataSetChanged()
                }

            }

            // Keeps the cached user's paid flag in step with the server. canReadNotif relies on
            // this flag through needToGoToPaiement.
            notificationsResult.hasPayed?.let {
                getUserLogged()?.payer = it
            }
        })

    }


    override fun loadData() {
        // When there is no logged-in user or no token, no request is made.
        getUserLogged()?.token?.let {
            notificationsViewModel.getNotifications(it)
        }
    }

    fun onMarkRead() {
        getUserLogged()?.token?.let {
            notificationsViewModel.markAsRead(it)
        }

    }

    override fun onDeleteClick(notifId: Int) {
        // getAndSet lets only the first tap through; later taps are ignored until the next result
        // resets the flag.
        if (canClick.getAndSet(false)) {
            getUserLogged()?.token?.let {
                notificationsViewModel.delete(it, notifId)
            }
        }
    }


    /**
     * Free items (gratuit == 1) always open. For example, with gratuit 0 and needToGoToPaiement
     * returning true, this gives false and the tap does nothing.
     */
    private fun canReadNotif(notif: Notification, paiementType: PaiementType): Boolean {
        return notif.gratuit == 1 || !needToGoToPaiement(paiementType)
    }

    override fun onNotificaitonClick(notif: Notification) {

        // Any domaine not matched below is silently ignored.
        when (notif.domaine) {
            "Video CEL" -> {
                // Only the first attached video is opened; an empty list makes the tap a no-op.
                if (notif.video.isNotEmpty()) {
                    val action = NotificationsFragmentDirections.actionNotificationsFragmentToVideoDetailFragment(notif.video[0].nomVideo, notif.video[0], VideoElementType.CLASSIC)
                    findNavController().navigate(action)
                }
            }
            "Nutrition Article" -> {
                if (canReadNotif(notif, PaiementType.NUTRITION)) {
                    val customTabsIntent = CustomTabsIntent.Builder()
                    // The toolbar colour is applied only while a context is attached, but
                    // launchUrl below uses requireContext, which throws when there is none.
                    context?.let {
                        customTabsIntent.setToolbarColor(ContextCompat.getColor(it, R.color.colorPrimaryDark))
                    }

                    customTabsIntent.setShowTitle(true)
                    val customBuilder = customTabsIntent.build()
                    customBuilder.launchUrl(requireContext(), Uri.parse(notif.chemin))
                }
            }
            "Video Nutrition" -> {
                if (canReadNotif(notif, PaiementType.NUTRITION)) {
                    val intent = Intent(requireContext(), VideoActivity::class.java)
                    // The VideoActivity receives the notification's chemin under the "video" key.
                    intent.putExtra("video", notif.chemin)
                    startActivity(intent)
                }
            }
            "Workout Musculation" -> {
                if (canReadNotif(notif, PaiementType.WORKOUT)) {
                    val bundle = Bundle()
                    // The three workout branches differ only in this sport value. The programme id
                    // is passed as a String, not an Int.
                    bundle.putInt("sport", 3)
                    bundle.putString("id", notif.id_programme.toString())
                    bundle.putString("title", notif.titre)

                    findNavController().navigate(R.id.resumeWorkoutFragment, bundle)
                }
            }
            "Workout CardioTraining" -> {

                if (canReadNotif(notif, PaiementType.WORKOUT)) {

                    val bundle = Bundle()
                    bundle.putInt("sport", 1)
                    bundle.putString("id", notif.id_programme.toString())
                    bundle.putString("title", notif.titre)
                    findNavController().navigate(R.id.resumeWorkoutFragment, bundle)
                }

            }
            "Workout Fitness" -> {
                if (canReadNotif(notif, PaiementType.WORKOUT)) {
                    val bundle = Bundle()
                    bundle.putInt("sport", 2)
                    bundle.putString("id", notif.id_programme.toString())
                    bundle.putString("title", notif.titre)
                    findNavController().navigate(R.id.resumeWorkoutFragment, bundle)
                }
            }

            "Nutrition Recette" -> {
                if (canReadNotif(notif, PaiementType.NUTRITION)){
                    // The recipe screen gets a Nutrition built from the notification's fields; any
                    // Nutrition field not copied here keeps its default.
                    val recette = Nutrition()
                    recette.ingredient = notif.ingredient
                    recette.contenu = notif.contenu
                    recette.categorie = notif.categorie
                    recette.titre = notif.titre
                    recette.image = notif.image
                    recette.nbpersonne = notif.nbpersonne

                    findNavController().navigate(NotificationsFragmentDirections.actionNotificationsFragmentToRecetteFragment(recette))
                }
            }
        }
    }

}
