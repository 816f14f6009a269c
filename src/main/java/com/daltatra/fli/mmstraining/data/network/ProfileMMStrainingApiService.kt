/*
 * Declares the profile and account endpoints that MMStrainingApiService inherits, so they are
 * called through the client its companion builds. Most calls identify the user with a token query
 * parameter; registration, the email check and profile options do not. Replies are decoded into
 * RequestResult wrappers, and the update calls return a UserProfileDataContainer.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.UserDataContainer
import com.daltatra.fli.mmstraining.data.model.profile.ProfileOptions
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ProfileMMStrainingApiService {

    @GET("MMSTRAINING_Mon_Profil.aspx")
    fun getProfile(
        @Query("token") token: String?
    ): Call<RequestResult<UserProfileDataContainer>>

    /**
     * Every value is marked encoded, so Retrofit inserts it verbatim and the caller must
     * percent-encode it first. For example, an email containing a plus sign has to be passed as
     * %2B, or it may be read as a space. The password goes in the form body; everything else goes
     * in the URL after isIOS=0.
     */
    @FormUrlEncoded
    @POST("MMSTraining_Inscription.aspx?isIOS=0")
    fun inscription(
        @Query("Naiss", encoded = true) naiss: String?,
        @Query("devicetoken", encoded = true) devicetoken: String?,
        @Query("email", encoded = true) email: String?,
        @Field("password", encoded = true) password: String?,
        @Query("prenom", encoded = true) prenom: String?,
        @Query("nom", encoded = true) nom: String?,
        @Query("sexe", encoded = true) sexe: String?,
        @Query("taille", encoded = true) taille: String?,
        @Query("poids", encoded = true) poids: String?,
        @Query("niveau", encoded = true) niveau: String?,
        @Query("cadence", encoded = true) cadence: String?,
        @Query("liste_objectif", encoded = true) listeObjectif: String?,
        @Query("liste_sport", encoded = true) listeSport: String?,
        @Query("type", encoded = true) type: String?,
        @Query("id_gaf", encoded = true) idGAF: String?,
        @Query("token_gaf", encoded = true) tokenGAF: String?

    ): Call<RequestResult<UserDataContainer>>

    /**
     * The only call in this interface with no parameters at all, so it needs no token.
     */
    @GET("MMSTraining_Profil.aspx")
    fun getProfilOptions(
    ): Call<RequestResult<ProfileOptions>>

    /**
     * The photo value goes in the form-encoded body rather than the URL, while the token stays a
     * query parameter.
     */
    @FormUrlEncoded
    @POST("MMSTraining_Update_Photo.aspx")
    fun updatePhoto(
        @Query("token") token: String?,
        @Field("photo") photo: String?
    ): Call<RequestResult<Any>>

    /**
     * The argument named type is sent under the query name notif_settings.
     */
    @GET("MMSTRAINING_NotifSettings.aspx")
    fun changeNotificationPref(
        @Query("token") token: String?,
        @Query("notif_settings") type: String?
    ):Call<RequestResult<Any>>

    /**
     * Both the new and the old password travel in the form body; only the token is placed in the
     * URL.
     */
    @FormUrlEncoded
    @POST("MMSTraining_Modifier_MDP.aspx")
    fun updatePassword(
        @Query("token") token: String?,
        @Field("mdp") password: String?,
        @Field("oldPassword") oldPassword: String?
    ): Call<RequestResult<Any>>

    /**
     * POST with no body: both values ride in the URL and, because they are marked encoded, must
     * already be percent-encoded by the caller.
     */
    @POST("MMSTRAINING_VerificationEmail.aspx")
    fun checkEmail(
        @Query("email", encoded = true) email: String?,
        @Query("id_gaf", encoded = true) idGAF: String?
    ):Call<RequestResult<Any>>

    /**
     * The report text in contenu is sent in the URL; Retrofit percent-encodes it because encoded
     * is not set.
     */
    @POST("MMSTRAINING_signaler.aspx")
    fun makeSignalement(
        @Query("token") token: String?,
        @Query("categorie") categorie: String?,
        @Query("contenu") contenu: String?
    ): Call<RequestResult<Any>>

    /**
     * A GET that changes data; each null argument is dropped from the query, so only the non-null
     * fields are sent.
     */
    @GET("MMSTraining_Update_Info.aspx")
    fun updateProfile(
        @Query("token") token: String?,
        @Query("prenom") prenom: String?,
        @Query("nom") nom: String?,
        @Query("sexe") sexe: String?,
        @Query("taille") taille: String?,
        @Query("poids") poids: String?,
        @Query("naiss") dateNaiss: String?
    ): Call<RequestResult<UserProfileDataContainer>>

    /**
     * The Int parameter cannot be null, so niveau is always sent; for example, 3 yields niveau=3.
     * The same holds for the cadence and objectif updates below.
     */
    @GET("MMSTRAINING_Update_NiveauSportif_Save.aspx")
    fun updateNiveauSportif(
        @Query("token") token: String?,
        @Query("niveau") niveau: Int
    ): Call<RequestResult<UserProfileDataContainer>>

    @GET("MMSTRAINING_Update_CadenceSportif_Save.aspx")
    fun updateCadenceSportif(
        @Query("token") token: String?,
        @Query("cadence") cadence: Int
    ): Call<RequestResult<UserProfileDataContainer>>

    @GET("MMSTRAINING_Update_PratiqueSportif_Save.aspx")
    fun updatePratiqueSportif(
        @Query("token") token: String?,
        @Query("liste_sport") sports: String?
    ): Call<RequestResult<UserProfileDataContainer>>

    @GET("MMSTRAINING_Update_ObjectifSportif_Save.aspx")
    fun updateObjectifSportif(
        @Query("token") token: String?,
        @Query("liste_objectif") objectifs: Int
    ): Call<RequestResult<UserProfileDataContainer>>

}
