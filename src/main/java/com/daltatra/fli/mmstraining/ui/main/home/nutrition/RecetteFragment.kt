/*
 * Shows one recipe's details and lets the user switch it in or out of their favourites. The recipe
 * is built from raw bundle strings when the arguments hold a "titre" key; otherwise it comes from
 * the typed navigation argument. Its fields fill the text views, and Glide loads its pictures. A
 * tap on the heart icon sends the opposite favourite value through the view model. The observed
 * result then updates the flag and icon, shows the error, or logs the user out, and an atomic flag
 * blocks new taps until that result arrives.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.common.GlideApp
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel.NutritionViewModel
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel.NutritionViewModelFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

class RecetteFragment : BaseMMStrainingFragment(){

    private lateinit var nutritionViewModel: NutritionViewModel
    /**
     * Only read when the bundle has no "titre" key.
     */
    val args : RecetteFragmentArgs by navArgs()
    var nutrition: Nutrition = Nutrition()
    /**
     * True while no favourite request is in flight. A tap sets it to false; each observed result,
     * or a tap with no token, sets it back to true.
     */
    private val canClick = AtomicBoolean(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    setHasOptionsMenu(true)
    // Scoped to this fragment through the factory, so it is shared by the observer and the click
    // listener set up below.
    nutritionViewModel =
        ViewModelProvider(this, NutritionViewModelFactory()).get(NutritionViewModel::class.java)
}

override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
): View {
    return inflater.inflate(R.layout.fragment_recette, container, false)
}

override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val recette: Nutrition

    // Builds the recipe field by field from plain strings. A missing key makes toString() on null
    // give the text "null". Fields not copied here keep the values from Nutrition().
    if (requireArguments().containsKey("titre")) {
        recette = Nutrition()
        recette.ingredient = arguments?.getString("ingredient").toString()
        recette.contenu = arguments?.getString("contenu").toString()
        recette.categorie = arguments?.getString("categorie").toString()
        recette.titre = arguments?.getString("titre").toString()
        recette.image = arguments?.getString("image").toString()
        recette.nbpersonne = arguments?.getString("nbpersonne").toString()
    } else {
        recette = args.recette
    }

    val nutritionTitre = requireView().findViewById<TextView>(R.id.nutrition_titre)
    nutritionTitre.text = recette.titre
    val nutritionFavoris = requireView().findViewById<ImageView>(R.id.nutrition_favoris_image)
    nutritionFavoris.setImageResource(recette.resourceForFavoris)
    // S'il n'y a pas de calorie, ne pas afficher de calorie.
        if(recette.calorie != null){
            // For example, a calorie value of "350" is shown as "350/pers".
            requireView().findViewById<TextView>(R.id.nutrition_calorie).text =
                String.format(Locale.FRENCH, "%s/pers", recette.calorie)
        }
        else{
            requireView().findViewById<TextView>(R.id.nutrition_calorie).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.ingredients).text =
                recette.ingredient
        requireView().findViewById<TextView>(R.id.recette_contenu).text =
                recette.contenu
        // Charge l'images des recettes
        if (context != null){
            // Both image loads are skipped when the fragment has no context. Here nbpersonne is
            // used as an image source, not as a count.
            GlideApp.with(requireContext())
                    .load(recette.image)
                    .centerCrop()
                    .into(requireView().findViewById(R.id.nutrition_image))
        // Charge l'image du nombre de personne de la recette
        GlideApp.with(requireContext())
                .load(recette.nbpersonne)
                .into(requireView().findViewById(R.id.nutrition_personne_image))
    }
    // Met à jour le favoris après la réponse du serveur
    nutritionViewModel.nutritionViewModelResult.observe(
            viewLifecycleOwner,
            Observer { result ->
                stopLoading()
                // Tapping is allowed again before the result is checked, so a failed request can
                // be retried.
                canClick.set(true)

                result?.let {


                    // A result whose user is no longer logged in skips the favourite update and
                    // forces a logout instead.
                    if (it.isLogged) {
                        if (it.error != null) {
                            showFailed(it.error)
                        } else {
                            // The local flag is flipped only on success. The request sent
                            // toggleFavoris() without storing it, so both sides now hold the same
                            // value.
                            recette.favoris = recette.toggleFavoris()
                            val favoris =
                                    requireView().findViewById<ImageView>(R.id.nutrition_favoris_image)
                            favoris.setImageResource(
                                    recette.resourceForFavoris
                            )


                        }
                    } else {
                        logoutUserLoggedElsewhere()
                    }

                }
            }
    )

    // Actionne le click du favoris pour les recettes
    requireView().findViewById<ImageView>(R.id.nutrition_favoris_image).setOnClickListener {
        // getAndSet lets a single tap through until the next result or the missing-token path
        // resets the flag.
        if (canClick.getAndSet(false)) {
            val user = this.getUserLogged()
            // With no logged user or no token, no request is sent and tapping is enabled again at
            // once.
            user?.token?.let { token ->
                nutritionViewModel.setFavorisNutrition(
                        token,
                        recette.id,
                        recette.toggleFavoris()
                )

            } ?: canClick.set(true)
        }
    }
    }
}
