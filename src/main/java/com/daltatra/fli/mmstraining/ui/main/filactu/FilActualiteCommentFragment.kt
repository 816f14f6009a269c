/*
 * Shows one news-feed publication with its comments, and lets the logged-in user post or delete
 * comments through a view model that reports back on one result stream. The publication from the
 * navigation arguments is drawn at once, and each onStart asks the view model for the comments.
 * Every result reaches a single observer. The observer first stops the loading indicator and
 * re-enables input. It then logs out if the session is gone, or applies an error, a refreshed
 * publication with its comments, or a deleted comment id. The canClick flag is shared between the
 * publish listener and the observer, so that only one post is in flight.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel.FilActualiteViewModelFactory
import com.daltatra.fli.mmstraining.ui.main.filactu.viewmodel.FilAtualiteCommentsViewModel
import java.util.concurrent.atomic.AtomicBoolean

class FilActualiteCommentFragment : BaseMMStrainingFragment(), FilActuCommentAdapter.CommentActionCallback {
    private lateinit var filAtualiteCommentViewModel: FilAtualiteCommentsViewModel
    private val args : FilActualiteCommentFragmentArgs by navArgs()
    private lateinit var filActuCommentAdapter : FilActuCommentAdapter

    /**
     * The publish click sets this false. It goes back to true when any result arrives or when the
     * click sends nothing, so repeated taps cannot send the same comment twice.
     */
    private val canClick = AtomicBoolean(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance, before any view exists, with an empty list that
        // results later replace.
        filActuCommentAdapter = FilActuCommentAdapter(requireContext(), mutableListOf(), this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model and its result LiveData are shared by the
        // observer and all three request paths.
        filAtualiteCommentViewModel = ViewModelProvider(this, FilActualiteViewModelFactory()).get(
            FilAtualiteCommentsViewModel::class.java)
        return inflater.inflate(R.layout.fragment_fil_actualite_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startLoading()

        // Draws the publication passed in the arguments right away, before the server's copy
        // arrives in a success result.
        updateUiWithData(args.filActu.message, args.filActu.photoAdherent)

        filAtualiteCommentViewModel.filActuCommentResult.observe(viewLifecycleOwner, Observer {
            // Runs for every emission, null included, so the spinner stops and input is unlocked
            // before any early return below.
            stopLoading()
            canClick.set(true)
            requireView().findViewById<Button>(R.id.new_comment_publish_button).isEnabled = true
            requireView().findViewById<EditText>(R.id.new_comment_text).isEnabled = true

            val commentResult = it ?: return@Observer

            // A result with isLogged false only triggers logoutUserLoggedElsewhere, and none of
            // its other fields are applied.
            if (!commentResult.isLogged) {
                logoutUserLoggedElsewhere()
                return@Observer
            }

            commentResult.error?.let {error ->
                showFailed(error)
            }
            // A success carries the whole publication again, so the text and photo are redrawn,
            // the input is cleared and the comment list is replaced rather than merged.
            commentResult.success?.let { commentResponse ->
                updateUiWithData(commentResponse.publication.message, commentResponse.publication.photoAdherent)
                requireView().findViewById<EditText>(R.id.new_comment_text)
                        .text.clear()
                filActuCommentAdapter.clear()
                filActuCommentAdapter.addAll(commentResponse.publication.reponse.toMutableList())
            }
            // Removes only the first comment whose id matches; when none matches, for example
            // after a reload already dropped it, the list is left untouched.
            commentResult.deletedId?.let { deletedId ->
                var posToDelete = -1
                for (pos in  filActuCommentAdapter.comments.withIndex()) {
                    if (pos.value.id ==  deletedId) {
                        posToDelete = pos.index
                        break
                    }
                }

                if (posToDelete > -1) {
                    filActuCommentAdapter.comments.removeAt(posToDelete)
                    filActuCommentAdapter.notifyDataSetChanged()
                }
            }
        })

        val recycler = requireView().findViewById<RecyclerView>(R.id.comment_list)
        recycler.adapter = filActuCommentAdapter

       requireView().findViewById<Button>(R.id.new_comment_publish_button).setOnClickListener {
           if (canClick.getAndSet(false)) {
               val commentText = requireView().findViewById<EditText>(R.id.new_comment_text)
               // Empty text only re-arms the flag; no request is sent and the controls stay
               // enabled.
               if (commentText.text.length > 0) {
                   val user = getUserLogged()
                   // Without a user or token nothing is sent, so no result will come back to reset
                   // the flag; the else branch resets it here.
                   if (user != null && user.token != null) {
                       // Button and field stay disabled until the observer receives the result of
                       // this request.
                       requireView().findViewById<Button>(R.id.new_comment_publish_button).isEnabled = false
                       requireView().findViewById<EditText>(R.id.new_comment_text).isEnabled = false
                       filAtualiteCommentViewModel.addComment(user.token!!,args.filActu.id,
                               requireView().findViewById<EditText>(R.id.new_comment_text)
                                       .text.toString())
                   } else {
                       canClick.set(true)
                   }
               } else {
                   canClick.set(true)
               }
           }
            }
        }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the comments are fetched again each time the screen becomes
        // visible, not only after creation.
        loadData()
    }

    private fun loadData() {
        startLoading()
        val user = getUserLogged()
        if (user != null && user.token != null) {
            filAtualiteCommentViewModel.getCommentsActualite(user.token!!, args.filActu.id)
        } else {
            // Undoes startLoading when there is no token to request with, since no result will
            // arrive to stop it.
            stopLoading()
        }
    }

    private fun updateUiWithData(message: String?, photoAdherent: String?) {
        requireView().findViewById<TextView>(R.id.publication_text).text = message

        // Loads the photo only when attached to a context and given a non-empty URL; otherwise the
        // image view keeps what it showed before.
        if(context != null && photoAdherent != null && photoAdherent.isNotEmpty()) {
            GlideApp.with(requireContext()).load(photoAdherent)
                    .into(requireView().findViewById<ImageView>(R.id.adherent_publication_image))
        }
    }

    /**
     * Call by the commentAdapter if user clicks on delete button
     */
    override fun deleteComment(idReponse: Int) {
        // The outcome returns through filActuCommentResult as deletedId and is applied by the
        // observer set up in onViewCreated.
        startLoading()
        val user = getUserLogged()
        if (user != null && user.token != null) {
            filAtualiteCommentViewModel.deleteCommentActualite(user.token!!, idReponse)
        } else {
            stopLoading()
        }
    }
}
