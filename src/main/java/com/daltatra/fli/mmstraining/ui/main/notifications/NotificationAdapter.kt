package com.daltatra.fli.mmstraining.ui.main.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.notifications.Notification
import com.daltatra.fli.mmstraining.ui.common.GlideApp

// View type constants for recycler view
private const val VIEW_TYPE_ITEM = 0      // Normal notification item
private const val VIEW_TYPE_EMPTY = 1     // Empty state view
private const val VIEW_TYPE_HEADER = 3    // Header item

/**
 * Notification Adapter
 * 
 * Recycler view adapter for displaying notifications.
 * Supports three view types: regular items, headers, and empty state.
 */
class NotificationAdapter(
    private val mContext: Context,
    var notifications: MutableList<Notification>,
    private val notificationsAdapterClickListener: NotificationsAdapterClickListener
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    /**
     * Interface for notification click callbacks.
     */
    interface NotificationsAdapterClickListener {
        /** Called when user clicks on a notification */
        fun onNotificaitonClick(notif: Notification)

        /** Called when user clicks the delete menu option */
        fun onDeleteClick(notifId: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        when (viewType) {
            VIEW_TYPE_EMPTY ->
                // Empty state view
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_empty, parent, false)
            VIEW_TYPE_HEADER ->
                // Header view
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_notifications_header, parent, false)

            else ->
                // Regular notification item view
                view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_notifications, parent, false)

        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Show item, empty view, or nothing
        if (notifications.size > 0)
        // This is the case when there are items available and the current holder is an ITEM holder
            holder.bind(notifications[position], mContext, notificationsAdapterClickListener)
        // This is the case when there are no items available
        // and the current holder is the EMPTY holder
        // So we don't need to bind anything more, the view has already been inflated
    }

    override fun getItemCount(): Int {
        // This hack is used to show the empty view
        return if (notifications.size == 0) 1 else notifications.size
        // Returning 1 here makes sure that the EMPTY view is created
    }

    override fun getItemViewType(position: Int): Int {
        if (notifications.size == 0) {
            // If there are no items in the notifications list,
            // show the empty view
            return VIEW_TYPE_EMPTY
        } else if (HEADER_CATEGORY == notifications[position].categorie) {
            // If the current item is a header item, return its view type
            // This is how we distinguish between ordinary and header items
            return VIEW_TYPE_HEADER
        } else {
            // If the current item is an ordinary item, return its view type
            return VIEW_TYPE_ITEM
        }
    }

    /**
     * Clear Notifications
     * 
     * Clears all notifications from the adapter.
     */
    fun clear() {
        notifications.clear()

        notifyDataSetChanged()
    }

    /**
     * Add All Notifications
     * 
     * Adds a list of notifications to the adapter.
     * 
     * @param list List of notifications to add
     */
    fun addAll(list: List<Notification>) {
        notifications.addAll(list)

        notifyDataSetChanged()
    }

    /**
     * Notification ViewHolder
     * 
     * ViewHolder for notification items. Displays notification message and image,
     * with a popup menu for delete actions.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /** TextView for notification message (absent in some layouts) */
        private val messageTextView: TextView?
        /** ImageView for notification image (absent in some layouts) */
        private val imageView: ImageView?
        /** ImageButton for showing delete menu */
        var notificationMenuButton: ImageButton? = null

        init {
            // Find all views only if they are available in the layouts
            messageTextView = itemView.findViewById(R.id.notification_message)
            imageView = itemView.findViewById(R.id.notification_image)
            notificationMenuButton = itemView.findViewById(R.id.notification_menu_button)
        }

        /**
         * Bind Notification Data
         * 
         * Binds notification data to the view holder. Sets up click listeners
         * and populates UI elements with notification information.
         * 
         * @param notif The notification to display
         * @param mContext Context used for the popup menu and image loading
         * @param notifAdapterClickListener Click listener for notification interactions
         */
        fun bind(notif: Notification, mContext: Context?, notifAdapterClickListener: NotificationsAdapterClickListener?) {

            // Set notification's message
            if (messageTextView != null) {
                messageTextView!!.text = notif.message
            }

            // Set delete menu callback
            if (notificationMenuButton != null) {
                notificationMenuButton!!.setOnClickListener { v ->
                    val wrapper = ContextThemeWrapper(mContext, R.style.AppTheme_PopupMenu)
                    val popuMenu = PopupMenu(wrapper, notificationMenuButton)

                    popuMenu.menu.add(R.string.delete)
                    popuMenu.setOnMenuItemClickListener {
                        notifAdapterClickListener?.onDeleteClick(notif.id)
                        true
                    }
                    popuMenu.show()
                }
            }

            // Set notification's image (if present)
            if (imageView != null) {
                if (mContext != null) {
                    GlideApp.with(mContext)
                            .load(notif.image)
                            .into(imageView)
                } else {
                    throw NullPointerException()
                }
            }

            // Set notification's click callback
            itemView.setOnClickListener { notifAdapterClickListener?.onNotificaitonClick(notif) }
        }
    }

    companion object {

        /** Date format pattern */
        const val FORMAT_DATE = "EEEE d MMMM yyyy"
        /** Category identifier for header items */
        const val HEADER_CATEGORY = "HEADER_NOTIFICATION"
    }
}
