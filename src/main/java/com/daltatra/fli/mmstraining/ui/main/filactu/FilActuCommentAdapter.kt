/*
 * Lists the answers to a post, one row per FilActualiteCommentAnswer, with no placeholder when the
 * list is empty. ViewHolder.bind fills the text fields and loads the author's avatar through
 * Glide. When the answer's supprimer flag allows it, bind also attaches a popup menu to the row's
 * menu icon. Choosing Delete passes the answer's id to CommentActionCallback, which handles the
 * removal. clear and addAll change the list in place and redraw every row.
 */
package com.daltatra.fli.mmstraining.ui.main.filactu

import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteCommentAnswer
import com.daltatra.fli.mmstraining.ui.common.GlideApp

class FilActuCommentAdapter(private val mContext: Context, var comments: MutableList<FilActualiteCommentAnswer>, private val commentActionCallback: CommentActionCallback?) : RecyclerView.Adapter<FilActuCommentAdapter.ViewHolder>() {

    /**
     * Gets the id of the answer to remove; the adapter does not remove it from comments itself.
     */
    interface CommentActionCallback {
        fun deleteComment(idReponse: Int)
    }

    /**
     * The callback is handed over at creation, so every holder's menu reports to the same
     * receiver.
     */
    class ViewHolder(itemView: View, private val commentActionCallback: CommentActionCallback?) : RecyclerView.ViewHolder(itemView) {

        private val messageTextView: TextView?
        private val avatarImageView: ImageView?
        private val pseudoTextView: TextView?
        private val dateTextView: TextView?
        private val menuImageView: ImageView?

        init {
            messageTextView = itemView.findViewById(R.id.comment_reponse_text)
            avatarImageView = itemView.findViewById(R.id.comment_adherent_reponse_image)
            pseudoTextView = itemView.findViewById(R.id.comment_reponse_author)
            dateTextView = itemView.findViewById(R.id.comment_reponse_date)
            menuImageView = itemView.findViewById(R.id.comment_menu)

        }

        fun bind(reponse: FilActualiteCommentAnswer, mContext: Context?) {

            messageTextView?.setText(reponse.message)
            pseudoTextView?.setText(reponse.pseudo)
            dateTextView?.setText(reponse.date)

            // Only the value "0" hides the menu. Any other value, including an empty string, shows
            // it.
            if(reponse.supprimer == "0") {
                menuImageView?.visibility = View.GONE
            }else {
                menuImageView?.visibility = View.VISIBLE
                // The themed wrapper sets the look of the popup built next.
                val context: Context = ContextThemeWrapper(
                    mContext,
                    R.style.AlertDialogCustom
                )

                // A new popup is built on every bind, anchored to the menu icon, with a single
                // Delete entry.
                val menu = PopupMenu(context, menuImageView)
                menu.menu.add(R.string.delete)

                menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    // The menu has only one entry, so any selection means delete. Returning true
                    // marks the click as handled.
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        commentActionCallback?.deleteComment(reponse.id)
                        return true
                    }
                })

                menuImageView?.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        menu.show()
                    }
                })
            }

            val photoAdherent = reponse.photoAdherent
            // The avatar is loaded only when a context exists and the photo URL is not empty.
            if (mContext != null && photoAdherent != null && photoAdherent.length > 0) {
                if(avatarImageView != null) {
                    GlideApp.with(mContext)
                        .load(photoAdherent)
                        .into(avatarImageView)
                }
            } else if (avatarImageView != null) {
                // Clearing cancels any pending load and empties the image, so a recycled row does
                // not keep the previous author's avatar.
                GlideApp.with(avatarImageView.context).clear(avatarImageView)
            }
        }
    }

    fun clear(){
        this.comments.clear()
        this.notifyDataSetChanged()
    }

    fun addAll(list:MutableList<FilActualiteCommentAnswer>){
        this.comments.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // This guard mirrors FilActuAdapter, although here an empty list gives zero rows and bind
        // is not reached.
        if(comments.size > 0) {
            viewHolder.bind(comments[position], mContext)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fil_actualite_comment, parent, false)
        return ViewHolder(view, commentActionCallback)
    }

    /**
     * Unlike FilActuAdapter, an empty list yields no rows at all.
     */
    override fun getItemCount(): Int {
        return comments.size
    }
}
