/*
 * Shows the news feed as a pull-to-refresh list whose base class takes the adapter from
 * getCustomAdapter and calls loadData, which asks the view model for the feed with the logged
 * user's token. Results arrive through the view model's LiveData, observed against the view
 * lifecycle: the spinner stops, a lost session logs out, errors are shown and publications fill
 * the adapter. The adapter calls back here for likes, throttled by a shared flag until the next
 * result, and for comments, which navigate with the chosen item.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualite
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel.FilActualiteViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel.FilAtualiteViewModel
import java.util.concurrent.atomic.AtomicBoolean

class FilActualiteFragment: BasePullToRefreshListFragment<FilActuAdapter.ViewHolder>(), FilActuAdapter.FilActuAdapterClickListener {
    private lateinit var filActuAdapter: FilActuAdapter
    private lateinit var filAtualiteViewModel: FilAtualiteViewModel

    /**
     * Set to false by the first like click and back to true only when the observer receives a
     * result, so at most one like request is sent per result.
     */
    private val canClick = AtomicBoolean(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        filActuAdapter = FilActuAdapter(requireContext(), arrayListOf(), this@FilActualiteFragment)
        filAtualiteViewModel = ViewModelProvider(this@FilActualiteFragment, FilActualiteViewModelFactory()).get(FilAtualiteViewModel::class.java)
    }

    override fun getCustomAdapter(): RecyclerView.Adapter<FilActuAdapter.ViewHolder> {
        return filActuAdapter
    }

    override fun loadData() {
        val userLogged = getUserLogged()
        if (userLogged?.token != null) {
            filAtualiteViewModel.getFilActualite(userLogged.token!!)
        } else {
            stopRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        filAtualiteViewModel.filActuResult.observe(viewLifecycleOwner, Observer {
            // Done before the null check so a null result still re-enables liking and ends the
            // refresh.
            canClick.set(true)
            stopRefresh()

            val filAtuResult = it ?: return@Observer

            if (!filAtuResult.isLogged) {
                logoutUserLoggedElsewhere()
                return@Observer
            }

            filAtuResult.error?.let {
                    error -> showFailed(error)
            }

            filAtuResult.success?.let {
                // A refresh result goes through clear and addAll; any other result swaps the
                // adapter's list and redraws everything.
                if (filAtuResult.isFromRefresh) {
                    filActuAdapter.clear()
                    filActuAdapter.addAll(it.publication.toMutableList())
                } else {
                    filActuAdapter.actus = it.publication.toMutableList()
                    filActuAdapter.notifyDataSetChanged()
                }

            }
        })
    }

    override fun onLikeClicked(actu: FilActualite) {
        if(canClick.getAndSet(false)) {
            val userLogged = getUserLogged()
            userLogged?.let {
                if (it.token != null) {
                    // Toggles the like: null or any value other than 1 sends 1, and 1 sends 0.
                    filAtualiteViewModel.likeActu(it.token!!, actu.id, if (actu.likeEtat == null || actu.likeEtat!! != 1) 1 else 0)
                }
            }
        }
    }

    override fun onCommentClicked(actu: FilActualite) {
        findNavController().navigate(FilActualiteFragmentDirections.actionFilActualiteFragmentToFilActualiteCommentFragment(actu))
    }
}
