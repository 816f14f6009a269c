/*
 * Shows a list of workouts for one sport and lets the user narrow it with three groups of toggle
 * buttons: level, duration and equipment. onCreateView picks the sport from the "sport" argument
 * and calls getWorkout. getWorkout sends the current filter strings and the user token to one of
 * three API calls, then hands the returned documents to the inner Adapter. Every filter click
 * updates one shared filter field and then refetches the whole list with all three filters.
 * Depending on the payer value in the response, the Adapter may insert one extra promo row, and a
 * tap on a row navigates to the workout summary with that item's id, sport and title.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.daltatra.fli.mmstraining.ui.main.PaiementType;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;

public class ChooseWorkoutFragment extends TemplateFragment {

    private ListView workoutListView;
    private Adapter adapter;
    /**
     * Holds "1", "2" or "3" once onCreateView has run with a supported argument. getWorkout, the
     * item click and the Adapter each parse it back to an int to choose the API call, the
     * navigation argument and the promo artwork.
     */
    public String sport;
    public String workoutType;
    private Button filtre_debutant;
    private Button filtre_intermediaires;
    private Button filtre_confirme;
    private Button filtre_20;
    private Button filtre_plus20;
    private Button filtre_materiel;
    private Button filtre_sans_materiel;
    /**
     * These three filter values are sent with every request, and an empty string means that filter
     * is off. Each one is set only by its own filtre_ method.
     */
    String id_type = "";
    String niveau = "";
    String temps = "";
    /**
     * Copied from the "payer" field of the last successful response, just before the Adapter is
     * refreshed, so the row layout matches the latest data.
     */
    int payer = 0;

    LinearLayout linear_duree;
    LinearLayout linear_materiel;
    LinearLayout linear_niveau;

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.fragment_choose_workout, viewgroup, false);
        workoutListView = view.findViewById(R.id.workout_listview);
        filtre_debutant = view.findViewById(R.id.filtre_debutant);
        filtre_intermediaires = view.findViewById(R.id.filtre_intermediaires);
        filtre_confirme = view.findViewById(R.id.filtre_confirme);
        filtre_20 = view.findViewById(R.id.filtre_20);
        filtre_plus20 = view.findViewById(R.id.filtre_plus20);
        filtre_materiel = view.findViewById(R.id.filtre_materiel);
        filtre_sans_materiel = view.findViewById(R.id.filtre_sans_materiel);

        linear_niveau = view.findViewById(R.id.linear_niveau);
        linear_duree = view.findViewById(R.id.linear_duree);
        linear_materiel = view.findViewById(R.id.linear_materiel);

        filtre_debutant.setOnClickListener((view1) -> filtre_niveau(filtre_debutant));
        filtre_intermediaires.setOnClickListener((view1) -> filtre_niveau(filtre_intermediaires));
        filtre_confirme.setOnClickListener((view1) -> filtre_niveau(filtre_confirme));
        filtre_20.setOnClickListener((view1) -> filtre_duree(filtre_20));
        filtre_plus20.setOnClickListener((view1) -> filtre_duree(filtre_plus20));
        filtre_materiel.setOnClickListener((view1) -> filtre_materiel(filtre_materiel));
        filtre_sans_materiel.setOnClickListener((view1) -> filtre_materiel(filtre_sans_materiel));

        workoutType = "0";
        adapter = new Adapter(getContext());
        workoutListView.setAdapter(adapter);
        // Items come from Adapter.getItem, which already accounts for the promo row offset, so
        // listViewPosition can be passed to it directly.
        workoutListView.setOnItemClickListener((parent, view1, listViewPosition, viewPosition) -> {
            JsonObject obj = (JsonObject) workoutListView.getItemAtPosition(listViewPosition);
            // The || short-circuits, so needToGoToPaiement is only consulted for items whose
            // "gratuit" is not 1. When it returns true, the tap does nothing further here.
            // "gratuit" is read as a string and parsed, so it must be numeric text.
            if (((Integer.parseInt(obj.get("gratuit").getAsString()) == 1)) || (!needToGoToPaiement(PaiementType.WORKOUT))) {
                Bundle bd = new Bundle();
                bd.putString("id", obj.get("id").getAsString());
                // The next screen receives the sport as an int, while this fragment keeps it as a
                // string.
                bd.putInt("sport", Integer.parseInt(sport));
                bd.putString("title", obj.get("workout").getAsString());
                NavHostFragment.findNavController(ChooseWorkoutFragment.this).navigate(R.id.action_chooseWorkoutFragment_to_resumeWorkoutFragment, bd);
            }
        });
        // Only sport values 1, 2 and 3 trigger a fetch; any other value leaves sport unset and the
        // list empty. Without a "sport" argument the fragment falls back to sport 1.
        // getArguments() must not be null here.
        if (getArguments().containsKey("sport")) {
            int sportInt = getArguments().getInt("sport");
            switch (sportInt) {
                case 3:
                    sport = "3";
                    getWorkout();
                    break;

                case 2:
                    sport = "2";
                    getWorkout();
                    break;

                case 1:
                    sport = "1";
                    getWorkout();
                    break;
            }
        } else {
            sport = "1";
            getWorkout();
        }

        return view;
    }

    /**
     * Single-choice toggle for the level filter. All Buttons directly inside linear_niveau are
     * first reset to the unselected colours. The clicked button then either becomes selected and
     * sets niveau, or, if its value was already active, stays unselected and clears niveau.
     * Example: tapping filtre_debutant twice sets niveau to "1" and then back to "".
     */
    public void filtre_niveau(View vieww) {
        View v = null;


        for (int i = 0; i < linear_niveau.getChildCount(); i++) {
            v = linear_niveau.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }
        Button b = (Button) vieww;
        // Each case compares niveau with its own value, so tapping a different level button
        // switches straight to that level instead of clearing the filter.
        switch (vieww.getId()) {

            case R.id.filtre_debutant:
                if(niveau.equals("1")) {
                    niveau = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    niveau = "1";
                }
                break;

            case R.id.filtre_intermediaires:
                if(niveau.equals("2")) {
                    niveau = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    niveau = "2";
                }
                break;

            case R.id.filtre_confirme:
                if(niveau.equals("3")) {
                    niveau = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    niveau = "3";
                }
                break;
            // Any view other than the three level buttons clears the level filter.
            default:
                niveau = "";
                break;
        }
        // Refetches with the updated filter, even when the selection was just cleared.
        getWorkout();


    }

    /**
     * Same single-choice toggle as filtre_niveau, applied to the duration group: filtre_20 stores
     * "1200" in temps and filtre_plus20 stores "1201".
     */
    public void filtre_duree(View vieww) {
        View v = null;

        for (int i = 0; i < linear_duree.getChildCount(); i++) {
            v = linear_duree.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }
        Button b = (Button) vieww;
        // The clicked button is highlighted up front. The toggle-off branches below repaint it as
        // unselected, so its final colour still follows temps.
        b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        switch (vieww.getId()) {

            case R.id.filtre_20:
                if(temps.equals("1200")) {
                    temps = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    temps = "1200";
                }
                break;

            case R.id.filtre_plus20:
                if(temps.equals("1201")) {
                    temps = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    temps = "1201";
                }
                break;
            default:
                temps = "";
                break;
        }
        getWorkout();
    }

    /**
     * Same toggle for the equipment group, with this mapping: filtre_materiel stores "2" in
     * id_type and filtre_sans_materiel stores "1".
     */
    public void filtre_materiel(View vieww) {
        View v = null;

        for (int i = 0; i < linear_materiel.getChildCount(); i++) {
            v = linear_materiel.getChildAt(i);
            if (v instanceof Button) {
                Button b = (Button) v;
                b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            }
        }
        Button b = (Button) vieww;
        b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        switch (vieww.getId()) {
            case R.id.filtre_materiel:
                if(id_type.equals("2")) {
                    id_type = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    id_type = "2";
                }
                break;

            case R.id.filtre_sans_materiel:
                if(id_type.equals("1")) {
                    id_type = "";
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                }else{
                    b.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                    b.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    id_type = "1";
                }
                break;
            default:
                id_type = "";
                break;
        }


        getWorkout();
    }

    /**
     * Sends one request for the current sport with temps, niveau, id_type and the token of the
     * user held by TemplateFragment. A non-cancellable progress dialog stays up until the response
     * or failure arrives. The three branches differ only in the API method: sport 3 uses
     * getWorkoutMusculation, 2 uses getWorkoutFitness and 1 uses getWorkout. Each call creates its
     * own dialog, so a filter tap while a request is pending opens a second one.
     */
    public void getWorkout() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService;
        apiService = MMStrainingApiService.Companion.invoke();
        switch (Integer.parseInt(sport)) {
            case 3:
                apiService.getWorkoutMusculation(temps, niveau, id_type, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        System.out.println("url = " + call.request().url());
                        JsonElement res = response.body();
                        System.out.println("obj = " + res);
                        if (res != null) {
                            // Only a non-null body whose "success" is "1" updates the list. Any
                            // other outcome, including a non-2xx response (for which Retrofit's
                            // body() is null), leaves the previous rows on screen. A successful
                            // body must also contain "payer" and a "data" object, or the Gson
                            // getters throw.
                            if (res.getAsJsonObject().get("success").getAsString().equals("1")) {
                                // payer is stored before handleDataReceived runs, because that
                                // method passes this field on to the Adapter.
                                payer = res.getAsJsonObject().get("payer").getAsInt();
                                handleDataReceived(res.getAsJsonObject().get("data").getAsJsonObject());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // A network failure only closes the dialog and logs the error, so the list
                        // keeps its previous contents.
                        t.printStackTrace();
                    }
                });
                break;

            case 2:
                apiService.getWorkoutFitness(temps, niveau, id_type, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        System.out.println("url = " + call.request().url());
                        JsonElement res = response.body();
                        System.out.println("obj = " + res);
                        if (res != null) {
                            if (res.getAsJsonObject().get("success").getAsString().equals("1")) {
                                payer = res.getAsJsonObject().get("payer").getAsInt();
                                handleDataReceived(res.getAsJsonObject().get("data").getAsJsonObject());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        t.printStackTrace();
                    }
                });


                break;

            case 1:
                apiService.getWorkout(temps, niveau, id_type, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, retrofit2.Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        System.out.println("url = " + call.request().url());
                        JsonElement res = response.body();
                        if (res != null) {
                            if (res.getAsJsonObject().get("success").getAsString().equals("1")) {
                                payer = res.getAsJsonObject().get("payer").getAsInt();
                                handleDataReceived(res.getAsJsonObject().get("data").getAsJsonObject());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        t.printStackTrace();
                    }
                });

                break;
        }
    }

    /**
     * Expects data to hold a "documents" array of workout objects and an integer "Position", which
     * becomes the index of the promo row.
     */
    public void handleDataReceived(JsonObject data) {
        System.out.println("data = " + data);
        JsonArray docs = data.get("documents").getAsJsonArray();
        adapter.setDatas(docs, payer, sport, data.get("Position").getAsInt());
    }

    /**
     * ListView adapter over the last received JsonArray. When payer is 0 and there is data, it
     * reports one row more than the array and places a promo row at positionPub, shifting later
     * documents down by one. Otherwise rows map one to one onto the array.
     */
    private class Adapter extends BaseAdapter {

        private Context context;
        private JsonArray data;
        private LayoutInflater inflater;
        int payer;
        String sport;
        /**
         * Row index of the promo row. setDatas clamps it to at most data.size(), so it can sit no
         * further than just after the last document.
         */
        private int positionPub;

        Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Starts with an empty array so that getCount returns 0 before the first response
            // arrives.
            data = new JsonArray();
        }

        void setDatas(JsonArray data, int payer, String Sport, int position) {
            this.data = data;
            this.payer = payer;
            this.notifyDataSetChanged();
            this.sport = Sport;
            // Example: Position 2 with 5 documents stays 2, while Position 9 with 5 documents
            // becomes 5, which puts the promo row last.
            this.positionPub = Math.min(position, data.size());
            System.out.println("positionPub = " + this.positionPub);
        }

        public int getCount() {
            // Example: 5 documents with payer 0 give 6 rows. An empty array gives 0 rows, so the
            // promo row never appears on its own.
            return payer == 0 && data.size() > 0 ? data.size() + 1 : data.size();
        }

        public Object getItem(int position) {
            // Rows after positionPub read the previous array index, while the promo row and the
            // rows before it read the same index. Example with positionPub 2: row 1 returns
            // document 1, row 2 returns document 2, row 3 also returns document 2, and row 5
            // returns document 4.
            return payer == 0 && position > positionPub ? data.get(position - 1) : data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdapterHolder holder;
            // Views are looked up once per inflated row and cached in its tag, and recycled rows
            // reuse them. Because rows are recycled, every bind below resets visibility instead of
            // relying on the layout defaults.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_view_workout, parent, false);
                holder = new AdapterHolder();

                holder.item_view_workout = convertView.findViewById(R.id.item_view_workout);
                holder.iconImageView = convertView.findViewById(R.id.item_view_workout_imageview);
                holder.difficulteImageView = convertView.findViewById(R.id.item_img_difficulte);
                holder.titleTextView = convertView.findViewById(R.id.item_view_workout_title);
                holder.equipmentTextView = convertView.findViewById(R.id.item_view_workout_equipment);
                holder.musclesTextView = convertView.findViewById(R.id.item_view_workout_muscles);
                holder.timeTextView = convertView.findViewById(R.id.item_view_workout_time);
                holder.item_view_workout_difficulte = convertView.findViewById(R.id.item_view_workout_difficulte);
                holder.imagePub = convertView.findViewById(R.id.imagePub);

                holder.titlePub = convertView.findViewById(R.id.titlePub);
                holder.descriptionPub = convertView.findViewById(R.id.descriptionPub);
                holder.categoriePub = convertView.findViewById(R.id.categoriePub);
                convertView.setTag(holder);
            } else {
                holder = (AdapterHolder) convertView.getTag();
            }

            if (data.size() != 0) {
                // The index is clamped so that a promo row placed after the last document
                // (positionPub equal to data.size()) still has an object to bind. The workout
                // views are filled on every row, even when they are hidden.
                JsonObject obj = data.get(Math.min(position, data.size() - 1)).getAsJsonObject();
                // Each bind first shows the workout layout and hides the promo layout, so a
                // recycled promo row turns back into a normal row.
                holder.item_view_workout.setVisibility(View.VISIBLE);
                holder.imagePub.setVisibility(View.GONE);

                if (payer == 0) {
                    // Non-paying users get an ad row at positionPub; later rows shift by one
                    if (position > positionPub) {
                        obj = data.get(position - 1).getAsJsonObject();
                    } else if (position == positionPub) {
                        holder.item_view_workout.setVisibility(View.GONE);
                        holder.imagePub.setVisibility(View.VISIBLE);
                    }

                    // The promo title and artwork follow the sport. When payer is 0 they are set
                    // on every row, though only the promo row shows them. Any sport other than 2
                    // or 3 uses the sport 1 artwork.
                    switch (Integer.parseInt(sport)) {
                        case 3:
                            holder.imagePub.setBackgroundResource(R.drawable.workout_muscu);
                            holder.titlePub.setText("MUSCULATION");
                            break;
                        case 2:
                            holder.imagePub.setBackgroundResource(R.drawable.workout_fitness);
                            holder.titlePub.setText("FITNESS");
                            break;
                        case 1:
                            holder.imagePub.setBackgroundResource(R.drawable.workout_crosstraining);
                            holder.titlePub.setText("CROSS TRAINNING");
                            break;
                        default:
                            holder.imagePub.setBackgroundResource(R.drawable.workout_crosstraining);
                            holder.titlePub.setText("CROSS TRAINNING");
                            break;
                    }
                }

                // The listener is attached on every row, but it can only be clicked where imagePub
                // is visible, which is the promo row.
                holder.imagePub.setOnClickListener((View vv) -> {
                    openPay();
                });
                // Glide shows the no_image placeholder until the "photo" URL loads, and replaces
                // any earlier load still pending on the recycled ImageView.
                Glide.with(context).load(obj.get("photo").getAsString()).centerCrop().placeholder(R.drawable.no_image).into(holder.iconImageView);
                holder.titleTextView.setText(obj.get("workout").getAsString());
                holder.equipmentTextView.setText("Matériel : " + obj.get("materiel").getAsString());
                holder.timeTextView.setText(obj.get("temps").getAsString());
                holder.musclesTextView.setText("Muscles : " + obj.get("muscle").getAsString());
                // "difficulte" arrives as text and is parsed. Values 1 and 2 use the _b drawables,
                // 3 uses difficulte_3, and any other number falls back to difficulte_1.
                int difficulte = Integer.parseInt(obj.get("difficulte").getAsString());

                switch (difficulte) {
                    case 1:
                        holder.difficulteImageView.setBackgroundResource(R.drawable.difficulte_1_b);
                        break;
                    case 2:
                        holder.difficulteImageView.setBackgroundResource(R.drawable.difficulte_2_b);
                        break;
                    case 3:
                        holder.difficulteImageView.setBackgroundResource(R.drawable.difficulte_3);
                        break;
                    default:
                        holder.difficulteImageView.setBackgroundResource(R.drawable.difficulte_1);
                }
            }

            return convertView;

        }

        /**
         * Caches each row's child views so that findViewById runs only when a row is inflated.
         */
        class AdapterHolder {
            private ImageView iconImageView;
            private ImageView difficulteImageView;
            private LinearLayout item_view_workout;
            private LinearLayout imagePub;

            private TextView titleTextView;
            private TextView equipmentTextView;
            private TextView musclesTextView;
            private TextView timeTextView;
            private TextView item_view_workout_difficulte;
            private TextView titlePub;
            private TextView descriptionPub;
            private TextView categoriePub;

        }
    }

    /**
     * Calls needToGoToPaiement from TemplateFragment for its side effect and ignores the boolean
     * it returns; the promo row's image is wired to this method.
     */
    public void openPay() {
        needToGoToPaiement(PaiementType.WORKOUT);
    }

}
