/*
 * Shows the user's current training plan, or the choice of plans to create when there is none. On
 * every resume, getPlan fetches the plans and fills the summary views. It also stores id_plan,
 * categorie and programId, which onClick, goToPlanGeneral and annulePlan later read to build
 * navigation arguments or the delete request. Creating a plan goes to the objective screen with a
 * sport type and the clicked button's tag. Ending a plan asks for confirmation, calls the server
 * and leaves this screen on success.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.plan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlanFragment extends TemplateFragment implements View.OnClickListener {

    /**
     * dejaPlan is the block for an existing plan and nouveauPlan the block for creating one.
     * getPlan shows one and hides the other with INVISIBLE, so the hidden block still takes up its
     * space.
     */
    LinearLayout dejaPlan, nouveauPlan;
    /**
     * Buttons that start a new plan. onClick reads each one's view tag and passes it on as the
     * mode.
     */
    Button create_marathon, create_seminmarathon, create_10km, create_triathlon, create_rameur;
    /**
     * TextView qui affiche Le Niveau du plan
     */
    TextView cardio_plan_level_textview;

    /**
     * TextView qui affiche la date du programme
     */
    TextView cardio_plan_date_textview;

    /**
     * TextView qui affiche nombre total d'entrainement
     */
    TextView entrainement_nb;

    /**
     * TextView qui affiche nombre total des seances effectuees
     */
    TextView seances_effectuees_nb;

    /**
     * TextView qui affiche nombre total des seances annulees
     */
    TextView seances_annulees_nb;

    /**
     * ProgressBar qui affiche la progression
     */
    ProgressBar cardio_plan_progressbar;

    /**
     * TextView qui affiche le progression sous forme Pour cent
     */
    TextView cardio_plan_progressbar_text;

    /**
     * bouton pour voir le détail du plan
     */
    Button plan_general_btn;

    /**
     * Button that ends the current plan through annulePlan, after the user confirms.
     */
    Button close_general_btn;

    /**
     * bouton pour voir le détail de programme
     */
    Button prochaine_seance_btn;

    /**
     * Category code of the current plan, empty until getPlan reads it. onClick maps "CAP",
     * "RAMEUR" and "TRIATHLON" to a sport type, and annulePlan sends it with the delete request.
     */
    String categorie = "";

    /**
     * Identifier of the current plan, set by getPlan. It stays an empty string until a plan has
     * been loaded, so a click before then sends an empty id.
     */
    String id_plan = "";

    /**
     * Taken from the plan's "prochaine_seance" field and passed to the detail screen as
     * "programId".
     */
    String programId = "";

    /**
     * Builds the fragment with an empty argument Bundle; the id and title parameters are not put
     * into it.
     */
    public static PlanFragment newInstance(String id, String title) {
        PlanFragment fragment = new PlanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads on every resume, so coming back from the creation or detail screens shows the
     * server's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        getPlan();
    }

    /**
     * Binds every view, registers this fragment as the click listener for all buttons and sets the
     * action bar title. The cast requires the host activity to be an AppCompatActivity with an
     * action bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_plan, container, false);


        dejaPlan = (LinearLayout)
                view.findViewById(R.id.dejaPlan);
        nouveauPlan = (LinearLayout)
                view.findViewById(R.id.nouveauPlan);
        create_marathon = (Button)
                view.findViewById(R.id.create_marathon);
        create_marathon.setOnClickListener(this);

        create_seminmarathon = (Button)
                view.findViewById(R.id.create_seminmarathon);
        create_seminmarathon.setOnClickListener(this);

        create_10km = (Button)
                view.findViewById(R.id.create_10km);
        create_10km.setOnClickListener(this);

        create_triathlon = (Button)
                view.findViewById(R.id.create_triathlon);
        create_triathlon.setOnClickListener(this);

        create_rameur = (Button)
                view.findViewById(R.id.create_rameur);
        create_rameur.setOnClickListener(this);

        cardio_plan_level_textview = (TextView)
                view.findViewById(R.id.cardio_plan_level_textview);

        cardio_plan_date_textview = (TextView)
                view.findViewById(R.id.cardio_plan_date_textview);

        entrainement_nb = (TextView)
                view.findViewById(R.id.entrainement_nb);

        seances_effectuees_nb = (TextView)
                view.findViewById(R.id.seances_effectuees_nb);

        seances_annulees_nb = (TextView)
                view.findViewById(R.id.seances_annulees_nb);

        cardio_plan_progressbar = (ProgressBar)
                view.findViewById(R.id.cardio_plan_progressbar);

        cardio_plan_progressbar_text = (TextView)
                view.findViewById(R.id.cardio_plan_progressbar_text);

        plan_general_btn = (Button)
                view.findViewById(R.id.plan_general_btn);
        plan_general_btn.setOnClickListener(this);

        close_general_btn = (Button)
                view.findViewById(R.id.close_general_btn);
        close_general_btn.setOnClickListener(this);

        prochaine_seance_btn = (Button)
                view.findViewById(R.id.prochaine_seance_btn);
        prochaine_seance_btn.setOnClickListener(this);


        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Plan d'entrainement");
        return view;
    }

    /**
     * Dispatches on the clicked view's id. The three running buttons all send type "running" and
     * differ only by their tag, which must be set or toString fails.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.plan_general_btn:
                goToPlanGeneral();
                break;
            case R.id.create_marathon:
                goToDefinirObjectif("running", v.getTag().toString());
                break;
            case R.id.create_seminmarathon:
                goToDefinirObjectif("running", v.getTag().toString());
                break;
            case R.id.create_10km:
                goToDefinirObjectif("running", v.getTag().toString());
                break;
            case R.id.create_triathlon:
                goToDefinirObjectif("triathlon", v.getTag().toString());
                break;
            case R.id.create_rameur:
                goToDefinirObjectif("rowing", v.getTag().toString());
                break;
            case R.id.prochaine_seance_btn:
                // Maps categorie to a type for the detail screen. Any other value, including the
                // empty string before a plan loads, leaves out the "type" key.
                Bundle bundle = new Bundle();
                bundle.putString("programId", programId);
                bundle.putString("id_plan", id_plan);
                if (categorie.equals("CAP")) {
                    bundle.putString("type", "running");
                } else if (categorie.equals("RAMEUR")) {
                    bundle.putString("type", "rowing");
                } else if (categorie.equals("TRIATHLON")) {
                    bundle.putString("type", "triathlon");
                }
                // Navigates through the parent fragment's nav controller, while
                // goToDefinirObjectif uses this fragment's own.
                NavHostFragment.findNavController(getParentFragment()).navigate(R.id.detailPlanFragment, bundle);
                break;
            case R.id.close_general_btn:

                annulePlan();


                break;
        }
    }

    /**
     * Opens the general plan view with the category and plan id currently held in the fields.
     */
    public void goToPlanGeneral() {
        Bundle bundle = new Bundle();
        bundle.putString("categorie", categorie);
        bundle.putString("id_plan", id_plan);
        NavHostFragment.findNavController(getParentFragment()).navigate(R.id.planGeneralFragment3, bundle);
    }


    /**
     * Shows a confirmation dialog. Only the "Terminer" button sends deletePlan; "Annuler" does
     * nothing beyond the dialog closing itself.
     */
    public void annulePlan() {

        new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme)
                .setTitle("")
                .setMessage("Êtes-vous sur(e) de vouloir terminer ce programme")
                .setPositiveButton("Terminer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A non-cancelable progress dialog blocks the screen until one of the
                        // callbacks dismisses it.
                        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
                        mProgressDialog.setIndeterminate(true);
                        mProgressDialog.setMessage("Chargement");
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.show();
                        // Deletes the plan using the stored id_plan and categorie, with the token
                        // from user.
                        MMStrainingApiService.Companion.invoke().deletePlan(id_plan, categorie, user.getToken())
                                .enqueue(new Callback<JsonElement>() {
                                    @Override
                                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                                        // Checked first because the dialog may already be gone,
                                        // for example if the screen closed while the request was
                                        // running.
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }


                                        System.out.println("url = " + call.request().url());
                                        JsonElement obj = response.body();
                                        System.out.println("obj = " + obj);
                                        // Success means the "success" field reads "1"; the
                                        // fragment then pops itself off the back stack. Any other
                                        // reply leaves the screen as it is, with no message.
                                        if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                                            NavHostFragment.findNavController(PlanFragment.this).popBackStack();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<JsonElement> call, Throwable t) {
                                        if (mProgressDialog.isShowing()) {
                                            mProgressDialog.dismiss();
                                        }
                                        // A network failure is only logged, and the plan stays
                                        // shown.
                                        t.printStackTrace();
                                    }
                                });

                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Carries the sport type and the button tag as "mode" to the objective-definition screen.
     */
    public void goToDefinirObjectif(String type, String mode) {
        Bundle bundle = new Bundle();
        bundle.putString("mode", mode);
        bundle.putString("type", type);

        NavHostFragment.findNavController(this).navigate(R.id.action_planFragment_to_definirObjectifFragment, bundle);
    }


    /**
     * Fetches the user's plans and updates the views and the shared fields. Because onResume calls
     * it, the views from onCreateView are already bound when the callback writes to them.
     */
    public void getPlan() {

        final ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // The request is asynchronous, so the fields keep their old values until onResponse runs.
        MMStrainingApiService.Companion.invoke().getPlan(user.getToken())
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }


                        System.out.println("url = " + call.request().url());
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        // A null body or a "success" other than "1" changes nothing on screen.
                        if (obj != null && obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                            // Expects the shape data.plans as an array; only its first element is
                            // used.
                            JsonArray data = obj.getAsJsonObject().get("data").getAsJsonObject().get("plans").getAsJsonArray();
                            // With an empty array neither block's visibility is changed, so the
                            // layout keeps its default state.
                            if (data.size() > 0) {
                                JsonObject obj1 = data.get(0).getAsJsonObject();

                                // The presence of "id_plan" in the first plan decides which block
                                // is shown.
                                if (obj1.has("id_plan")) {
                                    dejaPlan.setVisibility(View.VISIBLE);
                                    nouveauPlan.setVisibility(View.INVISIBLE);
                                    id_plan = obj1.get("id_plan").getAsString();
                                    categorie = obj1.get("categorie").getAsString();
                                    // Saved for the "prochaine_seance_btn" click, which passes it
                                    // as programId.
                                    programId = obj1.get("prochaine_seance").getAsString();
                                    cardio_plan_level_textview.setText(obj1.get("nom_plan").getAsString());
                                    cardio_plan_date_textview.setText(obj1.get("date").getAsString());
                                    entrainement_nb.setText(obj1.get("entrainement").getAsString());
                                    seances_effectuees_nb.setText(obj1.get("effectue").getAsString());
                                    seances_annulees_nb.setText(obj1.get("annule").getAsString());
                                    // The percentage must be an integer string. For example, "45"
                                    // sets the bar to 45 and the label to "Entrainement 45%",
                                    // while a value like "45.5" makes parseInt throw.
                                    cardio_plan_progressbar.setProgress(Integer.parseInt(obj1.get("pourcentage").getAsString()));
                                    cardio_plan_progressbar_text.setText("Entrainement " + obj1.get("pourcentage").getAsString() + "%");

                                } else {
                                    // A plan entry without "id_plan" means there is no active
                                    // plan, so the creation buttons are shown instead.
                                    dejaPlan.setVisibility(View.INVISIBLE);
                                    nouveauPlan.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // On failure the dialog closes, the stack trace is printed and the views
                        // keep their previous content.
                        t.printStackTrace();
                    }
                });


    }
}
