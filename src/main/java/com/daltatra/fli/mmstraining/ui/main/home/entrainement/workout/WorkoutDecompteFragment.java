/*
 * Shows a five-second countdown before a workout and then opens the session screen. It forwards
 * id, sport, title and the exercise list, re-serialized from the parsed JSON. A Handler reposts
 * the tick every second. Ticks that run after the view is gone do nothing and stop reposting.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.Locale;

public class WorkoutDecompteFragment extends Fragment {

    public String sport;

    TextView workoutStartProgramTimerTextView;

    /**
     * Seconds left on the countdown. Starting at 5, the screen shows 4, 3, 2, 1, and navigation
     * happens at 0.
     */
    int currentPrincipalDelay = 5;

    private Handler handlerExo;
    private JsonArray liste;


    public WorkoutDecompteFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_workout_decompte, container, false);

        // sport is read as a String here and passed on with String.valueOf, so a missing value is
        // passed as "null".
        sport = getArguments().getString("sport");

        liste = JsonParser.parseString(getArguments().getString("exercices")).getAsJsonArray();

        workoutStartProgramTimerTextView = view.findViewById(R.id.countdown);

        startCountDown();

        return view;
    }

    void startCountDown(){
            handlerExo = new Handler();
            handlerExo.postDelayed(updateTimerThread, 1000);
    }


    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {

            // A null view means the fragment's view has been destroyed; skipping the body also
            // ends the repost chain.
            if(getView() !=null)
            {
                currentPrincipalDelay--;

                if (currentPrincipalDelay == 0) {
                    System.out.println("RMAN 3 = " + getArguments().getString("id") + " / " + sport);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", getArguments().getString("id"));
                    bundle.putString("sport", String.valueOf(sport));
                    bundle.putString("exercices", liste.toString());
                    bundle.putString("title", getArguments().getString("title"));

                    // Clears any tick still queued before leaving the screen. This run does not
                    // repost in this branch.
                    handlerExo.removeCallbacks( updateTimerThread );

                    NavHostFragment.findNavController(WorkoutDecompteFragment.this)
                            .navigate(R.id.action_workoutDecompteFragment_to_startSeanceFragment, bundle);

                    // The counter goes back to 5, so a later countdown on this instance starts
                    // from the full delay.
                    currentPrincipalDelay = 5;
                } else {
                    workoutStartProgramTimerTextView.setText(String.format(Locale.FRANCE, "%d", currentPrincipalDelay));
                    handlerExo.postDelayed(this, 1000);
                }
            }
        }
    };
}
