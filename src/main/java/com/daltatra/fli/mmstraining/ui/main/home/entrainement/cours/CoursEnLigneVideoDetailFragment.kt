/*
 * Shows the detail screen for one video and lets the user play it or mark it as a favourite. The
 * video comes from one of two sources. When the bundle holds an "id_type" key, it is built from
 * loose bundle entries. Otherwise it comes from the navigation argument. That same key check
 * chooses the path in onCreate, onViewCreated and onActivityResult. A favourites view model
 * reports each toggle back to an observer that redraws the heart icon. A trainer view model,
 * created only for MON_TRAINER videos opened through navigation arguments, records the session as
 * done after VideoActivity finishes.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.VIDEO_FINISHED
import com.daltatra.fli.mmstraining.VideoActivity
import com.daltatra.fli.mmstraining.data.AnalyticsManager
import com.daltatra.fli.mmstraining.data.model.VideoElement
import com.daltatra.fli.mmstraining.data.model.VideoElementType
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import com.daltatra.fli.mmstraining.ui.main.PaiementType
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneCategorieFavorisViewModelViewModel
import com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.viewmodel.CoursEnLigneViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModel
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModelFactory

import java.util.Locale

class CoursEnLigneVideoDetailFragment : BaseMMStrainingFragment(), View.OnClickListener {

    private val args: CoursEnLigneVideoDetailFragmentArgs by navArgs()
    private lateinit var coursEnLigneCategorieFavorisViewModelViewModel: CoursEnLigneCategorieFavorisViewModelViewModel
    /**
     * Null unless onCreate created it, so its observer and setSeanceEffectuee are skipped through
     * the safe calls in every other case.
     */
    private var monTrainerViewModel: MonTrainerViewModel? = null
    /**
     * Assigned in onViewCreated; the observers and onClick dereference it with !!, so they rely on
     * the view having been created first.
     */
    private var videoModel: VideoElement? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        coursEnLigneCategorieFavorisViewModelViewModel = ViewModelProvider(this, CoursEnLigneViewModelFactory())
            .get(CoursEnLigneCategorieFavorisViewModelViewModel::class.java)
        // Because && short-circuits, the navigation arguments are not read at all when "id_type"
        // is present.
        if (!requireArguments().containsKey("id_type") && args.videoType == VideoElementType.MON_TRAINER) {
            monTrainerViewModel = ViewModelProvider(this, MonTrainerViewModelFactory())
                .get(MonTrainerViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Video passed as separate bundle entries instead of a navigation argument
        if (requireArguments().containsKey("id_type")) {
            videoModel = VideoElement()
            // Kotlin's toString on a null String gives the text "null", so a missing key becomes
            // "null" rather than null in every string field here.
            videoModel!!.categorie = arguments?.getString("categorie").toString();
            System.out.println(" DESC RMAN = " + arguments?.getString("image_video").toString());
            videoModel!!.description = arguments?.getString("desc").toString();
            // Bundle.getInt already returns 0 for a missing key; the ?: 0 only covers a null
            // arguments bundle.
            videoModel!!.numNiveau = getArguments()?.getInt("num_niveau") ?: 0;
            videoModel!!.niveau = arguments?.getString("niveau").toString();
            videoModel!!.refVideo = arguments?.getString("id_type").toString();
            videoModel!!.imageVideo = arguments?.getString("image_video").toString();
            videoModel!!.materiel = arguments?.getString("materiel").toString();
            videoModel!!.nomVideo = arguments?.getString("nom_seance").toString();
            videoModel!!.video = arguments?.getString("video_lien").toString();
            videoModel!!.nbVue = getArguments()?.getInt("nb_vue") ?: 0;
            videoModel!!.duree = arguments?.getString("duree").toString();
            // The "gratuit" key is read both as an int and as a string; whichever type was stored,
            // the other read falls back (0 for getInt, "null" for the string).
            videoModel!!.etat = getArguments()?.getInt("gratuit") ?: 0;
            videoModel!!.gratuit2 = arguments?.getString("gratuit").toString();

        } else {

            videoModel = args.video
            println("URL  ETAPE 0: " + videoModel!!.video)
        }
        // Null results are ignored; a logged-out result signs the user out; an error is shown;
        // otherwise the returned favoris is stored on the video and the heart icon is redrawn from
        // it.
        coursEnLigneCategorieFavorisViewModelViewModel.coursEnLigneCategorieFavorisViewModelResult.observe(
            viewLifecycleOwner,
            Observer { coursEnLigneCategorieFavorisViewModelViewModelResult ->
                coursEnLigneCategorieFavorisViewModelViewModelResult ?: return@Observer
                if (!coursEnLigneCategorieFavorisViewModelViewModelResult.isLogged) {
                    logoutUserLoggedElsewhere()
                } else {
                    val error = coursEnLigneCategorieFavorisViewModelViewModelResult.error
                    if (error != null) {
                        showFailed(
                            error
                        )
                    } else {
                        videoModel!!.favoris = coursEnLigneCategorieFavorisViewModelViewModelResult.favoris!!
                        requireView().findViewById<ImageView>(R.id.cours_detail_video_favoris_image)
                            .setImageResource(videoModel!!.resourceForFavoris)
                    }
                }
            })
        // Registered only when onCreate built the trainer view model; success shows the "session
        // done" message.
        monTrainerViewModel?.let {
            it.monTrainerViewModelResult?.observe(viewLifecycleOwner,
                Observer { monTrainerViewModelResult ->
                    monTrainerViewModelResult ?: return@Observer
                    if (!monTrainerViewModelResult.isLogged) {
                        logoutUserLoggedElsewhere()
                    } else {
                        val error = monTrainerViewModelResult.error
                        if (error != null) {
                            showFailed(
                                error
                            )
                        } else {
                            showInfo(R.string.seance_effectuee)
                        }
                    }
                })
        }
        // Prefers imageVideo and falls back to image; on the bundle path imageVideo is never null
        // (at worst the text "null"), so the fallback applies only to the navigation path.
        if (videoModel!!.imageVideo != null) {
            GlideApp.with(this)
                .load(videoModel!!.imageVideo)
                .into(requireView().findViewById<ImageView>(R.id.cours_detail_video_image))
        } else {
            GlideApp.with(this)
                .load(videoModel!!.image)
                .into(requireView().findViewById<ImageView>(R.id.cours_detail_video_image))
        }
        requireView().findViewById<TextView>(R.id.cours_detail_video_description).text =
            videoModel!!.description
        requireView().findViewById<ImageView>(R.id.cours_detail_video_difficulty_image)
            .setImageResource(videoModel!!.resourceForDifficulty)
        requireView().findViewById<TextView>(R.id.cours_detail_video_difficulty_text).text =
            videoModel!!.niveau
        requireView().findViewById<ImageView>(R.id.cours_detail_video_favoris_image)
            .setImageResource(videoModel!!.resourceForFavoris)
        requireView().findViewById<ImageView>(R.id.cours_detail_video_favoris_image)
            .setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.cours_detail_video_play_button)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cours_detail_video_time_text).text =
            videoModel!!.duree
        // For example nbVue 1234 gives "1234 vues"; %d has no grouping flag, so no separators are
        // added.
        requireView().findViewById<TextView>(R.id.cours_detail_video_vues).text = String.format(
            Locale.FRENCH,
            "%d vues",
            videoModel!!.nbVue
        )
        requireView().findViewById<TextView>(R.id.cours_detail_video_list_materiel).text =
            videoModel!!.materiel

    }

    /**
     * Only the result code is checked, not the request code 1452 used in onClick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == VIDEO_FINISHED) {
            // Only videos opened through navigation arguments are logged and marked done, and they
            // use args.video rather than videoModel.
            if (!requireArguments().containsKey("id_type")) {
                AnalyticsManager.logFinish("video", args.video.categorie)
                if (args.videoType == VideoElementType.MON_TRAINER) {
                    // Without a logged user or token nothing is sent.
                    getUserLogged()?.token?.let { token ->
                        monTrainerViewModel?.setSeanceEffectuee(
                            args.video,
                            token
                        )
                    }
                }
            }
        }
    }

    /**
     * Only the play button and the favoris image register this listener, so the else branch
     * handles the favoris image.
     */
    override fun onClick(view: View?) {
        println("URL  ETAPE 1: " + videoModel?.video + "PAYANT  = " + videoModel!!.etat)
        when (view?.id) {
            // The checks short-circuit: canAccess with the user's payer flag comes first, then
            // gratuit2 equal to "1", and only then needToGoToPaiement; for example, gratuit2 "1"
            // plays without consulting the payment check.
            R.id.cours_detail_video_play_button -> if (videoModel!!.canAccess(getUserLogged()?.payer) || videoModel!!.gratuit2?.toInt() == 1 || !needToGoToPaiement(
                    PaiementType.COURS
                )
            ) {
                val playVideoIntent = Intent(requireContext(), VideoActivity::class.java)
                // VideoActivity receives the video link under "video".
                playVideoIntent.putExtra("video", videoModel?.video ?: null)
                playVideoIntent.putExtra(
                    "askBeforeLeaving",
                    true
                ) // Demander la confirmation avant de quitter la vidéo
                // The result comes back through onActivityResult, where VIDEO_FINISHED triggers
                // analytics and the session update.
                startActivityForResult(
                    playVideoIntent,
                    1452
                )
            }
            else -> {
                println("J ESSAYE D OUVRIR 2 : ")
                // Sends the value returned by toggleFavoris as the new favourite state; the icon
                // changes only when the result reaches the favoris observer, and nothing is posted
                // without a token.
                getUserLogged()?.token?.let {
                    coursEnLigneCategorieFavorisViewModelViewModel.postFavoris(
                        it,
                        videoModel!!.refVideo,
                        videoModel!!.toggleFavoris()
                    )
                }
            }
        }
    }

}
