/*
 * Shows the logged-in user's live videos in a pull-to-refresh list and opens a tapped video's link
 * with an external viewer. onCreate builds the adapter with an empty list and gets the view model,
 * onViewCreated observes the view model's result, and loadData asks for a fresh result. The user's
 * `payer` value is shared with the adapter, which uses it to pick each row's label and to decide
 * whether a tap opens the video.
 */
package com.daltatra.fli.mmstraining.ui.main.live

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.live.adapter.LiveAdapter
import com.daltatra.fli.mmstraining.ui.main.live.viewmodel.LiveVideosViewModel
import com.daltatra.fli.mmstraining.ui.main.live.viewmodel.LiveViewModelFactory

class LiveAccueilFragment : BasePullToRefreshListFragment<LiveAdapter.ViewHolder>(), LiveAdapter.OnItemClickedListener {

    private lateinit var liveVideosViewModel: LiveVideosViewModel
    private lateinit var liveAdapter: LiveAdapter

    override fun getCustomAdapter(): RecyclerView.Adapter<LiveAdapter.ViewHolder> {
        return liveAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built here, before any view exists, so getCustomAdapter can return it. It
        // starts empty and takes the user's current payment value, or null when no user is logged.
        liveAdapter = LiveAdapter(requireContext(), arrayListOf(), this, getUserLogged()?.payer)
        liveVideosViewModel = ViewModelProvider(this, LiveViewModelFactory())
                .get(LiveVideosViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        liveVideosViewModel.liveVideosResult.observe(viewLifecycleOwner, Observer {
            // Refreshing stops before the null check, so the spinner also stops when the result is
            // null.
            stopRefresh()
            it ?: return@Observer
            // A logged-out result skips both the error and the video list, but its payment value
            // below is still applied.
            if (!it.isLogged) {
                logoutUserLoggedElsewhere()
            } else {
                if (it.error != null) {
                    showFailed(it.error)
                }
                it.success?.let {
                    liveAdapter.clear()
                    liveAdapter.addAll(it.video)
                }
            }
            // The payment value updates both the stored user and the adapter, then redraws every
            // row because each row's label depends on it.
            it.hasPayed?.let { hasPayed ->
                getUserLogged()?.let { user ->
                    user.payer = hasPayed
                    liveAdapter.hasPayed = hasPayed
                    liveAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun loadData() {
        // With no logged user or no token, no request is made and refreshing stops at once.
        getUserLogged()?.token?.let {
                    liveVideosViewModel.getLiveVideo(it)
                } ?: stopRefresh()
    }

    override fun onItemClicked(video: VideoElement) {
        // needToGoToPaiement runs only when canAccess fails, and the video opens only if it then
        // returns false.
        if (video.canAccess(getUserLogged()?.payer) || !needToGoToPaiement(PaiementType.LIVE)) {
            Uri.parse(video.video).let {
                val intent = Intent(Intent.ACTION_VIEW, it)
                startActivity(intent)
            }
        }
    }
}
