/*
 * Lists the "mon trainer" content as a pull-to-refresh list of videos followed by sessions. A
 * refresh calls loadData, which asks the view model to fetch with the user's token. The observer
 * stops the refresh indicator and then refills the adapter. It also pushes any payment status into
 * both the logged-in user and the adapter. A tapped item is checked against the payment gate and
 * then routed. A session goes to the resume or cardio screen, depending on whether it has
 * infoSeance. Any other item goes to video detail.
 */
package com.daltatra.fli.mmstraining.ui.main.home.montrainer

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.data.model.cours.Seance
import com.daltatra.fli.mmstraining.ui.common.BasePullToRefreshListFragment
import com.daltatra.fli.mmstraining.ui.common.VideoAdapter
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModel
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModelFactory

class MonTrainerFragment : BasePullToRefreshListFragment<VideoAdapter.ViewHolder>(),
        VideoAdapter.OnItemClickedListener
{
    private lateinit var monTrainerViewModel: MonTrainerViewModel
    private lateinit var videoAdapter: VideoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        monTrainerViewModel = ViewModelProvider(this, MonTrainerViewModelFactory())
                .get(MonTrainerViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.list_description).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.list_description).text =
                getString(R.string.liste_mon_trainer_description)

        // The adapter starts empty. Its payer flag is taken from the current user and is null when
        // nobody is logged in.
        videoAdapter = VideoAdapter(requireContext(),
                arrayListOf(),
                VideoElementType.MON_TRAINER,
                this,
                getUserLogged()?.payer)

        monTrainerViewModel.monTrainerViewModelResult.observe(
                viewLifecycleOwner,
                Observer { monTrainerResult ->
                    stopRefresh()
                    monTrainerResult ?: return@Observer
                    when {
                        !monTrainerResult.isLogged -> logoutUserLoggedElsewhere()
                        else -> {
                            // Once the user is known to be logged in, error, success and hasPayed
                            // are checked independently. One result can show an error and still
                            // update the list or the payment state.
                            if (monTrainerResult.error != null) {
                                showFailed(monTrainerResult.error)
                            }
                            if (monTrainerResult.success != null) {
                                // The list is replaced, not appended. Example: 2 videos and 3
                                // sessions give 5 rows, with the videos at positions 0–1 and the
                                // sessions at 2–4.
                                videoAdapter.clear()
                                val videos = arrayListOf<VideoElement>()
                                videos.addAll(monTrainerResult.success.video)
                                videos.addAll(monTrainerResult.success.seances)
                                videoAdapter.addAll(videos)
                            }
                            if (monTrainerResult.hasPayed != null) {
                                // The payment flag is applied only if a user is logged in.
                                // notifyDataSetChanged redraws every row so the payment-dependent
                                // display updates.
                                getUserLogged()?.let { user ->
                                    user.payer = monTrainerResult.hasPayed
                                    videoAdapter.hasPayed = monTrainerResult.hasPayed
                                    videoAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                })
    }

    // This returns the lateinit adapter, so it throws if it is read before onViewCreated assigns
    // videoAdapter.
    override fun getCustomAdapter(): RecyclerView.Adapter<VideoAdapter.ViewHolder> {
        return videoAdapter
    }

    override fun loadData() {
        // With no user or no token, the indicator is stopped at once so the pull-to-refresh
        // spinner does not hang.
        getUserLogged()?.token?.let {
            monTrainerViewModel.getMonTrainer(it)
        } ?: stopRefresh()
    }

    override fun onItemClicked(video: VideoElement) {
        // Only items with gratuit equal to 0 go through needToGoToPaiement. When it returns true,
        // the click ends here and no navigation happens.
        if (video.gratuit == 0 && needToGoToPaiement(PaiementType.MON_TRAINER))
            return

        if (video is Seance) {
            // The bundle keys must match the argument names of resumeWorkoutFragment. The
            // destination ID is used directly, without safe-args checking.
            if (video.infoSeance == null) {
                val transition = Bundle()
                transition.putInt("sport", video.sport)
                transition.putString("id", video.refSeance)
                transition.putString("title", video.nomSeance)
                transition.putSerializable("seance", video)
                findNavController().navigate(R.id.resumeWorkoutFragment, transition)
            } else {
                val transaction = MonTrainerFragmentDirections
                    .actionMonTrainerFragmentToCardioWorkoutFragment(video)
                findNavController().navigate(transaction)
            }
            // This return keeps a Seance from falling through to the video detail navigation
            // below.
            return
        }

        // Every other item opens the detail screen, with its nomVideo passed as the first
        // argument.
        val transaction = MonTrainerFragmentDirections
            .actionMonTrainerFragmentToVideoDetailFragment(video.nomVideo, video,
                VideoElementType.MON_TRAINER)
        findNavController().navigate(transaction)
    }

    // Star clicks from the adapter are deliberately ignored on this list.
    override fun onStarClicked(video: VideoElement) {
        // Do nothing
    }
}
