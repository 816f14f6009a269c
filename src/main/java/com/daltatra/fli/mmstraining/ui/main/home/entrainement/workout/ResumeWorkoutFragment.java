/*
 * Shows a workout summary before it starts and then launches it. reload fetches the summary for
 * the id and sport passed in the arguments, using one of three endpoints. handleDataReceived fills
 * the equipment, muscles, duration, difficulty icon and action-bar title from the first "entete"
 * object and gives its "documents" array to the inner list adapter. Each list row shows an
 * exercise photo and a label whose format depends on the row's "chrono" value. The start button
 * does nothing until that array arrives; after that it sends the id, sport, serialized exercise
 * list and title to the countdown screen.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResumeWorkoutFragment extends TemplateFragment {

    private Adapter adapter;
    private ListView workoutListView;
    private TextView materielTV;
    private TextView musclesTV;
    private ImageView difficulteImageView;
    private TextView timeTV;
    private Button btn_start;
    /**
     * Held as text: it comes in as an int argument, is parsed back to an int in reload and is sent
     * on as a string when the workout starts.
     */
    public String sport;

    /**
     * Placeholders until onCreateView reads the id argument and handleDataReceived sets the title
     * from "Titre".
     */
    String id = "0";
    public String title = "Workout";

    /**
     * The header object from the last successful summary response.
     */
    JsonObject receivedDict;
    /**
     * Null until a successful response sets it; the start button checks this to decide whether it
     * may navigate.
     */
    private JsonArray liste;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resume_workout, container, false);

        workoutListView = view.findViewById(R.id.workout_listview);
        materielTV = view.findViewById(R.id.item_view_workout_equipment);
        musclesTV = view.findViewById(R.id.item_view_workout_muscles);
        difficulteImageView = view.findViewById(R.id.item_img_difficulte);
        timeTV = view.findViewById(R.id.item_view_workout_time);
        btn_start = view.findViewById(R.id.button_start);

        // The id argument is JSON text, and parsing it as JSON unwraps it: the text "\"12\"" (a
        // quoted string) and the text 12 both give "12".
        id = JsonParser.parseString(getArguments().getString("id")).getAsString();
        // Unlike "id", sport is read with getInt, which returns 0 when the key is missing; reload
        // then matches no case.
        sport = String.valueOf(getArguments().getInt("sport"));
        System.out.println("RMAN = " + getArguments().getString("id") + " / " + sport);

        // The adapter starts with an empty array, so the list stays empty until setDatas runs.
        adapter = new Adapter(getContext());
        workoutListView.setAdapter(adapter);

        reload();

        btn_start.setOnClickListener((btn) -> {
            // A tap before the summary has arrived returns here without any feedback.
            if (liste == null) {
                return;
            }
            // To Decompte with current workout selected
            Bundle data = new Bundle();
            data.putString("id", id);
            data.putString("sport", String.valueOf(sport));
            // The exercise array is passed as JSON text, e.g. "[{...},{...}]", because a Bundle
            // cannot carry a JsonArray directly.
            data.putString("exercices", liste.toString());
            data.putString("title", title);
            NavHostFragment.findNavController(this)
                    .navigate(R.id.action_resumeWorkoutFragment_to_workoutDecompteFragment, data);

        });

        return view;
    }



    /**
     * Sends one asynchronous summary request chosen by sport and blocks the screen with a progress
     * dialog until the callback runs. A successful reply goes to handleDataReceived.
     */
    public void reload() {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService service = MMStrainingApiService.Companion.invoke();
        // sport holds digits such as "3", which selects the third endpoint; text that is not a
        // number throws NumberFormatException.
        switch (Integer.parseInt(sport)){
            case 1:
                service.getWorkoutResumeCardio(id, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas de succès
                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if(obj!=null) {
                            if(obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                                // Only data.entete[0] is used, so the array must contain at least
                                // one element; the object is kept in receivedDict before the views
                                // are filled.
                                receivedDict = obj.getAsJsonObject().get("data").getAsJsonObject().get("entete").getAsJsonArray().get(0).getAsJsonObject();
                                handleDataReceived(receivedDict);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas d'erreur
                        t.printStackTrace();
                    }
                });
                break;
            case 2:
                service.getWorkoutResumeFitness(id, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas de succès
                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if(obj!=null) {
                            if(obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                                receivedDict = obj.getAsJsonObject().get("data").getAsJsonObject().get("entete").getAsJsonArray().get(0).getAsJsonObject();
                                handleDataReceived(receivedDict);
                            }
                        }
                    }

                    // Transport failures only close the dialog and print the error, so liste stays
                    // null and the start button stays inert.
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas d'erreur
                        t.printStackTrace();
                    }
                });
                break;
            case 3:
                service.getWorkoutResumeMuscu(id, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas de succès
                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if(obj!=null) {
                            if(obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                                receivedDict = obj.getAsJsonObject().get("data").getAsJsonObject().get("entete").getAsJsonArray().get(0).getAsJsonObject();
                                handleDataReceived(receivedDict);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas d'erreur
                        t.printStackTrace();
                    }
                });
                break;
        }
    }


    public void handleDataReceived(JsonObject data){
        System.out.println("data = " + data);
        materielTV.setText("Matériel : " + data.get("materiel").getAsString());
        musclesTV.setText("Muscles ciblés : " + data.get("muscle").getAsString());
        // Integer division by 60 drops the remainder: a value of 1530 shows as "25 min".
        timeTV.setText(data.get("Temps_seance").getAsInt()/60 + " min");
        // The difficulty arrives as text and is parsed; values other than 2 and 3, such as 1 or 7,
        // get the level-1 icon.
        switch (Integer.parseInt(data.get("difficulte").getAsString())){
            case 1:
                difficulteImageView.setBackgroundResource(R.drawable.difficulte_1);
                break;
            case 2:
                difficulteImageView.setBackgroundResource(R.drawable.difficulte_2);
                break;
            case 3:
                difficulteImageView.setBackgroundResource(R.drawable.difficulte_3);
                break;
            default:
                difficulteImageView.setBackgroundResource(R.drawable.difficulte_1);

        }

        // Stored in the field so the start button can pass it on.
        title = data.get("Titre").getAsString();

        // The same JsonArray object is kept here and handed to the adapter, so liste and the rows
        // read the same data.
        liste = data.get("documents").getAsJsonArray();
        // Title
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(title);

        adapter.setDatas(liste);
    }

    /**
     * Backs the ListView with a JsonArray of exercise objects, one row per element; each row's id
     * is its position.
     */
    private class Adapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private JsonArray data;

        Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.data = new JsonArray();
        }

        /**
         * Caches a row's two child views in the view's tag, so recycled rows skip findViewById.
         */
        class AdapterHolder {
            private ImageView iconImageView;
            private TextView titleTextView;
        }

        /**
         * Replaces the array by reference and notifies the ListView, which then asks getCount and
         * getView again.
         */
        void setDatas(JsonArray listOfDict){
            this.data = listOfDict;
            this.notifyDataSetChanged();
        }

        public int getCount() {
            return this.data.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            AdapterHolder rowHolder;

            // convertView is null only when the ListView has no recycled row to reuse, so rows are
            // inflated only then.
            if(view == null){
                view = inflater.inflate(R.layout.item_view_workout_resume, parent, false);

                rowHolder = new AdapterHolder();
                rowHolder.iconImageView = view.findViewById(R.id.item_view_workout_imageview);
                rowHolder.titleTextView = view.findViewById(R.id.item_view_workout_title);

                view.setTag(rowHolder);
            } else{
                rowHolder = (AdapterHolder) view.getTag();
            }

            // With an empty array the ListView requests no rows, so this only guards against a
            // stray call.
            if (data.size() == 0) {
                return view;
            }

            JsonObject element = this.data.get(position).getAsJsonObject();
            Glide.with(context).load(element.get("photo").getAsString()).centerCrop().placeholder(R.drawable.no_image).into(rowHolder.iconImageView);

            // The plain exercise name is set first, so a row whose "chrono" matches no case below
            // still shows the name and not a recycled label.
            rowHolder.titleTextView.setText(element.get("exercice").getAsString());

            // INVISIBLE hides the photo but keeps its space, so labels stay aligned across rows;
            // the else branch resets the visibility of recycled rows.
            if(element.get("recup").getAsInt() == 1){
                rowHolder.iconImageView.setVisibility(View.INVISIBLE);
            }else{
                rowHolder.iconImageView.setVisibility(View.VISIBLE);
            }

            // "chrono" picks the label format. With 0 the label is the exercise name, " X" and
            // "temps", e.g. "Squat X15". With 1 "temps" is split into zero-padded minutes and
            // seconds, so 95 gives "01:35". With 2 the label ends with "temps" and the suffix "m".
            switch (element.get("chrono").getAsInt()){
                case 0:
                    rowHolder.titleTextView.setText(element.get("exercice").getAsString() + " X" + element.get("temps").getAsString());
                    break;
                case 1:
                    int mins = element.get("temps").getAsInt()/60; int sec = element.get("temps").getAsInt()%60;
                    rowHolder.titleTextView.setText(element.get("exercice").getAsString() + " " + String.format("%02d", mins) + ":" +String.format("%02d", sec));
                    break;
                case 2:
                    rowHolder.titleTextView.setText(element.get("exercice").getAsString() + " " + element.get("temps").getAsString() + "m");
                    break;
            }
            return view;
        }
    }
}
