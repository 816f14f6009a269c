/*
 * Declares Retrofit calls for the news feed: listing publications, liking one, and reading, saving
 * or deleting the replies under it. Every call carries the session token as a query parameter,
 * which Retrofit omits when null, and numeric ids are sent as their decimal text.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteCommentDataContainer
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteDataContainer
import com.daltatra.fli.mmstraining.data.model.filactu.FilActualiteLikeResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface FilActuMMStrainingApiService {
    @GET("MMSTRAINING_Liste_Publications.aspx")
    fun getActualites(
        @Query("token") token: String?
    ): Call<RequestResult<FilActualiteDataContainer>>

    /**
     * Unlike the other calls here, the like response is parsed straight into
     * FilActualiteLikeResult with no RequestResult wrapper.
     */
    @GET("MMSTRAINING_FilActualiteLike.aspx")
    fun setLikeActualite(
        @Query("token") token: String?,
        @Query("id_actu") idActu: Int,
        @Query("like") like: Int
    ): Call<FilActualiteLikeResult>

    @GET("MMSTRAINING_Publications_Reponses.aspx")
    fun getCommentsActualite(
        @Query("token") token: String?,
        @Query("id_actu") idactu: Int
    ): Call<RequestResult<FilActualiteCommentDataContainer>>

    /**
     * The message travels in the query string of a GET, so Retrofit URL-encodes it.
     */
    @GET("MMSTRAINING_Publications_ReponsesSave.aspx")
    fun postCommentsActualite(
        @Query("token") token: String?,
        @Query("id_actu") idactu: Int,
        @Query("message") message: String?
    ): Call<RequestResult<FilActualiteCommentDataContainer>>

    @GET("MMSTRAINING_Mes_PublicationsDelete.aspx")
    fun deleteCommentsActualite(
        @Query("token") token: String?,
        @Query("id_reponse") idReponse: Int
    ):Call<RequestResult<FilActualiteCommentDataContainer>>
}
