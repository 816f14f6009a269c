/*
 * Shows one cardio training session loaded from the server and lets the user mark it as validated
 * or cancelled. onCreateView reads the plan id, program id and session type from the fragment
 * arguments, wires the two buttons and starts one of three loaders picked by type. Each loader
 * shows a blocking progress dialog, requests the session, fills five header views and appends one
 * vertical column of text views per block to a scrolling container. The loaders also store
 * category and calorie in fields that validateOrCancel posts later, so those values are only set
 * once a load has succeeded. Both the rowing loader and the validate path can open a minute/second
 * picker whose result goes to sendTimeRower.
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
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created through newInstance, because onCreateView reads its three values from the
 * arguments bundle and fails without one. The hosting activity must be an AppCompatActivity with a
 * support action bar.
 */
public class DetailPlanFragment extends TemplateFragment {

    /**
     * Validate and cancel buttons; both call validateOrCancel and differ only in the flag they
     * pass.
     */
    protected Button detail_cardio_session_valid_button;
    protected Button detail_cardio_session_cancel_button;
    /**
     * Header views filled by every loader, in order, from the session's type, week, session
     * number, time and calorie fields.
     */
    protected TextView icon_detail_1;
    protected TextView icon_detail_2;
    protected TextView icon_detail_3;
    protected TextView icon_detail_4;
    protected TextView icon_detail_5;
    /**
     * Read from the arguments in onCreateView and sent with every request this fragment makes.
     */
    private String planId;
    private String workout;
    private String programId;
    /**
     * Copied from the first returned document by each loader; category and calorie are reused as
     * parameters of the postCardio request.
     */
    private String domain;
    private String category;
    private String calorie;
    private String fit;
    /**
     * First document of the most recent successful detail response; every header and block value
     * is read from it.
     */
    private JsonObject cardioObject;


    /**
     * Selects the loader in onCreateView; only "running", "rowing" and "triathlon" start one, any
     * other value leaves the screen without session data.
     */
    private String type;

    /**
     * Stores the values under the keys "id_plan", "programId" and "type", which onCreateView reads
     * back, so the keys in both places must stay identical.
     */
    public static DetailPlanFragment newInstance(String id, String idProg, String type) {
        DetailPlanFragment fragment = new DetailPlanFragment();
        Bundle args = new Bundle();
        args.putString("id_plan", id);
        args.putString("programId", idProg);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, and the arguments
     * bundle carries the state across recreation.
     */
    public DetailPlanFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned bundle is not used here; the fields are assigned from the arguments in
        // onCreateView.
        getArguments();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Inflates the layout, sets the action bar title, binds the views, reads the arguments and
     * then starts the loader for the session type, all before returning the root view, so data
     * fills in asynchronously after the view is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_detail_plan, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ma prochaine séance");
        icon_detail_1 = rootView.findViewById(R.id.icon_detail_1);
        icon_detail_2 = rootView.findViewById(R.id.icon_detail_2);
        icon_detail_3 = rootView.findViewById(R.id.icon_detail_3);
        icon_detail_4 = rootView.findViewById(R.id.icon_detail_4);
        icon_detail_5 = rootView.findViewById(R.id.icon_detail_5);
        detail_cardio_session_valid_button = rootView.findViewById(R.id.detail_cardio_session_valid_button);
        detail_cardio_session_cancel_button = rootView.findViewById(R.id.detail_cardio_session_cancel_button);
        // getArguments() must be non-null here, which holds when the fragment was built with
        // newInstance.
        planId = getArguments().getString("id_plan");
        programId = getArguments().getString("programId");
        type = getArguments().getString("type");

        // The string is forwarded to postCardio as the valid flag: "1" validates the session and
        // can lead to the rower-time prompt, "2" cancels it and only navigates back.
        detail_cardio_session_valid_button.setOnClickListener(v -> validateOrCancel("1"));
        detail_cardio_session_cancel_button.setOnClickListener(v -> validateOrCancel("2"));
        // Switching on a null String throws NullPointerException, so a bundle without "type"
        // crashes the view creation.
        switch (type) {
            case "running":
                getCardioCapDetail(rootView);
                break;
            case "rowing":
                getCardioRowerDetail(rootView);
                break;
            case "triathlon":
                getCardioTriathlonDetail(rootView);
                break;
        }

        return rootView;
    }
    /**
     * Loads a running session: shows a progress dialog, fetches the detail with programId, planId
     * and the user token, then fills the header and adds one column per block with its series,
     * recovery and two pace values.
     */
    public void getCardioCapDetail(View rootView) {
        // Not cancelable, so the user waits until one of the two callbacks dismisses it.
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService = MMStrainingApiService.Companion.invoke();
        // enqueue runs the request in the background; on Android, Retrofit delivers these
        // callbacks on the main thread by default, which lets them change views directly.
        apiService.getCardioCapDetail(programId, planId, user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                System.out.println("url = " + call.request().url());
                // Retrofit gives a null body for unsuccessful HTTP responses as well as for empty
                // ones, and in both cases the screen stays empty with nothing shown to the user.
                JsonElement json = response.body();
                System.out.println("obj = " + json);

                if (json == null) {
                    return;
                }
                // Anything other than the string "1" is ignored without feedback; a response
                // lacking "success" throws, since get returns null for a missing key.
                String success = json.getAsJsonObject().get("success").getAsString();
                if (success.equals("1")) {

                    // Only data.documents[0] is used; an empty documents array throws
                    // IndexOutOfBoundsException from get(0).
                    JsonArray array = json.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray();
                    cardioObject = array.get(0).getAsJsonObject();
                    category = cardioObject.get("categorie").getAsString();
                    calorie = cardioObject.get("calorie").getAsString();
                    workout = cardioObject.get("workout").getAsString();
                    domain = cardioObject.get("domaine").getAsString();

                    icon_detail_1.setText(cardioObject.get("type").getAsString());
                    // For a week value of "3" this shows "SEMAINE 3"; the session label is built
                    // the same way.
                    icon_detail_2.setText("SEMAINE "+cardioObject.get("semaine").getAsString());
                    icon_detail_3.setText("SEANCE "+cardioObject.get("seance").getAsString());
                    icon_detail_4.setText(cardioObject.get("temps").getAsString());
                    icon_detail_5.setText(cardioObject.get("calorie").getAsString());

                    JsonArray jsonArray = cardioObject.get("blocks").getAsJsonArray();
                    LinearLayout scrollLinear = rootView.findViewById(R.id.scroll_linear);

                    // Each block is appended to scroll_linear, which is never cleared first, so
                    // every call adds its columns after any views already there.
                    for (int i = 0 ; i < jsonArray.size(); i++) {
                        String numBlock         = jsonArray.get(i).getAsJsonObject().get("serie").getAsString();
                        String recupBlock       = jsonArray.get(i).getAsJsonObject().get("recuperation").getAsString();
                        String allureminBlock   = jsonArray.get(i).getAsJsonObject().get("allureminute").getAsString();
                        String allurekmBlock    = jsonArray.get(i).getAsJsonObject().get("allurekm").getAsString();

                        // One vertical column per block; its children are stacked in the order
                        // added below.
                        LinearLayout scrTableLl = new LinearLayout(getContext());
                        scrTableLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        scrTableLl.setOrientation(LinearLayout.VERTICAL);
                        scrollLinear.addView(scrTableLl);

                        final TextView blockNum = new TextView(getContext());
                        // This single LayoutParams instance is shared by every text view in the
                        // column, so each later assignment of height changes the same object and
                        // all rows end up with line_height.
                        LinearLayout.LayoutParams numMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        blockNum.setLayoutParams(numMarginParams);
                        blockNum.setText(numBlock);
                        blockNum.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockNum);
                        // getDimension returns pixels as a float, and the cast drops the fraction;
                        // the padding values that follow are raw pixels, not dp.
                        blockNum.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockNum.setPadding(9, 7, 9, 7);

                        final TextView blockRecup = new TextView(getContext());
                        blockRecup.setLayoutParams(numMarginParams);
                        blockRecup.setText(recupBlock);
                        blockRecup.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockRecup);
                        blockRecup.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockRecup.setPadding(9, 7, 9, 7);

                        final TextView blockAllurem = new TextView(getContext());
                        blockAllurem.setLayoutParams(numMarginParams);
                        blockAllurem.setText(allureminBlock);
                        blockAllurem.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurem);
                        blockAllurem.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurem.setPadding(9, 7, 9, 10);



                        // INVISIBLE keeps the view's line of space in the column, whereas GONE
                        // would remove it and shift the rows below up.
                        blockAllurem.setVisibility(View.INVISIBLE);


                        // Visible row carrying the per-minute pace value, followed by a row for
                        // the per-km value.
                        final TextView blockAllurek = new TextView(getContext());
                        blockAllurek.setLayoutParams(numMarginParams);
                        blockAllurek.setText(allureminBlock);
                        blockAllurek.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurek);
                        blockAllurek.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurek.setPadding(9, 7, 9, 7);

                        final TextView blockAllurek1 = new TextView(getContext());
                        blockAllurek1.setLayoutParams(numMarginParams);
                        blockAllurek1.setText(allurekmBlock);
                        blockAllurek1.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurek1);
                        blockAllurek1.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurek1.setPadding(9, 7, 9, 10);
                    }
                }
            }

            // Network or conversion failure: the dialog is closed and the stack trace printed,
            // leaving the screen without data.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }
    /**
     * Loads a rowing session, like the running loader but with a single "allure" value per block
     * and relabelled headers, and once the blocks are drawn it prompts for a rower time when the
     * session has none.
     */
    public void getCardioRowerDetail(View rootView) {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService = MMStrainingApiService.Companion.invoke();
        apiService.getCardioRowerDetail(programId, planId, user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                System.out.println("url = " + call.request().url());
                JsonElement json = response.body();
                System.out.println("obj = " + json);

                if (json == null) {
                    return;
                }
                String success = json.getAsJsonObject().get("success").getAsString();
                if (success.equals("1")) {
                    // The per-km header is removed and the per-minute header is reused for the
                    // pace over 500 m, matching the single pace value each rowing block carries.
                    TextView allurekm = rootView.findViewById(R.id.detail_plan_allure_km);
                    allurekm.setVisibility(View.GONE);

                    TextView allureMin = rootView.findViewById(R.id.detail_plan_allure_min);
                    allureMin.setText("Allure au 500m :");

                    JsonArray array = json.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray();
                    cardioObject = array.get(0).getAsJsonObject();
                    category = cardioObject.get("categorie").getAsString();
                    calorie = cardioObject.get("calorie").getAsString();
                    workout = cardioObject.get("workout").getAsString();
                    domain = cardioObject.get("domaine").getAsString();

                    icon_detail_1.setText(cardioObject.get("type").getAsString());
                    icon_detail_2.setText("SEMAINE "+cardioObject.get("semaine").getAsString());
                    icon_detail_3.setText("SEANCE "+cardioObject.get("seance").getAsString());
                    icon_detail_4.setText(cardioObject.get("temps").getAsString());
                    icon_detail_5.setText(cardioObject.get("calorie").getAsString());

                    JsonArray blocksArray = cardioObject.get("blocks").getAsJsonArray();
                    LinearLayout scrollLinear = rootView.findViewById(R.id.scroll_linear);

                    for (int i = 0 ; i < blocksArray.size(); i++) {
                        String numBlock         = blocksArray.get(i).getAsJsonObject().get("serie").getAsString();
                        String recupBlock       = blocksArray.get(i).getAsJsonObject().get("recuperation").getAsString();
                        // Rowing blocks carry one "allure" field, which fills both the hidden and
                        // the visible pace rows below.
                        String allurekmBlock    = blocksArray.get(i).getAsJsonObject().get("allure").getAsString();

                        LinearLayout scrTableLl = new LinearLayout(getContext());
                        scrTableLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        scrTableLl.setOrientation(LinearLayout.VERTICAL);
                        scrollLinear.addView(scrTableLl);

                        final TextView blockNum = new TextView(getContext());
                        LinearLayout.LayoutParams numMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        blockNum.setLayoutParams(numMarginParams);
                        blockNum.setText(numBlock);
                        blockNum.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockNum);
                        blockNum.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockNum.setPadding(9, 7, 9, 7);

                        final TextView blockRecup = new TextView(getContext());
                        blockRecup.setLayoutParams(numMarginParams);
                        blockRecup.setText(recupBlock);
                        blockRecup.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockRecup);
                        blockRecup.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockRecup.setPadding(9, 7, 9, 7);

                        final TextView blockAllurem = new TextView(getContext());
                        blockAllurem.setLayoutParams(numMarginParams);
                        blockAllurem.setText(allurekmBlock);
                        blockAllurem.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurem);
                        blockAllurem.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurem.setPadding(9, 7, 9, 10);



                        // Hidden like in the running loader, still taking up its line.
                        blockAllurem.setVisibility(View.INVISIBLE);


                        // This visible row repeats the same pace value as the hidden one above.
                        final TextView blockAllurek = new TextView(getContext());
                        blockAllurek.setLayoutParams(numMarginParams);
                        blockAllurek.setText(allurekmBlock);
                        blockAllurek.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurek);
                        blockAllurek.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurek.setPadding(9, 7, 9, 10);
                    }
                    // The string "0" in tempsrameur triggers the time prompt; a missing field
                    // throws because get returns null.
                    if(cardioObject.get("tempsrameur").getAsString().equals("0")){
                        // Inflated with no parent because the view only becomes the dialog's
                        // content.
                        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_numberpicker, null);
                        final NumberPicker minuteNumberPicker = dialogView.findViewById(R.id.minuteNumberPicker);
                        // Both pickers span 0 to 59 and do not wrap, so scrolling stops at either
                        // end.
                        minuteNumberPicker.setMaxValue(59);
                        minuteNumberPicker.setMinValue(0);
                        minuteNumberPicker.setWrapSelectorWheel(false);
                        // Pads to two digits, so 5 displays as "05".
                        minuteNumberPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int i) {
                                return String.format(Locale.FRANCE, "%02d", i);
                            }
                        });
                        final NumberPicker secondeNumberPicker = dialogView.findViewById(R.id.secondNumberPicker);
                        secondeNumberPicker.setMaxValue(59);
                        secondeNumberPicker.setMinValue(0);
                        secondeNumberPicker.setWrapSelectorWheel(false);
                        secondeNumberPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int i) {
                                return String.format(Locale.FRANCE, "%02d", i);
                            }
                        });

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder
                                .setTitle("Merci de renseigner le temps réalisé lors de votre 1ère séance de rameur :")
                                .setView(dialogView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {

                                        // For 7 minutes and 5 seconds this builds "07:05", which
                                        // is posted by sendTimeRower; the user stays on this
                                        // screen afterwards.
                                        String temps = String.format(Locale.FRANCE, "%02d:%02d", minuteNumberPicker.getValue(), secondeNumberPicker.getValue());
                                        sendTimeRower(temps);

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Dismissing sends nothing, so the prompt appears again the
                                    // next time this session loads with tempsrameur at "0".
                                    public void onClick(DialogInterface dialog, int id) {
                                        // the dialog closes by itself, nothing else to do
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show it
                        alertDialog.show();

                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }
    /**
     * Loads a triathlon session, like the running loader but with a discipline label per block
     * instead of pace values.
     */
    public void getCardioTriathlonDetail(View rootView) {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService = MMStrainingApiService.Companion.invoke();
        apiService.getCardioTriathlonDetail(programId, planId, user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                System.out.println("url = " + call.request().url());
                JsonElement json = response.body();
                System.out.println("obj = " + json);

                if (json == null) {
                    return;
                }
                String success = json.getAsJsonObject().get("success").getAsString();
                if (success.equals("1")) {

                    TextView allurekm = rootView.findViewById(R.id.detail_plan_allure_km);
                    allurekm.setVisibility(View.GONE);

                    TextView allureMin = rootView.findViewById(R.id.detail_plan_allure_min);
                    // The per-minute header is reused as the label for each block's type.
                    allureMin.setText("Type :");

                    JsonArray array = json.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray();
                    cardioObject = array.get(0).getAsJsonObject();
                    category = cardioObject.get("categorie").getAsString();
                    calorie = cardioObject.get("calorie").getAsString();
                    workout = cardioObject.get("workout").getAsString();
                    domain = cardioObject.get("domaine").getAsString();

                    icon_detail_1.setText(cardioObject.get("type").getAsString());
                    icon_detail_2.setText("SEMAINE "+cardioObject.get("semaine").getAsString());
                    icon_detail_3.setText("SEANCE "+cardioObject.get("seance").getAsString());
                    icon_detail_4.setText(cardioObject.get("temps").getAsString());
                    icon_detail_5.setText(cardioObject.get("calorie").getAsString());

                    JsonArray jsonArray = cardioObject.get("blocks").getAsJsonArray();
                    LinearLayout scrollLinear = rootView.findViewById(R.id.scroll_linear);

                    for (int i = 0 ; i < jsonArray.size(); i++) {
                        String numBlock         = jsonArray.get(i).getAsJsonObject().get("serie").getAsString();
                        String recupBlock       = jsonArray.get(i).getAsJsonObject().get("recuperation").getAsString();
                        // This local type shadows the field of the same name, so the switch value
                        // in onCreateView is untouched.
                        String type             = jsonArray.get(i).getAsJsonObject().get("type").getAsString();

                        LinearLayout scrTableLl = new LinearLayout(getContext());
                        scrTableLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        scrTableLl.setOrientation(LinearLayout.VERTICAL);
                        scrollLinear.addView(scrTableLl);

                        final TextView blockNum = new TextView(getContext());
                        LinearLayout.LayoutParams numMarginParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        blockNum.setLayoutParams(numMarginParams);
                        blockNum.setText(numBlock);
                        blockNum.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockNum);
                        blockNum.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockNum.setPadding(9, 7, 9, 7);

                        final TextView blockRecup = new TextView(getContext());
                        blockRecup.setLayoutParams(numMarginParams);
                        blockRecup.setText(recupBlock);
                        blockRecup.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockRecup);
                        blockRecup.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockRecup.setPadding(9, 7, 9, 7);

                        final TextView blockAllurem = new TextView(getContext());
                        blockAllurem.setLayoutParams(numMarginParams);
                        blockAllurem.setText(type);
                        blockAllurem.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurem);
                        blockAllurem.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurem.setPadding(9, 7, 9, 10);



                        // Hidden but still occupies its line, as in the other loaders.
                        blockAllurem.setVisibility(View.INVISIBLE);


                        // Visible row showing the block's type.
                        final TextView blockAllurek = new TextView(getContext());
                        blockAllurek.setLayoutParams(numMarginParams);
                        blockAllurek.setText(type);
                        blockAllurek.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        scrTableLl.addView(blockAllurek);
                        blockAllurek.getLayoutParams().height = (int) getResources().getDimension(R.dimen.line_height);
                        blockAllurek.setPadding(9, 7, 9, 10);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Posts a rower time string such as "07:05" with planId and the user token; apart from
     * dismissing the progress dialog and logging, nothing on screen changes after the response.
     */
    public void sendTimeRower(String temps) {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService = MMStrainingApiService.Companion.invoke();
        // The time is the first argument and no program id is sent, unlike postCardio.
        apiService.postRowerTime(temps, planId, user.getToken()).enqueue(new Callback<JsonElement>() {
             @Override
             public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                 if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                 System.out.println("url = " + call.request().url());
                 JsonElement json = response.body();
                 System.out.println("obj = " + json);

                 // A null body, from an empty or unsuccessful response, skips reading "success".
                 if (json != null) {
                     json.getAsJsonObject().get("success").getAsString().equals("1");
                 }
             }

             @Override
             public void onFailure(Call<JsonElement> call, Throwable t) {
                 if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                 t.printStackTrace();
             }
         }
        );
    }


    /**
     * Posts the session result with the given flag, then, on a "success" of "1", either prompts
     * for a rower time or pops back to the previous screen.
     */
    public void validateOrCancel(String valid) {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        MMStrainingApiService apiService = MMStrainingApiService.Companion.invoke();
        // category and calorie come from the last successful load, so a button press before any
        // load finishes posts them as null.
        apiService.postCardio(programId, planId, category, calorie, valid, user.getToken()).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // Closed before the body is examined, so it goes away whatever the outcome.
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();

                System.out.println("url = " + call.request().url());
                JsonElement json = response.body();
                System.out.println("obj = " + json);

                // A null body or a "success" other than "1" leaves the user on this screen with no
                // message.
                if (json != null) {
                    String success = json.getAsJsonObject().get("success").getAsString();
                    if (success.equals("1")) {
                        if(valid.equals("1")){
                            // Here tempsrameur is read from the top-level response, not from a
                            // document as in the rowing loader.
                            if(json.getAsJsonObject().get("tempsrameur").getAsString().equals("0")){
                                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_numberpicker, null);
                                final NumberPicker minuteNumberPicker = dialogView.findViewById(R.id.minuteNumberPicker);
                                minuteNumberPicker.setMaxValue(59);
                                minuteNumberPicker.setMinValue(0);
                                minuteNumberPicker.setWrapSelectorWheel(false);
                                minuteNumberPicker.setFormatter(new NumberPicker.Formatter() {
                                    @Override
                                    public String format(int i) {
                                        // No locale is given, so the default locale's digits are
                                        // used, unlike the Locale.FRANCE formatters of the rowing
                                        // loader.
                                        return String.format("%02d", i);
                                    }
                                });
                                final NumberPicker secondeNumberPicker = dialogView.findViewById(R.id.secondNumberPicker);
                                secondeNumberPicker.setMaxValue(59);
                                secondeNumberPicker.setMinValue(0);
                                secondeNumberPicker.setWrapSelectorWheel(false);
                                secondeNumberPicker.setFormatter(new NumberPicker.Formatter() {
                                    @Override
                                    public String format(int i) {
                                        return String.format("%02d", i);
                                    }
                                });

                                // Uses LightDialogTheme, whereas the rowing loader builds its
                                // dialog with the activity's default theme.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme);
                                alertDialogBuilder
                                        .setTitle("Merci de renseigner le temps réalisé lors de votre 1ère séance de rameur :")
                                        .setView(dialogView)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {

                                                // For 12 minutes and 0 seconds this gives "12:00".
                                                final String temps = String.format("%02d:%02d", minuteNumberPicker.getValue(), secondeNumberPicker.getValue());
                                                sendTimeRower(temps);
                                                // Navigation happens right after enqueueing the time
                                                // post, without waiting for its response.
                                                NavHostFragment.findNavController(DetailPlanFragment.this).popBackStack();

                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            // Cancelling closes only the dialog; the session has
                                            // already been posted, and the fragment stays open
                                            // without navigating.
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }else{
                                // No time to ask for, so the validated session returns the user to
                                // the previous screen.
                                NavHostFragment.findNavController(DetailPlanFragment.this).popBackStack();

                            }

                        }else{
                            // The cancel flag "2" always leads straight back once the server
                            // reports success.
                            NavHostFragment.findNavController(DetailPlanFragment.this).popBackStack();
                        }
                    }
                }
            }

            // On failure the user stays here and can press either button again.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

}
