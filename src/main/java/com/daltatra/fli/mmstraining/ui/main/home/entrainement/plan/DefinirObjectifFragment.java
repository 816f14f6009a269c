/*
 * Lets the user pick a goal and a target date for a running, rowing or triathlon training plan,
 * then asks the backend to create that plan. onCreateView reads the "type" and "mode" arguments,
 * sets up the date field and the title, and calls one of three loaders. The loader fetches the
 * goal list, stores it in objectivesArray and fills the NumberPicker. The load button then calls
 * the matching create method. That method checks the chosen date, resolves the picked entry to an
 * id through getGetSelectedChoice, and sends the plan request with the user token. The create step
 * indexes into objectivesArray, so it relies on the loader's callback having run first.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.plan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shared state lives in fields that the Retrofit callbacks and the click listeners read and write:
 * objectivesArray, date and levelId. Retrofit on Android delivers enqueue callbacks on the main
 * thread, so these fields are only touched from the UI thread.
 */
public class DefinirObjectifFragment extends TemplateFragment implements AdapterView.OnItemSelectedListener{


    /**
     * The view fields are bound in onCreateView and stay null until that runs, so no loader or
     * create method may be called before the view exists.
     */
    protected LinearLayout cardioVmaLayout;
    protected LinearLayout cardioChronoLayout;
    protected EditText cardioDateTextView;
    protected TextView cardioTitle;
    protected LinearLayout cardio_date_layout;
    protected Button cardio_charge_button;
    /**
     * Each picker index equals the index of the same entry in objectivesArray.
     * getGetSelectedChoice relies on this when it reads getValue() as an array index.
     */
    protected NumberPicker myStringPicker;

    /**
     * Parsed from the "mode" string argument. For running, 1 means marathon, 2 half-marathon and 3
     * the 10 km; any other value falls back to the marathon request and the first document.
     */
    private int mode;
    /**
     * One of "running", "rowing" or "triathlon". It chooses the loader, the create call and the
     * JSON field shown in the picker. Any other value leaves the title unset, loads nothing and
     * makes the load button do nothing.
     */
    private String type ;

    /**
     * Picker labels built from objectivesArray, in the same order, so label i describes entry i.
     */
    private String[] objectives;
    /**
     * Stays empty until the user confirms a date in the dialog. The create methods treat an empty
     * value as "no date chosen" and show an alert instead of calling the backend.
     */
    private String date = "";
    /**
     * The list of selectable goals. For rowing and triathlon it is the documents array itself; for
     * running it is the "objectifs" array inside one chosen document.
     */
    private JsonArray objectivesArray;
    private JsonArray documents;
    private String commentaire;

    /**
     * Rebuilt on every tap of the date field, so each dialog opens on freshly computed defaults.
     */
    DatePickerDialog picker;
    private String levelName;

    /**
     * Set to the first goal's id when a list loads, and overwritten by getGetSelectedChoice just
     * before a plan request.
     */
    private String levelId = "";

    /**
     * Android recreates fragments through a public no-argument constructor, so arguments must
     * travel in the Bundle set by newInstance rather than through constructor parameters.
     */
    public DefinirObjectifFragment() {
    }


    /**
     * The mode is passed as a String and later parsed with Integer.parseInt. A non-numeric value
     * therefore throws a NumberFormatException in onCreateView.
     */
    public static DefinirObjectifFragment newInstance(String type,String mode) {
        DefinirObjectifFragment fragment = new DefinirObjectifFragment();
        Bundle args = new Bundle();

        args.putString("type", type);
        args.putString("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_definir_objectif, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Objectif");

        cardioVmaLayout =  view.findViewById(R.id.cardio_vma_layout);
        cardioChronoLayout =  view.findViewById(R.id.cardio_chrono_layout);
        cardioDateTextView =  view.findViewById(R.id.cardio_date_textview);
        cardioTitle =  view.findViewById(R.id.cardioTitle);
        cardio_date_layout =  view.findViewById(R.id.cardio_date_layout);
        cardio_charge_button =  view.findViewById(R.id.cardio_charge_button);
        myStringPicker =  view.findViewById(R.id.cardio_chrono_picker);
        type = getArguments().getString("type");
        mode = Integer.parseInt(getArguments().getString("mode"));

        // With no input type, tapping the field opens no keyboard; the click listener below opens
        // the date dialog instead.
        cardioDateTextView.setInputType(InputType.TYPE_NULL);
        cardioDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                Calendar cal = Calendar.getInstance();
                // The day comes from today, while the month and year come from calMax. For running
                // and triathlon the dialog therefore opens about three months ahead on the same
                // day number; rowing opens on today.
                int day = cal.get(Calendar.DAY_OF_MONTH);
                Calendar calMax = Calendar.getInstance();
                if(type.equals("running") || type.equals("triathlon")){
                    calMax.add(Calendar.MONTH, 3);
                }
                int month = calMax.get(Calendar.MONTH);
                int year = calMax.get(Calendar.YEAR);


                picker = new DatePickerDialog(getContext(), R.style.LightDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months run from 0 to 11, hence the +1. For example, day 5
                        // with monthOfYear 11 gives month 12 and formats as "05/12/" followed by
                        // the four-digit year.
                        int month = (monthOfYear < 12) ? (monthOfYear + 1) : 1;
                        date = String.format(Locale.FRANCE,"%02d/%02d/%d", dayOfMonth, month, year);
                        cardioDateTextView.setText(date);
                    }
                }, year, month, day);

                picker.show();
            }
        });

        // Only running makes the VMA and chrono layouts visible; rowing and triathlon leave them
        // as the layout defines them. The field text set here is a placeholder label, not a date,
        // and the date field only changes after a pick.
        if(type.equals("running")){

            cardioVmaLayout.setVisibility(View.VISIBLE);
            cardioDateTextView.setText(R.string.cardio_date_course);
            cardioChronoLayout.setVisibility(View.VISIBLE);
        }
        else if(type.equals("rowing")){
            cardioDateTextView.setText(R.string.cardio_date_training);
        }
        else if(type.equals("triathlon")){
            cardioDateTextView.setText(R.string.cardio_date_course);
        }

        // This switch picks the title and the loader that fills the picker. The running mode also
        // decides which distance is requested from the backend in getObjectiveCardioCap.
        switch (type){
            case "running":
                switch (mode){
                    case 1:
                        cardioTitle.setText("Marathon (42,195)");
                        getObjectiveCardioCap();
                        break;
                    case 2:
                        cardioTitle.setText("Semi-marathon");
                        getObjectiveCardioCap();
                        break;
                    case 3:
                        cardioTitle.setText("10km");
                        getObjectiveCardioCap();
                        break;
                }
                getObjectiveCardioCap();
                break;
            case "rowing":
                cardioTitle.setText("Je me prépare pour du rameur indoor");
                getObjectiveCardioRower();
                break;
            case "triathlon":
                cardioTitle.setText("Je me prépare pour un triathlon");
                getObjectiveCardioTriathlon();
                break;
        }

        cardioChronoLayout.setOnClickListener(view1 -> {

        });

        cardio_charge_button.setOnClickListener(view1 -> {
            // String.valueOf of an int always has at least one character, so this guard depends
            // only on the date field's text. That text already holds the placeholder label, which
            // is why each create method checks the date field again.
            if(String.valueOf(myStringPicker.getValue()).length() > 0 && cardioDateTextView.getText().length() > 0){
                switch (type){
                    case "running":
                        createPlanTrainingCap();
                        break;
                    case "rowing":
                        createPlanTrainingRower();
                        break;
                    case "triathlon":
                        createPlanTrainingTriathlon();
                        break;
                }
            }else {
                Toast.makeText(getContext(),"Veuillez remplir tous les champs",Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Maps a list position to the id of the goal at that index in objectivesArray.
        levelId = objectivesArray.get(i).getAsJsonObject().get("id").getAsString();
    }

    /**
     * Reads the picked entry at the picker's current index. It then scans from index 0 for the
     * first entry whose field named by type has the same string value, and returns that entry's
     * id. If entries 0 and 2 both hold "3h00" under "temps" and the picker sits on 2, the loop
     * stops at i = 0 and returns entry 0's id. The selected entry always matches itself, so some
     * id is always assigned.
     */
    public String getGetSelectedChoice(String type){
        for(int i=0;i<objectivesArray.size();i++){
            JsonObject select = this.objectivesArray.get(this.myStringPicker.getValue()).getAsJsonObject();
            JsonObject compare = this.objectivesArray.get(i).getAsJsonObject();
            System.out.println("Compare "+select.get(type).getAsString()+" / "+compare.get(type).getAsString());
            if(select.get(type).getAsString().equals(compare.get(type).getAsString())){
                levelId =  compare.get("id").getAsString();
                break;
            }
        }
        return levelId;
    }

    /**
     * Does nothing while no list has loaded. Otherwise it takes one label per entry from the field
     * tied to the type ("temps", "niveau" or "distance") and sets the picker range to 0 through
     * length − 1 over those labels.
     */
    public void buildPickerChoices() {
        if(this.objectivesArray != null)
        {
            ArrayList<String> choices = new ArrayList<>();
            this.objectives = new String[this.objectivesArray.size()];
            for (int i = 0; i < this.objectivesArray.size(); i++) {
                JsonObject obj = objectivesArray.get(i).getAsJsonObject();
                switch (type) {
                    case "running":
                        this.objectives[i] = obj.get("temps").getAsString();
                        System.out.println("RMAN array = " + this.objectives[i]);
                        break;
                    case "rowing":
                        this.objectives[i] = obj.get("niveau").getAsString();
                        System.out.println("RMAN array = " + this.objectives[i]);
                        break;
                    case "triathlon":
                        this.objectives[i] = obj.get("distance").getAsString();
                        System.out.println("RMAN array = " + this.objectives[i]);
                        break;
                }
            }

            // The minimum and maximum are set before the displayed values. NumberPicker expects
            // the displayed array to cover the whole min-to-max range.
            this.myStringPicker.setMinValue(0);
            this.myStringPicker.setMaxValue(this.objectives.length - 1);
            this.myStringPicker.setWrapSelectorWheel(true);
            this.myStringPicker.setDisplayedValues(objectives);
        }

    }

    /* OBTENIR LES INFORMATIONS NECESSAIRES POUR CHAQUE DISCIPLINE*/

    public void getObjectiveCardioRower(){
        // The dialog is not cancelable, so the screen stays blocked until one of the two callbacks
        // dismisses it.
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The body is expected as {success, data: {objectifs: {documents: [...], texte}}}. The
        // documents array itself becomes the picker list, and the first entry supplies the default
        // levelId and levelName.
        MMStrainingApiService.Companion.invoke().getObjectiveCardioRower("rameur",user.getToken()).enqueue(new Callback<JsonElement>() {

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                System.out.println("url = "+call.request().url());
                // Retrofit returns a null body for non-2xx responses. That case, like a success
                // value other than "1", only closes the dialog and leaves the picker unchanged.
                JsonElement resp = response.body();

                System.out.println("obj = " + resp);
                if(resp != null) {
                    String success = resp.getAsJsonObject().get("success").getAsString();
                    if(success.equals("1")){
                        JsonObject obj = resp.getAsJsonObject().get("data").getAsJsonObject().get("objectifs").getAsJsonObject();
                        documents =  obj.get("documents").getAsJsonArray();
                        commentaire = obj.get("texte").getAsString();
                        objectivesArray = documents;
                        levelId = objectivesArray.get(0).getAsJsonObject().get("id").getAsString();
                        buildPickerChoices();

                        JsonObject objDocs = documents.get(0).getAsJsonObject();
                        levelName = objDocs.get("niveau").getAsString();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                t.printStackTrace();
            }

        });
    }

    public void getObjectiveCardioCap(){

        // For example, mode 2 gives obj = 2, so "Semi-marathon (21km)" is requested. A mode
        // outside 1 to 3 keeps obj at 0, and the marathon default stays in place.
        int obj = 0;
        switch (mode){
            case 1:
                obj=1;
                break;
            case 2:
                obj=2;
                break;
            case 3:
                obj=3;
                break;
        }

        String distance  = "Marathon (42,195km)";
        switch (obj){
            case 1:
                distance = "Marathon (42,195km)";
                break;
            case 2:
                distance = "Semi-marathon (21km)";
                break;
            case 3:
                distance = "10km";
                break;
        }

        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService.Companion.invoke().getObjectiveCardioCap(distance,user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                System.out.println("url = "+call.request().url());
                JsonElement resp = response.body();

                System.out.println("obj = " + resp);
                if(resp != null) {
                    String success = resp.getAsJsonObject().get("success").getAsString();
                    if(success.equals("1")){
                        // For this endpoint, documents sits directly under data. Each document
                        // carries its own level name and its own "objectifs" list.
                        documents =  resp.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray();
                        int numDoc = 0;
                        // Selects the document by position: mode 1 reads documents[1], mode 2
                        // reads documents[2], and mode 3 or any other mode reads documents[0]. The
                        // response must hold at least as many documents as the chosen index needs.
                        switch (mode){
                            case 1:
                                numDoc=1;
                                break;
                            case 2:
                                numDoc=2;
                                break;
                            case 3:
                                numDoc=0;
                                break;
                        }
                        JsonObject objDocs = documents.get(numDoc).getAsJsonObject();
                        levelName = objDocs.get("niveau").getAsString();

                        // Only the chosen document's goals feed the picker, so the times shown for
                        // running belong to a single distance.
                        objectivesArray = objDocs.get("objectifs").getAsJsonArray();
                        levelId = objectivesArray.get(0).getAsJsonObject().get("id").getAsString();
                        buildPickerChoices();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                t.printStackTrace();
            }

        });
    }

    public void getObjectiveCardioTriathlon(){
        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // The triathlon response has the same shape as the rower response,
        // data.objectifs.documents plus texte. The picker labels are taken from each document's
        // "distance" field.
        MMStrainingApiService.Companion.invoke().getObjectiveCardioThriatlon("Triathlon CD",user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                System.out.println("url = "+call.request().url());
                JsonElement resp = response.body();

                System.out.println("obj = " + resp);
                if(resp != null) {
                    String success = resp.getAsJsonObject().get("success").getAsString();
                    if(success.equals("1")){
                        JsonObject obj = resp.getAsJsonObject().get("data").getAsJsonObject().get("objectifs").getAsJsonObject();
                        documents =  obj.get("documents").getAsJsonArray();
                        commentaire = obj.get("texte").getAsString();
                        objectivesArray = documents;
                        levelId = objectivesArray.get(0).getAsJsonObject().get("id").getAsString();
                        buildPickerChoices();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                t.printStackTrace();
            }

        });
    }


    /* CREATION DES PLANS D'ENTRAINEMENT */

    public void createPlanTrainingRower(){
            // The check uses the date field rather than the text view. The view may still hold the
            // placeholder label when no date has been picked.
            if(this.date.length() == 0){
                alert("Merci de sélectionner une date");
            } else {
                final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setMessage("Chargement");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                // The rower plan is sent with the picked entry's id, despite the variable's name,
                // together with the date formatted as day/month/year.
                String selectRowerLevel = this.getGetSelectedChoice("niveau");

                MMStrainingApiService.Companion.invoke().createPlanTrainingRower(selectRowerLevel, this.date, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        System.out.println("url = " + call.request().url());
                        JsonElement resp = response.body();

                        System.out.println("obj = " + resp);
                        if (resp != null) {
                            String success = resp.getAsJsonObject().get("success").getAsString();
                            if (success.equals("1")) {
                                // Only a success value of "1" leads to the confirmation dialog.
                                // Any other outcome closes the progress dialog without telling the
                                // user.
                                congratulations();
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
            }

    }

    public void createPlanTrainingCap(){
        if(this.date.length() == 0){
            alert("Merci de sélectionner une date");
        } else {
            final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Chargement");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Resolves the picked running time to the id of the first goal with that "temps"
            // value. The id comes from the list loaded for the current distance.
            String selectTime = this.getGetSelectedChoice("temps");

            MMStrainingApiService.Companion.invoke().createPlanTrainingCap(selectTime, this.date, user.getToken()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    System.out.println("url = " + call.request().url());
                    JsonElement resp = response.body();

                    System.out.println("obj = " + resp);
                    if (resp != null) {
                        String success = resp.getAsJsonObject().get("success").getAsString();
                        if (success.equals("1")) {
                            congratulations();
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
        }

    }

    public void congratulations(){
        // Pressing OK pops this fragment off the navigation back stack, returning to the screen
        // that opened it.
        new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme).setTitle("")
                .setMessage("Félicitations votre plan a bien été créé")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        NavHostFragment.findNavController(DefinirObjectifFragment.this).popBackStack();
                    }

                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public void createPlanTrainingTriathlon(){
        if(this.date.length() == 0){
            alert("Merci de sélectionner une date");
        }else {
            final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Chargement");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // Resolves the picked triathlon entry through its "distance" value and sends the
            // matching id with the chosen date.
            String selectDistance = this.getGetSelectedChoice("distance");

            MMStrainingApiService.Companion.invoke().createPlanTrainingTriathlon(selectDistance, this.date, user.getToken()).enqueue(new Callback<JsonElement>() {
                @Override
                public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    System.out.println("url = " + call.request().url());
                    JsonElement resp = response.body();

                    System.out.println("obj = " + resp);
                    if (resp != null) {
                        String success = resp.getAsJsonObject().get("success").getAsString();
                        if (success.equals("1")) {
                            congratulations();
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
        }

    }



    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
