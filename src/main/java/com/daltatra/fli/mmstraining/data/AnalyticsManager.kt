/*
 * Sends the app's user events to Firebase Analytics through static companion methods, so callers
 * need no instance. Each public method builds an optional Bundle of string or int parameters and
 * passes it with an EventName to the private log helper, whose tag becomes the Firebase event
 * name. setUserInfo separately attaches the user's id to events logged after it. No state is kept
 * between calls, and no call order is required.
 */
package com.daltatra.fli.mmstraining.data

import android.os.Bundle

import com.daltatra.fli.mmstraining.data.model.User
import com.daltatra.fli.mmstraining.data.model.UserDataContainer
import com.daltatra.fli.mmstraining.data.model.profile.UserProfileDataContainer
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class AnalyticsManager {

    companion object{

        fun logOpen(){
            log(EventName.APP_OPEN)
        }

        /**
         * type may be null, in which case the "type" key is stored with a null value.
         */
        fun logLogin(type : String?){
            val bundle = Bundle()
            bundle.putString("type", type)
            log(EventName.LOGIN,bundle)
        }

        fun logRegister(user : UserProfileDataContainer, result : UserDataContainer){
            val bundle = Bundle()
            bundle.putString("birthDate",user.user.naiss)
            bundle.putString("sex",user.user.sexe)
            bundle.putString("weight",user.user.poids)
            bundle.putString("size",user.user.taille)
            // Only the first entry with etat 1 is sent, and if none matches, the key is left out
            // of the bundle entirely.
            user.cadence.find { it.etat == 1 }?.let { bundle.putInt("cadence",it.idCadence) }
            user.niveau.find { it.etat == 1 }?.let { bundle.putInt("level",it.idNiveau) }
            user.objectif.find { it.etat == 1 }?.let { bundle.putInt("objectif",it.idObjectif) }
            // All selected practice ids are joined with commas, so selected ids 3 and 7 give
            // "3,7"; the key is sent even when nothing is selected.
            bundle.putString("sport",user.pratiquesport.filter { it.etat == 1 }.map { it.idPratique }.joinToString(","))
            bundle.putString("weight",user.user.poids)

            bundle.putString("connectionType",result.user.connexionType)
            // The same bundle is logged under two event names, so each registration produces two
            // events.
            log(EventName.REGISTRATION,bundle)
            log(EventName.SIGN_UP,bundle)
        }

        fun logNavigation(type : String){
            val bundle = Bundle()
            bundle.putString("type", type)
            log(EventName.NAVIGATION,bundle)
        }

        fun logNavigationCours(cours : String){
            val bundle = Bundle()
            bundle.putString("category",cours)
            log(EventName.NAVIGATION_COURS,bundle)
        }

        fun logNavigationWorkout(type : String){
            val bundle = Bundle()
            bundle.putString("type", type)
            log(EventName.NAVIGATION_WORKOUT,bundle)
        }

        fun logFinish(type : String, category : String){
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("category", category)
            log(EventName.FINISH_WORKOUT,bundle)
        }

        fun logPaymentSuccess(source : String, type : String){
            val bundle = Bundle()
            bundle.putString("source", source)
            bundle.putString("type", type)
            log(EventName.DONNEE_PAIEMENT,bundle)
        }

        fun logProfileSaved(){
            log(EventName.PROFIL_SPORTIF)
        }

        fun logObjectifSaved(obj : String){
            val bundle = Bundle()
            bundle.putString("liste_objectif", obj)
            log(EventName.OBJECTIFS,bundle)
        }

        fun logNiveauSaved(obj : String){
            val bundle = Bundle()
            bundle.putString("niveau", obj)
            log(EventName.NIVEAU,bundle)
        }

        fun logPratiqueSaved(obj : String){
            val bundle = Bundle()
            bundle.putString("pratique", obj)
            log(EventName.PRATIQUE,bundle)
        }

        fun logFrequenceSaved(obj : String){
            val bundle = Bundle()
            bundle.putString("frequence", obj)
            log(EventName.FREQUENCE,bundle)
        }

        fun logDeconnexion(){
            log(EventName.DECONNEXION)
        }

        /**
         * A null bundle sends the event without parameters, as logOpen, logProfileSaved and
         * logDeconnexion do.
         */
        private fun log(event: EventName, bundle: Bundle? = null){
            Firebase.analytics.logEvent(event.tag,bundle)
        }

        fun setUserInfo(user : User){
            // The id is converted with toString because setUserId takes a String.
            Firebase.analytics.setUserId(user.userId.toString())
        }
    }
}
