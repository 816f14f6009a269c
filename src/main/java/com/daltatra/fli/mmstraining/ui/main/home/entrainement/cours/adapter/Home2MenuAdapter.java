/*
 * Shows a list of home menu cards built from a Gson JsonArray and turns a tap on a card's image
 * into navigation. The constructor sizes the cards from the screen width. onBindViewHolder fills
 * each card's title and image and attaches a click listener. handleAction reads the entry's
 * "domaine" value to choose a destination and its arguments for the fragment's NavController. Each
 * tap can also advance a counter kept in preferences under "countRateShow"; when the counter
 * reaches 5, the Play in-app review flow is started through Review.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.cours.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltatra.fli.mmstraining.MainApplication;
import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.ui.common.PreferenceUtils;
import com.daltatra.fli.mmstraining.ui.main.PaiementType;
import com.daltatra.fli.mmstraining.ui.main.home.NewHomeFragment;
import com.bumptech.glide.Glide;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class Home2MenuAdapter  extends RecyclerView.Adapter<Home2MenuViewHolder> {
    /**
     * Holds the most recently inflated item view; each onCreateViewHolder call overwrites it.
     */
    View layoutView;
    /**
     * Filled from a successful review request in Review and then passed to launchReviewFlow.
     */
    ReviewInfo reviewInfo;
    ReviewManager manager;
    private Context context;
    /**
     * Needed by launchReviewFlow, which shows the review dialog over this activity.
     */
    Activity activity;

    private NewHomeFragment fragment;
    private JsonArray productList;

    /**
     * Pixel width applied to every item, or MATCH_PARENT; computed once in the constructor from
     * the initial list size, and setDatas does not recompute it.
     */
    int elementWidth = 0;

    WindowManager windowManager;

    public Home2MenuAdapter(Context context, Activity activity, JsonArray productList, NewHomeFragment fragment) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        manager = ReviewManagerFactory.create(context);
        this.productList = productList;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // With several items each one takes two thirds of the screen width, a single item fills it
        if (productList.size() > 1) {
            // For example, a 1080 px wide display gives (1080*2)/3 = 720 px; integer division
            // drops any remainder.
            elementWidth = ((size.x *2)/3);
        } else {
            elementWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }

    }

    /**
     * Replaces the whole list and redraws every item; no per-item change notifications are sent.
     */
    void setDatas(JsonArray productList){
        this.productList = productList;
        notifyDataSetChanged();
    }

    @Override
    public Home2MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        layoutView = LayoutInflater.from(context).inflate(R.layout.item_home_menu_category, parent, false);
        return new Home2MenuViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(Home2MenuViewHolder holder, int position) {

        // A null list, or a position at or beyond the list size, leaves the holder unchanged.
        if (productList != null) {
            if(position < productList.size()) {
                // Sets the width on the existing layout params object so the card uses the size
                // chosen in the constructor.
                holder.itemView.getLayoutParams().width = elementWidth;
                final JsonObject product = this.productList.get(position).getAsJsonObject();
                // Title and image keys are optional and are only applied when present.
                if (product.has("Titre")) {
                    holder.menu_category_title.setText(product.get("Titre").getAsString());
                }

                if (product.has("Image")) {
                    // Glide loads the URL asynchronously, crops it to fill the view and shows the
                    // no_image drawable until the image arrives.
                    Glide.with(context).load(product.get("Image").getAsString()).centerCrop().placeholder(R.drawable.no_image).into(holder.menu_category_image);
                }

                // Only the image is clickable; the listener captures this position's JSON object,
                // so a tap acts on the entry bound here.
                holder.menu_category_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleAction(product);
                    }
                });
            }


        }

    }

    /**
     * Two-step asynchronous flow: requestReviewFlow yields a ReviewInfo, and launchReviewFlow is
     * called with the activity only if that first task succeeds. The caller returns at once and is
     * not told the outcome.
     */
    private void Review() {
        System.out.println("Review");
        Task<ReviewInfo> requestFlow = manager.requestReviewFlow();
        requestFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * The counter only advances when "countRateShow" already holds a non-empty value; a
     * non-numeric value makes parseInt throw.
     */
    void handleAction(JsonObject object) {

        System.out.println("countRateShow = "+ PreferenceUtils.getPref(context,"countRateShow"));

        // Ask for a review every fifth action
        if (PreferenceUtils.getPref(context,"countRateShow") != null && PreferenceUtils.getPref(context,"countRateShow").toString().length() > 0) {
            // Worked trace: a stored 3 becomes 4; a stored 5 triggers Review and is reset to 0,
            // then the increment stores 1, so the review request comes on the tap that finds 5.
            int count = Integer.parseInt(PreferenceUtils.getPref(context,"countRateShow").toString());
            if (count == 5 ) {
                PreferenceUtils.setPref(MainApplication.getApplicationCntx(),"countRateShow",String.valueOf(0));
                Review();
                count = 0;
            }
            count++;
            PreferenceUtils.setPref(MainApplication.getApplicationCntx(),"countRateShow",String.valueOf(count));
        }
        System.out.println(object.toString());
        // Entries without a domaine, or with a missing or JSON-null Titre, are ignored; a domaine
        // that matches no case below also does nothing.
        if (object.has("domaine") && object.has("Titre") && ! object.get("Titre").isJsonNull()) {
            String code = object.get("domaine").getAsString();
            switch (code) {
                case "Workout Fitness":
                    // Free entries (gratuit parsed as 1) always open; otherwise the fragment
                    // decides whether payment is required, and when it is, nothing happens here.
                    // gratuit must be a numeric string or parseInt throws.
                    if (Integer.parseInt(object.get("gratuit").getAsString()) == 1 || ! (fragment.doIneedToGoToPaiement(PaiementType.WORKOUT))) {
                        Bundle bundle = new Bundle();

                        // Sport code 2 here; the other workout cases use 1 for CardioTraining and
                        // 3 for Musculation. The resume screen receives the code with the
                        // programme id and title.
                        bundle.putInt("sport", 2);
                        bundle.putString("id", object.get("id_programme").getAsString());
                        bundle.putString("title", object.get("Titre").getAsString());
                        NavHostFragment.findNavController(fragment).navigate(R.id.resumeWorkoutFragment, bundle);
                    }

                    break;
                case "Workout CardioTraining": {
                    Bundle bundle = new Bundle();

                    bundle.putInt("sport", 1);
                    bundle.putString("id", object.get("id_programme").getAsString());
                    bundle.putString("title", object.get("Titre").getAsString());
                    NavHostFragment.findNavController(fragment).navigate(R.id.resumeWorkoutFragment, bundle);
                }
                break;
                case "Workout Musculation": {
                    Bundle bundle = new Bundle();

                    bundle.putInt("sport", 3);
                    bundle.putString("id", object.get("id_programme").getAsString());
                    bundle.putString("title", object.get("Titre").getAsString());
                    NavHostFragment.findNavController(fragment).navigate(R.id.resumeWorkoutFragment, bundle);
                }
                break;
                // Menu entries open the workout chooser with only the sport code and no programme
                // id; CROSS TRAINING uses code 1, like CardioTraining.
                case "Menu Workout MUSCULATION":{
                    Bundle bundle = new Bundle();

                    bundle.putInt("sport", 3);
                    NavHostFragment.findNavController(fragment).navigate(R.id.chooseWorkoutFragment, bundle);
                }
                break;

                case "Menu Workout FITNESS":{
                    Bundle bundle = new Bundle();

                    bundle.putInt("sport", 2);
                    NavHostFragment.findNavController(fragment).navigate(R.id.chooseWorkoutFragment, bundle);
                }

                break;

                case "Menu Workout CROSS TRAINING": {
                    Bundle bundle = new Bundle();

                    bundle.putInt("sport", 1);
                    NavHostFragment.findNavController(fragment).navigate(R.id.chooseWorkoutFragment, bundle);
                }
                break;


                case "Video CEL": {
                    // Only the first element of the "video" array is used, and an empty array
                    // makes get(0) throw. Each field read below must exist in that element, since
                    // Gson's get returns null for a missing key and the getAs call then fails.
                    JsonArray array = object.get("video").getAsJsonArray();
                    JsonObject obj = array.get(0).getAsJsonObject();
                    Bundle bundle = new Bundle();

                    bundle.putString("categorie", "Video CEL");
                    bundle.putString("desc",obj.get("description").getAsString());
                    bundle.putInt("num_niveau",obj.get("num_niveau").getAsInt());
                    bundle.putString("niveau",obj.get("niveau").getAsString());
                    bundle.putString("id_type",obj.get("ref_video").getAsString());
                    bundle.putString("image_video",obj.get("Image").getAsString());
                    bundle.putString("materiel",obj.get("materiel").getAsString());
                    bundle.putString("nom_seance",obj.get("nom_video").getAsString());
                    // The same video string is stored under both "video" and "video_lien".
                    bundle.putString("video",obj.get("video").getAsString());
                    bundle.putString("video_lien",obj.get("video").getAsString());
                    bundle.putInt("nb_vue",obj.get("nb_vue").getAsInt());
                    bundle.putString("duree",obj.get("duree").getAsString());
                    bundle.putString("description",obj.get("description").getAsString());
                    bundle.putString("title",obj.get("nom_video").getAsString());
                    bundle.putString("gratuit",obj.get("gratuit").getAsString());
                    NavHostFragment.findNavController(fragment).navigate(R.id.videoDetailFragment, bundle);
                }
                break;

                case "Menu Video CEL":{

                    Bundle bundle = new Bundle();
                    bundle.putString("title", object.get("Titre").getAsString());
                    // Requires a ref_menu string on the entry; the video list screen receives it
                    // along with the title.
                    bundle.putString("ref_menu",object.get("ref_menu").getAsString());
                    NavHostFragment.findNavController(fragment).navigate(R.id.coursEnLigneVideosFragment, bundle);
                }

                break;
                case "MonCoach" : {

                    Bundle bundle = new Bundle();
                    NavHostFragment.findNavController(fragment).navigate(R.id.monTrainerFragment, bundle);
                }

                break;

                case "RECETTES": {
                    Bundle bundle = new Bundle();
                    // The three nutrition cases differ only in nutritionType (recette, article or
                    // video); title is always sent empty.
                    bundle.putString("title","");
                    bundle.putString("nutritionType", "recette");
                    NavHostFragment.findNavController(fragment).navigate(R.id.nutritionListFragment,bundle);
                }
                break;

                case "ARTICLES": {
                    Bundle bundle = new Bundle();
                    bundle.putString("title","");
                    bundle.putString("nutritionType", "article");
                    NavHostFragment.findNavController(fragment).navigate(R.id.nutritionListFragment,bundle);
                }
                break;

                case "VIDEOS": {
                    Bundle bundle = new Bundle();
                    bundle.putString("title","");
                    bundle.putString("nutritionType", "video");
                    NavHostFragment.findNavController(fragment).navigate(R.id.nutritionListFragment,bundle);
                }
                break;

                case "Audio":
                    // Uses the same free-or-no-payment test as Workout Fitness, including
                    // PaiementType.WORKOUT.
                    if (Integer.parseInt(object.get("gratuit").getAsString()) == 1 || ! (fragment.doIneedToGoToPaiement(PaiementType.WORKOUT))) {
                        System.out.println("SHOW PODCAST 3 ");
                        Bundle bundle = new Bundle();
                        // The whole entry is passed as its JSON text under "dict" rather than as
                        // separate fields.
                        bundle.putString("dict", object.getAsJsonObject().toString());
                        NavHostFragment.findNavController(fragment).navigate(R.id.podcastFragment, bundle);
                    }

                    break;



            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list last passed to the constructor or to setDatas.
        return productList.size();
    }
}
