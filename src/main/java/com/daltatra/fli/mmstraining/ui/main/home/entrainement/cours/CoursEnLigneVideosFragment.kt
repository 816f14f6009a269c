/*
 * Shows a pull-to-refresh list of course videos for one menu and lets the user open a video or
 * toggle it as a favourite. loadData asks CoursEnLigneVideosViewModel for the videos of a menu
 * reference. The observer set up in onViewCreated then fills VideoAdapter, stops the refresh
 * indicator and copies the payment flag into both the logged user and the adapter. The adapter
 * reports clicks through OnItemClickedListener: an item click navigates to the detail destination,
 * and a star click posts the new favourite state and flips it locally. onCreate must run first,
 * because the adapter and both view models are lateinit fields set there.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.common.VideoAdapter
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneCategorieFavorisViewModelViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneVideosViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneViewModelFactory

class CoursEnLigneVideosFragment : BasePullToRefreshListFragment<VideoAdapter.ViewHolder>(),
    VideoAdapter.OnItemClickedListener {
    /**
     * Read lazily from the fragment arguments; loadData uses it only when there is no "ref_menu"
     * argument.
     */
    val args : CoursEnLigneVideosFragmentArgs by navArgs()

    private lateinit var videoAdapter : VideoAdapter
    private lateinit var coursEnLigneVideosViewModel : CoursEnLigneVideosViewModel
    private lateinit var coursEnLigneCategorieFavorisViewModelViewModel : CoursEnLigneCategorieFavorisViewModelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Adapter
        videoAdapter = VideoAdapter(
            requireContext(),
            ArrayList(),
            VideoElementType.CLASSIC,
            this,
            getUserLogged()?.payer
        )

        // ViewModel
        coursEnLigneVideosViewModel =
            ViewModelProvider(this, CoursEnLigneViewModelFactory()).get(
                CoursEnLigneVideosViewModel::class.java)
        // Both view models come from the same factory but are different classes, so the provider
        // keeps two separate instances scoped to this fragment.
        coursEnLigneCategorieFavorisViewModelViewModel =
            ViewModelProvider(this, CoursEnLigneViewModelFactory()).get(
                CoursEnLigneCategorieFavorisViewModelViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Header de liste
        requireView().findViewById<TextView>(R.id.list_description).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.list_description).setText(R.string.liste_cours_description)

        // ViewModels
        coursEnLigneVideosViewModel.coursEnLigneVideosResult.observe(viewLifecycleOwner, Observer {
            // The refresh indicator is stopped before anything else, so it also stops when the
            // result is null.
            stopRefresh()

            val coursEnLigneVideoResult = it ?: return@Observer

            // A result marked as not logged calls logoutUserLoggedElsewhere and skips both the
            // error message and the list update.
            if(!coursEnLigneVideoResult.isLogged) {
                logoutUserLoggedElsewhere()
            } else {
                coursEnLigneVideoResult.error?.let { error ->
                    showFailed(error)
                }

                // The list is cleared before the new videos are added, so repeated refreshes
                // replace the rows instead of duplicating them.
                coursEnLigneVideoResult.success?.let { success ->
                    videoAdapter.clear()
                    videoAdapter.addAll(success.video)
                }
            }

            // This block runs whether or not isLogged is set; the payment flag is written to the
            // logged user and the adapter, and then every row is redrawn.
            coursEnLigneVideoResult.hasPayed?.let { hasPayed ->
                getUserLogged()?.let { userLogged ->
                    userLogged.payer = hasPayed
                    videoAdapter.hasPayed = hasPayed
                    videoAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun getCustomAdapter(): RecyclerView.Adapter<VideoAdapter.ViewHolder> {
        return videoAdapter
    }

    override fun loadData() {
        getUserLogged()?.token?.let {
            // A "ref_menu" argument, when present, takes priority over args.menuCategory; if it
            // holds null, toString turns it into the text "null".
            if(requireArguments().containsKey("ref_menu")) {
                coursEnLigneVideosViewModel.getVideoByMenu(
                    it,
                    arguments?.getString("ref_menu").toString()
                )
            } else {
                coursEnLigneVideosViewModel.getVideoByMenu(
                    it,
                    args.menuCategory.refMenu
                )
            }
        } ?: run {
            // Without a token no request is sent, so the observer never runs and the refresh
            // indicator must be stopped here.
            stopRefresh()
        }
    }

    // Suppléments
    override fun onItemClicked(video: VideoElement) {
        val userLogged = getUserLogged()

        // Navigation happens only when the video is accessible for the user's payer status, or
        // when needToGoToPaiement(PaiementType.COURS) returns false.
        if(video.canAccess(userLogged?.payer) || !needToGoToPaiement(PaiementType.COURS)) {
            // The video's name becomes the detail title, and the video itself is passed along
            // unchanged.
            val action = CoursEnLigneVideosFragmentDirections.actionCoursEnLigneVideosFragmentToVideoDetailFragment(
                video.nomVideo,
                video
            )

            findNavController().navigate(
                action
            )
        }
    }

    override fun onStarClicked(video: VideoElement) {
        getUserLogged()?.token?.let {
            // The value sent is video.toggleFavoris(), the favourite state the clicked item should
            // switch to.
            coursEnLigneCategorieFavorisViewModelViewModel.postFavoris(
                it,
                video.refVideo,
                video.toggleFavoris()
            )

            // The matching entry is found by refVideo and flipped right away, without waiting for
            // the post to complete; if no entry matches, the list is only redrawn.
            videoAdapter
                .videos
                .find { elementInList -> elementInList.refVideo == video.refVideo }
                ?.let { element -> element.favoris = element.toggleFavoris() }
            videoAdapter.notifyDataSetChanged()
        } ?: run {
            // Without a token nothing is posted or changed locally; only the refresh indicator is
            // stopped.
            stopRefresh()
        }
    }
}
