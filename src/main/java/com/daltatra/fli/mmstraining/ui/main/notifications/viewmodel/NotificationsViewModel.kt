/*
 * Wraps four notification requests to the API service and turns every outcome into a result object
 * posted to one of two LiveData streams: one for the notification list and one for the
 * notification count. Each request is enqueued asynchronously, and its callbacks set value
 * directly, which relies on Retrofit delivering callbacks on the Android main thread. Every
 * response is checked in the same order: first HTTP success with a non-null body, then the
 * server's isLogged flag, and only then the payload. markAsRead and delete read the last posted
 * list back out of notificationsResult, so they can only carry a list forward after
 * getNotifications has succeeded.
 */
package com.daltatra.fli.mmstraining.ui.main.notifications.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.notifications.NotificationDataContainer
import com.daltatra.fli.mmstraining.data.model.notifications.NotificationNumberDataContainer
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Each method passes its token straight to the matching call on the injected service.
 */
class NotificationsViewModel(private val mmstrainingApiService: MMStrainingApiService): ViewModel() {

    /**
     * Holds the latest list outcome. markAsRead and delete both read and replace it, so any branch
     * that leaves out success clears the list for observers.
     */
    private val _notificationsResult = MutableLiveData<NotificationsResult>()
    val notificationsResult: LiveData<NotificationsResult> = _notificationsResult

    private val _notificationsNumberResult = MutableLiveData<NotificationNumberResult>()
    val notificationsNumberResult: LiveData<NotificationNumberResult> = _notificationsNumberResult

    fun getNotifications(token: String){
        mmstrainingApiService.getNotifications(token).enqueue(object: Callback<RequestResult<NotificationDataContainer>>{
            // A network failure posts an error with no list, and isFromRefresh is false here,
            // while the logged-in success branch sets it to true.
            override fun onFailure(call: Call<RequestResult<NotificationDataContainer>>, t: Throwable) {
                // error
                _notificationsResult.value = NotificationsResult(error = R.string.error_get_notifs, isFromRefresh = false)
            }

            override fun onResponse(call: Call<RequestResult<NotificationDataContainer>>, response: Response<RequestResult<NotificationDataContainer>>) {
                val notifsResult: RequestResult<NotificationDataContainer>? = response.body()
                if(response.isSuccessful && notifsResult != null){
                    if(notifsResult.isLogged){
                        // manageNotifications runs on the payload before it is posted, so
                        // observers see the data after that call.
                        notifsResult.data?.manageNotifications()
                        _notificationsResult.value = NotificationsResult(success = notifsResult.data, hasPayed = notifsResult.payer, isFromRefresh = true, isLogged = true)
                    }else{
                        // A logged-out answer sets only isLogged = false, and every other field
                        // takes its default from NotificationsResult.
                        _notificationsResult.value = NotificationsResult(isLogged = false)
                    }
                }else{
                    // error
                    _notificationsResult.value = NotificationsResult(error = R.string.error_get_notifs)
                }
            }

        })
    }

    fun markAsRead(token: String)
    {
        mmstrainingApiService.markNotificationsAsRead(token).enqueue(object: Callback<RequestResult<Any>>{
            // On failure, this keeps the current list by copying success from the last posted
            // value, so the screen can show the error next to the existing notifications.
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                // error
                _notificationsResult.value = NotificationsResult(success = notificationsResult.value?.success, error = R.string.error_markRead_notif)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                val notifsResult: RequestResult<Any>? = response.body()
                if(response.isSuccessful && notifsResult != null){
                    if(notifsResult.isLogged){
                        // Only the list is carried over, so error and the other flags return to
                        // their defaults.
                        _notificationsResult.value = NotificationsResult(success = notificationsResult.value?.success)
                    }else{
                        _notificationsResult.value = NotificationsResult(isLogged = false)
                    }
                }else{
                    // error
                    _notificationsResult.value = NotificationsResult(success = notificationsResult.value?.success, error = R.string.error_markRead_notif)
                }
            }

        })
    }

    fun delete(token: String, idNotification: Int)
    {
        mmstrainingApiService.deleteNotification(token, idNotification).enqueue(object: Callback<RequestResult<Any>>{
            // Unlike in markAsRead, a failed delete posts the error without the list.
            override fun onFailure(call: Call<RequestResult<Any>>, t: Throwable) {
                // error
                _notificationsResult.value = NotificationsResult(error = R.string.error_delete_notif)
            }

            override fun onResponse(call: Call<RequestResult<Any>>, response: Response<RequestResult<Any>>) {
                val notifsResult: RequestResult<Any>? = response.body()
                if(response.isSuccessful && notifsResult != null){
                    // Remove the deleted notification from the current list
                    _notificationsResult.value = _notificationsResult.value?.apply {
                        // The filter keeps every notification whose id differs. For example, ids
                        // 3, 5 and 7 with idNotification 5 leave 3 and 7. With no prior value or
                        // list, the result is null and nothing is changed.
                        val newNotif = success?.notifications?.let{notifications -> notifications.filter { it.id != idNotification } }
                        // The filtered list is written in place into the existing success
                        // container, so the rebuilt result on the next lines carries it.
                        newNotif?.let { success?.notifications = it }
                    }?.copy(error = null)
                    // This check runs after the trimmed list has already been posted once, so a
                    // single delete can notify observers twice.
                    if(notifsResult.isLogged){
                        _notificationsResult.value = NotificationsResult(success = notificationsResult.value?.success )
                    }else{
                        _notificationsResult.value = NotificationsResult(isLogged = false)
                    }
                }else{
                    // error
                    _notificationsResult.value = NotificationsResult(error = R.string.error_delete_notif)
                }
            }

        })
    }

    /**
     * Fetches the notification count into the separate count stream, using the same error string
     * as the list fetch.
     */
    fun getNbNotif(token: String)
    {
        mmstrainingApiService.getNbNotifications(token).enqueue(object: Callback<RequestResult<NotificationNumberDataContainer>>{
            override fun onFailure(call: Call<RequestResult<NotificationNumberDataContainer>>, t: Throwable) {
                // error
                _notificationsNumberResult.value = NotificationNumberResult(error = R.string.error_get_notifs)
            }

            override fun onResponse(call: Call<RequestResult<NotificationNumberDataContainer>>, response: Response<RequestResult<NotificationNumberDataContainer>>) {
                val notifsResult: RequestResult<NotificationNumberDataContainer>? = response.body()
                if(response.isSuccessful && notifsResult != null){
                    if(notifsResult.isLogged){
                        _notificationsNumberResult.value = NotificationNumberResult(success = notifsResult.data)
                    }else{
                        _notificationsNumberResult.value = NotificationNumberResult(isLogged = false)
                    }
                }else{
                    // error
                    _notificationsNumberResult.value = NotificationNumberResult(error = R.string.error_get_notifs)
                }
            }

        })
    }
}
