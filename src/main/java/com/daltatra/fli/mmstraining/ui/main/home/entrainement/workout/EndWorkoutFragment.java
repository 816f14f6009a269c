/*
 * Shows the screen at the end of a workout and leaves the workout flow from it. On view creation
 * it reads the workout id and sport code from the arguments, shows a congratulation dialog and
 * calls reload. reload picks one of three finished-workout endpoints by sport and loads the first
 * returned document's image into the top view. The end button and the back press both call
 * handleWorkoutEnd, which pops two destinations off the navigation back stack.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.daltatra.fli.mmstraining.data.network.MMStrainingApiService;
import com.daltatra.fli.mmstraining.ui.common.TemplateFragment;
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModel;
import com.daltatra.fli.mmstraining.ui.main.home.montrainer.viewmodel.MonTrainerViewModelFactory;
import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EndWorkoutFragment extends TemplateFragment {

    ImageView topImage;
    Button endButton;

    private MonTrainerViewModel monTrainerViewModel;

    /**
     * Workout id from the "id" argument, passed unchanged to whichever endpoint reload calls.
     */
    String id;
    /**
     * Sport code that picks the endpoint in reload: 1, 2 or 3; any other value matches no case, so
     * no request is sent.
     */
    public int sport;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        monTrainerViewModel = new ViewModelProvider(this, new MonTrainerViewModelFactory())
                .get(MonTrainerViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_end_workout, container, false);

        topImage = view.findViewById(R.id.topImage);
        endButton = view.findViewById(R.id.endButton);
        // Both arguments must be present and are read as strings; "sport" such as "2" is parsed to
        // 2, and a non-numeric value throws NumberFormatException here.
        id = getArguments().getString("id");
        sport = Integer.parseInt(getArguments().getString("sport"));

        endButton.setOnClickListener((btn) -> {
            handleWorkoutEnd();
        });

        // Registered with this fragment as lifecycle owner, so it only intercepts back presses
        // while the fragment is active, replacing the default single pop with the same double pop
        // as the end button.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                handleWorkoutEnd();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

        // The OK button has no listener, so it only closes the dialog; the dialog shows again
        // whenever the view is recreated.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme);
        builder.setMessage("Félicitations pour votre entraînement");
        builder.setPositiveButton(android.R.string.ok, null);
        builder.show();
        // Runs after id and sport are set, because reload reads both.
        reload();
        return view;
    }

    /**
     * Sends one asynchronous request chosen by sport and shows a blocking progress dialog until
     * the callback arrives; on a successful reply the result goes to handleDataReceived.
     */
    public void reload() {
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Chargement");
        // Not cancelable, so only onResponse or onFailure closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        MMStrainingApiService service = MMStrainingApiService.Companion.invoke();
        switch (sport){
            case 1:
                // The user's token is sent along with the id; the three cases differ only in the
                // endpoint called.
                service.WorkoutDetailTermineCardioTraining(id, user.getToken()).enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // En cas de succès
                        System.out.println("url = " + call.request().url());
                        // Retrofit gives a null body for non-2xx replies, so the null check skips
                        // those silently.
                        JsonElement obj = response.body();
                        System.out.println("obj = " + obj);
                        if(obj!=null) {
                            // "success" is compared as the string "1"; the image comes from
                            // data.documents[0], so the array must hold at least one element.
                            if(obj.getAsJsonObject().get("success").getAsString().equals("1")) {
                                handleDataReceived(obj.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray().get(0).getAsJsonObject());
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
                service.WorkoutDetailTermineFitness(id, user.getToken()).enqueue(new Callback<JsonElement>() {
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
                                handleDataReceived(obj.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray().get(0).getAsJsonObject());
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
            case 3:
                service.WorkoutDetailTermineMusculation(id, user.getToken()).enqueue(new Callback<JsonElement>() {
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
                                handleDataReceived(obj.getAsJsonObject().get("data").getAsJsonObject().get("documents").getAsJsonArray().get(0).getAsJsonObject());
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


    /**
     * Loads the "image" URL into the top view, center-cropped, with the no_image drawable shown
     * until the load completes.
     */
    public void handleDataReceived(JsonObject data){
        System.out.println("data = " + data);
        Glide.with(getContext()).load(data.get("image").getAsString()).centerCrop().placeholder(R.drawable.no_image).into(topImage);
    }

    private void handleWorkoutEnd(){
        // Pop twice to leave the workout flow
        NavHostFragment.findNavController(this).popBackStack();
        // The first pop removes this screen and the second removes the one below it; each pop
        // returns false and does nothing if the stack has nothing left to pop.
        NavHostFragment.findNavController(this).popBackStack();
    }
}
