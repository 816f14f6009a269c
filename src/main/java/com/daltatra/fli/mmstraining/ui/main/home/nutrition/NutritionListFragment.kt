/*
 * Shows a list of nutrition content of one type (recipes, articles or videos) and, for recipes
 * only, a row of radio buttons that filter the list by a tag. The type comes either from a raw
 * string argument "nutritionType" or from the typed navigation arguments, and every method that
 * needs the type checks which one is present. onCreate builds an empty adapter and the view model.
 * onViewCreated wires the filter buttons and observes results, which refill the adapter. onStart
 * and each filter change call loadData, which shows the loader that the observer then hides. Item
 * clicks open the content according to its type, and star clicks toggle a favourite on the server
 * and in the adapter.
 */
package com.daltatra.fli.mmstraining.ui.main.home.nutrition

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.daltatra.fli.mmstraining.R
import com.daltatra.fli.mmstraining.VideoActivity
import com.daltatra.fli.mmstraining.data.model.nutrition.Nutrition
import com.daltatra.fli.mmstraining.data.model.nutrition.NutritionType
import com.daltatra.fli.mmstraining.ui.BaseMMStrainingFragment
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.adapter.NutritionAdapter
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel.NutritionViewModel
import com.daltatra.fli.mmstraining.ui.main.home.nutrition.viewmodel.NutritionViewModelFactory

/**
 * Liste des contenus de nutrition (recettes, articles ou vidéos).
 */
class NutritionListFragment : BaseMMStrainingFragment(),
    NutritionAdapter.OnItemClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreate, so it exists before onViewCreated starts observing it.
     */
    private lateinit var nutritionViewModel: NutritionViewModel
    private val args: NutritionListFragmentArgs by navArgs()
    /**
     * Tag of the selected filter button, sent to getNutrition as the filter; it stays empty for
     * articles and videos unless a filter button fires.
     */
    private var recetteFilter: String = ""
    /**
     * Only reassigned when the argument is a raw string; otherwise it stays RECETTE and
     * args.nutritionType is used instead.
     */
    var nutritionType: NutritionType = NutritionType.RECETTE

    private lateinit var nutritionAdapter: NutritionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // Maps the string as follows: "recette" gives RECETTE and "article" gives ARTICLES. Any
        // other string gives VIDEOS, so "video" and "foo" both open videos.
        if (requireArguments().get("nutritionType") is String) {
            nutritionType =
                if(arguments?.getString("nutritionType").toString()=="recette") NutritionType.RECETTE
                else if (arguments?.getString("nutritionType").toString()=="article") NutritionType.ARTICLES
                else NutritionType.VIDEOS
            // The adapter starts empty and is filled only by the observer in onViewCreated.
            nutritionAdapter =
                NutritionAdapter(requireContext(), ArrayList(), nutritionType, this)
        } else {
            nutritionAdapter = NutritionAdapter(
                requireContext(),
                mutableListOf(),
                args.nutritionType,
                this
            )
        }
        nutritionViewModel = ViewModelProvider(this, NutritionViewModelFactory())
            .get(NutritionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_nutrition_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // For recipes, the filter row is shown and the plat button is styled as selected, with its
        // tag as the starting filter. The button is not checked here, so onCheckedChanged does not
        // fire.
        if (requireArguments().get("nutritionType") is String) {
            if(nutritionType==NutritionType.RECETTE){
                requireView().findViewById<HorizontalScrollView>(R.id.nutrition_recette_group).visibility =
                    View.VISIBLE
                recetteFilter = requireView().findViewById<RadioButton>(R.id.plat_radio).tag.toString()
                setRadioButtonSelected(requireView().findViewById<RadioButton>(R.id.plat_radio))
            }

        } else {
            if (args.nutritionType == NutritionType.RECETTE) {
                requireView().findViewById<HorizontalScrollView>(R.id.nutrition_recette_group).visibility = View.VISIBLE
                recetteFilter = requireView().findViewById<RadioButton>(R.id.plat_radio).tag.toString()
                setRadioButtonSelected(requireView().findViewById<RadioButton>(R.id.plat_radio))
            }
        }

        // All eight buttons share onCheckedChanged; this list must match the one in
        // uncheckedOther.
        requireView().findViewById<RadioButton>(R.id.petit_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.plat_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.collation_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.boisson_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.vege_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.vegan_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.sans_gluten_radio).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioButton>(R.id.favoris_radio).setOnCheckedChangeListener(this)

        nutritionViewModel.nutritionViewModelResult.observe(
            viewLifecycleOwner,
            Observer { nutritionViewModelResult ->
                if (nutritionViewModelResult == null) {
                    return@Observer
                }
                // A logged-out result signs the user out; otherwise both the error and the success
                // branches run if both are set.
                if (!nutritionViewModelResult.isLogged) {
                    logoutUserLoggedElsewhere()
                } else {
                    nutritionViewModelResult.error?.let {
                        showFailed(it)
                    }
                    nutritionViewModelResult.success?.let {
                        // Replaces the whole list, so each load shows only the latest result for
                        // the current filter.
                        nutritionAdapter.clear()
                        nutritionAdapter.addAll(it.nutrition)
                    }
                }
                // Attaches the adapter on the first non-null result, so the list is bound only
                // once data arrives; later results update the same adapter.
                if(requireView().findViewById<RecyclerView>(R.id.list_nutrition_recycleview).adapter == null)
                    requireView().findViewById<RecyclerView>(R.id.list_nutrition_recycleview).adapter = nutritionAdapter
                // hide loader progress bar
                stopLoading()
            })
    }

    override fun onStart() {
        super.onStart()
        // Reloads on every start, for example when returning from the recipe screen, a custom tab
        // or VideoActivity.
        loadData()
    }

    /**
     * Copies the current text into a SpannableString and underlines it from 0 to its length, then
     * makes it bold to mark the active filter.
     */
    private fun setRadioButtonSelected(radioButton: CompoundButton) {
        val stringValue = radioButton.text
        val text = SpannableString(stringValue)
        text.setSpan(UnderlineSpan(), 0, text.length, 0)
        radioButton.setText(text)
        radioButton.setTypeface(null, Typeface.BOLD)
    }

    /**
     * Restores the normal look of a filter button that is no longer active.
     */
    private fun setRadioButtonUnchecked(buttonView: CompoundButton) {
        val stringValue = buttonView.text
        val text = SpannableString(stringValue)
        // replaces the underline with a span that draws none
        val span = object : UnderlineSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = false
            }
        }
        text.setSpan(span, 0, text.length, 0)
        buttonView.setText(text)
        buttonView.setTypeface(null, Typeface.NORMAL)
    }

    /**
     * Keeps only one filter active by clearing every button whose id differs from idChecked.
     */
    private fun uncheckedOther(idChecked: Int) {
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.petit_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.plat_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.collation_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.boisson_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.vege_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.vegan_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.sans_gluten_radio))
        setUnchecked(idChecked, requireView().findViewById<RadioButton>(R.id.favoris_radio))
    }

    /**
     * Setting isChecked to false on a checked button fires onCheckedChanged with false, which
     * restyles it again. An already unchecked button fires no callback.
     */
    private fun setUnchecked(idChecked: Int, radioButton: RadioButton) {
        if (idChecked != radioButton.id){
            radioButton.isChecked = false
            setRadioButtonUnchecked(radioButton)
        }
    }

    /**
     * Ouvre l'article, la vidéo ou la recette sélectionnée selon le type de nutrition.
     */
    override fun onItemClick(item: Nutrition) {
        // Uses the same string-or-args branching as onCreate; both branches behave identically.
        if (requireArguments().get("nutritionType") is String) {
            when (nutritionType) {
                NutritionType.ARTICLES -> {
                    // Articles treat contenu as a URL and open it in a Custom Tab with the primary
                    // dark toolbar and the page title.
                    val builder = CustomTabsIntent.Builder()
                    context?.let {
                        builder.setToolbarColor(
                            ContextCompat.getColor(
                                it,
                                R.color.colorPrimaryDark
                            )
                        )
                    }
                    builder.setShowTitle(true)

                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(requireContext(), Uri.parse(item.contenu))
                }
                NutritionType.VIDEOS -> {
                    // Videos pass contenu to VideoActivity under the "video" extra.
                    val videoView = Intent(requireContext(), VideoActivity::class.java)
                    videoView.putExtra("video", item.contenu)
                    startActivity(videoView)
                }
                else -> {
                    // Recipes (the remaining type) navigate to the recipe screen with the whole
                    // item as its argument.
                    val action =
                        NutritionListFragmentDirections.actionNutritionListFragmentToRecetteFragment(item)
                    findNavController().navigate(action)
                }
            }
        } else {
            when (args.nutritionType) {
                NutritionType.ARTICLES -> {
                    val builder = CustomTabsIntent.Builder()
                    context?.let {
                        builder.setToolbarColor(
                            ContextCompat.getColor(
                                it,
                                R.color.colorPrimaryDark
                            )
                        )
                    }
                    builder.setShowTitle(true)

                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(requireContext(), Uri.parse(item.contenu))
                }
                NutritionType.VIDEOS -> {
                    val videoView = Intent(requireContext(), VideoActivity::class.java)
                    videoView.putExtra("video", item.contenu)
                    startActivity(videoView)
                }
                else -> {
                    val action =
                        NutritionListFragmentDirections.actionNutritionListFragmentToRecetteFragment(item)
                    findNavController().navigate(action)
                }
            }
        }
    }

    override fun onStarClick(item: Nutrition) {
        // Does nothing without a logged-in token.
        val token = getUserLogged()?.token
        if (token != null) {
            // Sends the toggled favourite value to the server. The local list is updated at once
            // below, without waiting for a result.
            nutritionViewModel.setFavorisNutrition(token, item.id, item.toggleFavoris())
            // Compares the current filter with the favourites button tag. While favourites is not
            // the filter, the adapter copy with the same id gets the toggled value. Under the
            // favourites filter, the item is removed instead, since it was shown as a favourite
            // and is now being un-starred.
            if (recetteFilter != requireView().findViewById<RadioButton>(R.id.favoris_radio).tag.toString()) {
                nutritionAdapter.nutritions.firstOrNull { it.id == item.id }
                    ?.let {
                        it.favoris = item.toggleFavoris()
                    }
            } else {
                // Removal depends on Nutrition equality matching an element of the adapter's list.
                nutritionAdapter.nutritions.remove(item)
            }
            // Redraws the whole list after either change.
            nutritionAdapter.notifyDataSetChanged()
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Example: tapping vegan while plat is active first styles vegan and stores its tag, then
        // unchecks plat, which fires this method with false and resets plat's style. Finally the
        // list is reloaded with the vegan filter.
        if (isChecked) {
            buttonView?.let { setRadioButtonSelected(it) }
            recetteFilter = buttonView!!.tag.toString()
            uncheckedOther(buttonView.id)
            loadData()
        } else {
            // Only restyles the button; the filter and the list are left unchanged.
            setRadioButtonUnchecked(buttonView!!)
        }
    }

    private fun loadData() {
        // show loader progress bar
        startLoading()

        val token = getUserLogged()?.token
        if (token != null) {
            // A raw string type is sent as received, for example "recette"; typed arguments send
            // their title.
            if (requireArguments().get("nutritionType") is String) {
                nutritionViewModel.getNutrition(
                    token,
                    arguments?.getString("nutritionType").toString(),
                    recetteFilter
                )
            } else {
                nutritionViewModel.getNutrition(
                    token,
                    args.nutritionType.title,
                    recetteFilter
                )
            }
        } else {
            // Without a token nothing is requested, so the loader is hidden here.
            stopLoading()
        }
    }
}
