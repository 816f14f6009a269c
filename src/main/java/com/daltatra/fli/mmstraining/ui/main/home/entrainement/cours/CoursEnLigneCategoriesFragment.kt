/*
 * Shows the online course categories in a pull-to-refresh list and leads from it to the videos of
 * a chosen category or to the favorites screen. onCreate builds the adapter and the view model,
 * and onViewCreated then observes the view model's result. loadData starts a fetch with the
 * logged-in user's token, and the observer puts the answer into the adapter. Clicking a category
 * or the favorites menu item navigates through the generated directions class.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenu
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuElement
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter.CoursEnLigneCategoriesAdapter
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter.CoursEnLigneMenuCategorieAdapter
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneCategorieResult
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneCategorieViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneViewModelFactory

class CoursEnLigneCategoriesFragment : BasePullToRefreshListFragment<CoursEnLigneCategoriesAdapter.MenuCategoryViewHolder>(),
    CoursEnLigneMenuCategorieAdapter.OnCategoryClickedListener {

    /**
     * Built once in onCreate with an empty list, so it outlives view recreation and keeps its
     * items; the result observer fills it.
     */
    private lateinit var  categoriesAdapter : CoursEnLigneCategoriesAdapter
    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so the same instance and its
     * LiveData survive view recreation.
     */
    private lateinit var coursEnLigneCategorieViewModel: CoursEnLigneCategorieViewModel

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.favoris_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        println("onOptionsItemSelected 1")
        // Only the favorites item is handled here; any other item returns false without
        // navigating.
        if(item.itemId == R.id.app_bar_favoris){
        val action = CoursEnLigneCategoriesFragmentDirections.actionCoursEnLigneCategoriesFragmentToCoursEnLigneCategoriesFavorisFragment()

        findNavController().navigate(action)

        return  true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call the fragment receives neither onCreateOptionsMenu nor
        // onOptionsItemSelected.
        setHasOptionsMenu(true)


        println("onOptionsItemSelected 3")
        categoriesAdapter = CoursEnLigneCategoriesAdapter(requireContext(), ArrayList<CoursCategorieMenu>(), this)

        val factory =
            CoursEnLigneViewModelFactory()
        coursEnLigneCategorieViewModel = ViewModelProvider(
            this,
            factory
        ).get(CoursEnLigneCategorieViewModel::class.java)

        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Bound to viewLifecycleOwner so the observer is removed when the view is destroyed, and a
        // recreated view does not stack a second observer.
        coursEnLigneCategorieViewModel.coursEnLigneCategorieResult.observe(
            viewLifecycleOwner,
            Observer<CoursEnLigneCategorieResult?> { coursEnLigneCategorieResult ->
                stopRefresh()
                // stopRefresh runs before this check, so the spinner stops even when the result is
                // null.
                if (coursEnLigneCategorieResult == null) {
                    return@Observer
                }
                // A result marked as not logged ends handling here, and its error and success are
                // ignored.
                if(!coursEnLigneCategorieResult.isLogged){
                    logoutUserLoggedElsewhere()
                    return@Observer
                }

                val error = coursEnLigneCategorieResult.error
                // Error and success are checked independently, so a result carrying both shows the
                // failure and still replaces the list.
                if (error != null) {
                    showFailed(error)
                }
                val success = coursEnLigneCategorieResult.success
                if (success != null) {
                    // Clearing before addAll replaces the list on each refresh instead of
                    // appending duplicates.
                    categoriesAdapter?.clear()
                    categoriesAdapter?.addAll(success.categ)
                }

            })
    }

    override fun getCustomAdapter(): RecyclerView.Adapter<CoursEnLigneCategoriesAdapter.MenuCategoryViewHolder> {
        return categoriesAdapter
    }

    override fun loadData() {
        val userLogged = getUserLogged()

        val token = userLogged?.token

        // When there is no user or no token, no request is sent, and the refresh indicator is
        // stopped here because no result will arrive to stop it.
        if(userLogged == null || token == null){
            stopRefresh()
        } else {
            coursEnLigneCategorieViewModel.getCoursEnLigneMenu(token)
        }
    }

    override fun onItemClick(item: CoursCategorieMenuElement) {

        println("onOptionsItemSelected 4 = $item")
        println("onOptionsItemSelected 5 = $item")
        // The clicked element and its titre go to the videos screen as the menuCategory and title
        // arguments.
        val action = CoursEnLigneCategoriesFragmentDirections.actionCoursEnLigneCategoriesFragmentToCoursEnLigneVideosFragment(item, item.titre)
        findNavController().navigate(action)
    }


}
