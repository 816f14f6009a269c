/*
 * Declares the Retrofit interface through which the app reaches its server. It inherits the
 * profile, workout and three other endpoint interfaces, and adds login, password reset, planning,
 * nutrition and payment requests. The companion's invoke builds a Gson-backed Retrofit client and
 * returns its generated implementation. Each method returns an unstarted Call that sends nothing
 * until execute or enqueue runs on it.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.UserDataContainer
import com.daltatra.fli.mmstraining.data.model.cours.MonTrainer
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionDataContainer
import com.google.gson.GsonBuilder
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Default base URL, used only when the mmstraining.api.url system property is not set; Retrofit
 * resolves every relative endpoint path below against it.
 */
const val URL = "https://board.fitapp.example/api/mobile/"


interface MMStrainingApiService
    : ProfileMMStrainingApiService,
    FilActuMMStrainingApiService,
    CoursEnLigneMMStrainingApiService,
    WorkoutMMStrainingApiService,
    NotificationsMMStrainingApiService
{
    // POST with no body: the email travels only as a query parameter, and a null email is left out
    // of the URL entirely.
    @POST("MMSTRAINING_mdp_oublie.aspx")
    fun getPassword(
        @Query("email") email: String?
    ): Call<RequestResult<Any>>

    // Form-encoded: mdp goes in the request body, while email and deviceToken are appended to the
    // URL after the fixed isIOS=0. Retrofit rejects a form-encoded method that has no @Field, so
    // mdp cannot simply be moved to the query.
    @FormUrlEncoded
    @POST("MMSTraining_Connexion.aspx?isIOS=0")
    fun login(
        @Query("email") email: String?,
        @Field("mdp") mdp: String?,
        @Query("deviceToken") deviceToken: String?
    ): Call<RequestResult<UserDataContainer>>

    // Unlike login, this method and loginGoogle send every value, including mdp, as query
    // parameters with no body; any null argument is dropped from the URL.
    @POST("MMSTraining_Connexion.aspx?isIOS=0&type=Facebook")
    fun loginFB(
        @Query("email") email: String?,
        @Query("mdp") mdp: String?,
        @Query("deviceToken") deviceToken: String?,
        @Query("id_gaf") id_gaf: String?,
        @Query("token_gaf") token_gaf: String?
    ): Call<RequestResult<UserDataContainer>>

    @POST("MMSTraining_Connexion.aspx?isIOS=0&type=Google")
    fun loginGoogle(
        @Query("email") email: String?,
        @Query("mdp") mdp: String?,
        @Query("deviceToken") deviceToken: String?,
        @Query("id_gaf") id_gaf: String?,
        @Query("token_gaf") token_gaf: String?
    ): Call<RequestResult<UserDataContainer>>

    @GET("MMSTRAINING_PLANNING.aspx")
    fun  getTrainingPlanning(
        @Query("token") token: String?
    ): Call<RequestResult<MonTrainer>>


    @GET("MMSTRAINING_NUTRITION_FAVORIS.aspx")
    fun setFavorisNutrition(
        @Query("token") token: String?,
        @Query("ref_nutrition") refNutrition: Int,
        @Query("favo") favoris: Int
    ): Call<RequestResult<Any>>

    @GET("MMSTRAINING_NUTRITION.aspx")
    fun getNutrition(
        @Query("token") token: String?,
        @Query("categorie") categorie: String?,
        @Query("repas") repas: String?
    ): Call<RequestResult<NutritionDataContainer>>

    @GET("MMSTRAINING_Planning_Effectue.aspx")
    fun setTrainingPlanningDone(
        @Query("token") token: String?,
        @Query("type") type: String?,
        @Query("categorie") categorie: String?,
        @Query("id_programme") idProgramme: String?
    ): Call<RequestResult<Any>>

    @GET("MMSTRAINING_Paiement.aspx")
    fun setPayment(
        @Query("token") token: String?,
        @Query("duree") type: String?,
        @Query("abonne") categorie: String?
    ): Call<RequestResult<Any>>

    @GET("MMSTRAINING_EchecPaiement.aspx")
    fun declarePaymentError(
        @Query("token") token: String?
    ): Call<RequestResult<Any>>
    companion object {
        // Builds a new Gson and Retrofit on every call, so a caller that wants one shared client
        // must keep the returned instance. A property override must end in a slash, or Retrofit's
        // baseUrl throws.
        operator fun invoke(): MMStrainingApiService {
            // Response dates must be day-first with a 24-hour clock; a Date field whose text does
            // not match this pattern makes Gson fail to parse the response.
            val gson = GsonBuilder()
                .setDateFormat("dd/MM/yyyy HH:mm:ss")
                .create()
            return Retrofit.Builder()
                .baseUrl(System.getProperty("mmstraining.api.url", URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(MMStrainingApiService::class.java)
        }
    }
}
