/*
 * Shows the logged user's favourite online courses by category in a pull-to-refresh list. loadData
 * asks the view model for favourites using the user's token. The result LiveData, observed in
 * onViewCreated, ends the refresh, then logs the user out, shows an error, refills the adapter or
 * updates the paid flag. Item clicks open the video detail screen, and star clicks post a
 * favourite toggle through the same view model. onCreate has to run first, since it builds the
 * adapter and view model that the other methods use.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieFavorisMenu
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter.CoursEnLigneCategorieFavorisAdapter
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneCategorieFavorisViewModelViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneViewModelFactory

class CoursEnLigneCategoriesFavorisFragment : BasePullToRefreshListFragment<CoursEnLigneCategorieFavorisAdapter.ViewHolder>(),
    CoursEnLigneCategorieFavorisAdapter.OnItemClickedListener {

    private lateinit var coursEnLigneCategorieFavorisViewModelViewModel: CoursEnLigneCategorieFavorisViewModelViewModel
    private lateinit var categoriesAdapter: CoursEnLigneCategorieFavorisAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts empty and is filled only by the observer; the payer flag read here is later
        // overwritten whenever a result carries hasPayed.
        categoriesAdapter = CoursEnLigneCategorieFavorisAdapter(
            requireContext(),
            ArrayList<CoursCategorieFavorisMenu>(),
            this,
            getUserLogged()?.payer
        )

        val viewModelFactory = CoursEnLigneViewModelFactory()
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // lives.
        coursEnLigneCategorieFavorisViewModelViewModel = ViewModelProvider(this, viewModelFactory)
            .get(CoursEnLigneCategorieFavorisViewModelViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed and a
        // recreated view does not stack a second one.
        coursEnLigneCategorieFavorisViewModelViewModel.coursEnLigneCategorieFavorisViewModelResult.observe(viewLifecycleOwner, Observer {
            stopRefresh()
            // A null result still ends the refresh indicator but changes nothing else.
            val loginResult = it ?: return@Observer

            // A result flagged as not logged only triggers logoutUserLoggedElsewhere; error, data
            // and payment fields are ignored.
            if(!loginResult.isLogged) {
                logoutUserLoggedElsewhere()
            }
            else {
                // error, success and hasPayed are checked independently, so one result may show an
                // error and also update the list.
                loginResult.error?.let {
                    showFailed(it)
                }
                loginResult.success?.let {
                    // Clearing first makes a refresh replace the categories instead of appending
                    // duplicates.
                    categoriesAdapter.clear()
                    categoriesAdapter.addAll(it.categ)
                }
                // Applied only while a user is logged; the stored user and the adapter both get
                // the new flag, and the whole list is redrawn because access can change on every
                // row.
                loginResult.hasPayed?.let {
                    getUserLogged()?.let { user ->
                        user.payer = it
                        categoriesAdapter.hasPayed = it
                        categoriesAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    override fun getCustomAdapter(): RecyclerView.Adapter<CoursEnLigneCategorieFavorisAdapter.ViewHolder> {
        return categoriesAdapter
    }

    override fun loadData() {
        val token = getUserLogged()?.token
        if (token != null) {
            coursEnLigneCategorieFavorisViewModelViewModel.getCoursEnLigneFavoris(token)
        } else {
            // Without a token no request is made, so the refresh is stopped here to avoid a
            // spinner that never ends.
            stopRefresh()
        }
    }

    override fun onItemClicked(video: VideoElement, category: String?) {
        // Navigates when the user's payer status grants access, or when needToGoToPaiement returns
        // false; otherwise nothing happens in this method.
        if (video.canAccess(getUserLogged()?.payer) || !needToGoToPaiement(PaiementType.COURS))
            video.let {
                findNavController().navigate(
                    CoursEnLigneCategoriesFavorisFragmentDirections.actionCoursEnLigneCategoriesFavorisFragmentToVideoDetailFragment(video.nomVideo, video))
            }
    }

    override fun onStarClicked(video: VideoElement, category: String?): Boolean {
        val token = getUserLogged()?.token
        if (token != null) {
            // toggleFavoris's return value is sent as the new favourite state for this video
            // reference.
            coursEnLigneCategorieFavorisViewModelViewModel.postFavoris(token, video.refVideo, video.toggleFavoris())
            return true
        }
        // Returns true only when the request was posted; with no token it stops the refresh and
        // returns false.
        stopRefresh()
        return false
    }

}
