/*
 * Declares Retrofit calls for the online-course screens: the menu, favourite menus, live videos,
 * videos of one menu entry, and a programme favourite toggle. Each method only builds a Call that
 * sends nothing until executed or enqueued, and Retrofit drops any null query value.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.VideoElementDataContainer
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieFavorisMenuDataContainer
import com.daltatra.fli.mmstraining.data.model.cours.CoursCategorieMenuDataContainer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CoursEnLigneMMStrainingApiService {
    @GET("MMSTRAINING_Menu_Entrainement.aspx")
    fun getCoursEnLigneMenu(
        @Query("token") token: String?
    ): Call<RequestResult<CoursCategorieMenuDataContainer>>

    @GET("MMSTRAINING_MenuFavoris.aspx")
    fun getCoursEnLigneFavoris(
        @Query("token") token: String?
    ): Call<RequestResult<CoursCategorieFavorisMenuDataContainer>>

    @GET("MMSTRAINING_VIDEO_LIGNE_LIVE.aspx")
    fun getVideoLive(
        @Query("token") token: String?
    ): Call<RequestResult<VideoElementDataContainer>>

    /**
     * refMenu goes in the ref_menu parameter alongside the token.
     */
    @GET("MMSTRAINING_VIDEO_LIGNE.aspx")
    fun getVideoByMenu(
        @Query("token") token: String?,
        @Query("ref_menu") refMenu: String?
    ): Call<RequestResult<VideoElementDataContainer>>

    /**
     * Although it changes data, it is sent as a GET, so the programme id and favoris value travel
     * in the URL.
     */
    @GET("MMSTRAINING_WorkoutFavoris.aspx")
    fun postTrainingFavoris(
        @Query("token") token: String?,
        @Query("id_programme") programId: String?,
        @Query("favoris") favoris: Int
    ):Call<RequestResult<Any>>
}
