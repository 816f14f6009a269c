/*
 * Declares the workout, training-plan and subscription endpoints that MMStrainingApiService
 * inherits. The first four methods let Gson decode the reply into
 * RequestResult<WorkoutDataContainer>. Every later method returns the raw JsonElement, so the
 * caller must read fields from the tree itself. Most later methods take non-null Strings, so
 * callers must supply every query value, whereas nullable arguments in the typed methods are
 * dropped from the URL when null. Several endpoints come as triathlon, CAP and rower variants with
 * identical parameters that differ only in the path.
 */
package com.daltatra.fli.mmstraining.data.network

import com.daltatra.fli.mmstraining.data.model.RequestResult
import com.daltatra.fli.mmstraining.data.model.workout.WorkoutDataContainer
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface WorkoutMMStrainingApiService{
    @GET("MMSTRAINING_Workout.aspx")
    fun getWorkoutList(
        @Query("token") token: String?,
        @Query("type") type: String?
    ): Call<RequestResult<WorkoutDataContainer>>

    @GET("MMSTRAINING_WorkoutStartProgrammeCardiotraining.aspx")
    fun getCardioTrainingWorkout(
        @Query("token") token: String?,
        @Query("id_cardiotraining") idCardio: String?
    ): Call<RequestResult<WorkoutDataContainer>>

    /**
     * Hits the same path with the same query name as getWorkoutResumeFitness below; this method
     * returns the typed wrapper, that one the raw tree.
     */
    @GET("MMSTRAINING_WorkoutStartProgrammeFitness.aspx")
    fun getFitnessWorkout(
        @Query("token") token: String?,
        @Query("id_fitness") idFitness: String?
    ): Call<RequestResult<WorkoutDataContainer>>

    @GET("MMSTRAINING_WorkoutProgrammeMusculation.aspx")
    fun getMusculationWorkout(
        @Query("token") token: String?,
        @Query("id_musculation") idMusculation: String?
    ): Call<RequestResult<WorkoutDataContainer>>

    /**
     * Here the token is non-null, unlike in the typed calls above, and the reply comes back as an
     * untyped JsonElement.
     */
    @GET("MMSTRAINING_Programme_Entrainement_Personnalise.aspx")
    fun getPlan(
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Deletion goes through a GET; id_plan, categorie and token are all required and sent as query
     * parameters.
     */
    @GET("MMSTRAINING_Delete_Plan.aspx")
    fun deletePlan(
        @Query("id_plan") id_plan: String,
        @Query("categorie") categorie: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Objectif_Cardio_Triathlon.aspx")
    fun getObjectiveCardioThriatlon(
        @Query("categorie") categorie: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Objectif_Cardio_Rameur.aspx")
    fun getObjectiveCardioRower(
        @Query("categorie") categorie: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Objectif_Cardio_CAP.aspx")
    fun getObjectiveCardioCap(
        @Query("categorie") categorie: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Creates a plan from a program id and a training date. The date string is passed through
     * unchanged, so the caller formats it; the CAP and rower variants below take the same three
     * values.
     */
    @GET("MMSTRAINING_Creation_Plan_Entrainement_Triathlon.aspx")
    fun createPlanTrainingTriathlon(
        @Query("id_programme") programId: String,
        @Query("date_entrainement") date: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Creation_Plan_Entrainement_CAP.aspx")
    fun createPlanTrainingCap(
        @Query("id_programme") programId: String,
        @Query("date_entrainement") date: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Creation_Plan_Entrainement_Rameur.aspx")
    fun createPlanTrainingRower(
        @Query("id_programme") programId: String,
        @Query("date_entrainement") date: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Fetches one plan by categorie and id_plan; the CAP and rower methods below use the same
     * three query names.
     */
    @GET("MMSTRAINING_Plan_Entrainement_Triathlon.aspx")
    fun getPlanTrainingThriathlon(
        @Query("categorie") categorie: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Plan_Entrainement_CAP.aspx")
    fun getPlanTrainingCAP(
        @Query("categorie") categorie: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_Plan_Entrainement_Rameur.aspx")
    fun getPlanTrainingRameur(
        @Query("categorie") categorie: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * The fitness, musculation and cardio-training lists all take the same four values (temps,
     * niveau, id_type and token) and differ only in path.
     */
    @GET("MMSTRAINING_WorkoutProgrammeFitness2.aspx")
    fun getWorkoutFitness(
        @Query("temps") temps: String,
        @Query("niveau") niveau: String,
        @Query("id_type") id_type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * The argument named type is sent as id_fitness; the cardio-training and musculation detail
     * calls below follow the same pattern with their own id names.
     */
    @GET("MMSTRAINING_WorkoutDetailTermineFitness.aspx")
    fun WorkoutDetailTermineFitness(
        @Query("id_fitness") type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Detail of a finished session, keyed by both id_programme and id_plan; the CAP and rower
     * variants mirror it.
     */
    @GET("MMSTRAINING_DetailTermineTriathlon.aspx")
    fun getCardioTriathlonDetail(
        @Query("id_programme") id_programme: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_WorkoutDetailTermineCardioTraining.aspx")
    fun WorkoutDetailTermineCardioTraining(
        @Query("id_cardiotraining") type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_WorkoutProgrammeMusculation2.aspx")
    fun getWorkoutMusculation(
        @Query("temps") temps: String,
        @Query("niveau") niveau: String,
        @Query("id_type") id_type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_WorkoutProgrammeCardioTraining2.aspx")
    fun getWorkout(
        @Query("temps") temps: String,
        @Query("niveau") niveau: String,
        @Query("id_type") id_type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_WorkoutDetailTermineMusculation.aspx")
    fun WorkoutDetailTermineMusculation(
        @Query("id_musculation") type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_MASTER_HOME2.aspx")
    fun gethome2(
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Calls the same payment path and query names as setPayment in MMStrainingApiService, but
     * requires non-null values and returns raw JSON.
     */
    @GET("MMSTRAINING_Paiement.aspx")
    fun pay(
        @Query("token") token: String,
        @Query("duree") duree: String,
        @Query("abonne") abonne: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_WorkoutStartProgrammeFitness.aspx")
    fun getWorkoutResumeFitness(
        @Query("id_fitness") type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * This path includes Start, so it differs from getMusculationWorkout, which calls the
     * programme path without it.
     */
    @GET("MMSTRAINING_WorkoutStartProgrammeMusculation.aspx")
    fun getWorkoutResumeMuscu(
        @Query("id_musculation") type: String,
        @Query("token") token: String
    ): Call<JsonElement>
    @GET("MMSTRAINING_WorkoutStartProgrammeCardioTraining.aspx")
    fun getWorkoutResumeCardio(
        @Query("id_cardiotraining") type: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_DetailTermineCAP.aspx")
    fun getCardioCapDetail(
        @Query("id_programme") id_programme: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    @GET("MMSTRAINING_DetailTermineRameur.aspx")
    fun getCardioRowerDetail(
        @Query("id_programme") id_programme: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Sends a session rating; all six values are required strings, so the caller must convert
     * numbers such as note to text first.
     */
    @GET("MMSTRAINING_WorkoutNoteSeance.aspx")
    fun workoutNoteSeance(
        @Query("id_programme") id_programme: String,
        @Query("workout") workout: String,
        @Query("domaine") domaine: String,
        @Query("note") note: String,
        @Query("categorie") categorie: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * Records a completed session; calorie and valide are strings too, so the caller formats them
     * before the call.
     */
    @GET("MMSTRAINING_SEANCE_EFFECTUEE.aspx")
    fun postCardio(
        @Query("id_programme") id_programme: String,
        @Query("id_plan") id_plan: String,
        @Query("categorie") categorie: String,
        @Query("calorie") calorie: String,
        @Query("valide") valide: String,
        @Query("token") token: String
    ): Call<JsonElement>
    /**
     * Sends a rower time for a plan; tempsrameur is passed as given, with no conversion here.
     */
    @GET("MMS_TEST_RAMEUR.aspx")
    fun postRowerTime(
        @Query("tempsrameur") tempsrameur: String,
        @Query("id_plan") id_plan: String,
        @Query("token") token: String
    ): Call<JsonElement>

    /**
     * The only raw-JSON call whose token may be null; in that case Retrofit omits token and sends
     * just deviceToken, which is supplied through the argument named type.
     */
    @GET("MMSTRAINING_VerifAbonnement.aspx")
    fun getVerifAbonnement(
        @Query("deviceToken") type: String,
        @Query("token") token: String?
    ): Call<JsonElement>

}
