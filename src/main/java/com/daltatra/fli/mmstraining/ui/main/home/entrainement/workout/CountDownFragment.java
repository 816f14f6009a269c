/*
 * Shows an on-screen countdown before a session and then navigates to startSeanceFragment.
 * onCreateView hides the activity's bottom navigation and starts a main-thread Handler that runs
 * updateTimerThread once per second. onDestroyView removes the pending callback so that no tick
 * runs after the view is gone.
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;

public class CountDownFragment extends Fragment {

    TextView workoutStartProgramTimerTextView;
    JsonObject receivedDict;
    public String sport;
    /**
     * Each tick decrements before displaying, so the label shows 5, 4, 3, 2, 1 at one-second
     * intervals, and the sixth tick, about six seconds after start, navigates instead.
     */
    int currentPrincipalDelay = 6;
    private Handler handlerExo;
    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            currentPrincipalDelay--;
            if (currentPrincipalDelay == 0) {
                // Forwards id, exercices and title unchanged from this fragment's arguments, plus
                // sport as a string. The runnable is not reposted after navigating.
                Bundle bd = new Bundle();
                bd.putString("id", getArguments().getString("id"));
                bd.putString("sport", String.valueOf(sport));
                bd.putString("exercices", getArguments().getString("exercices"));
                bd.putString("title", getArguments().getString("title"));
                handlerExo.removeCallbacks(updateTimerThread);
                NavHostFragment.findNavController(CountDownFragment.this).navigate(R.id.startSeanceFragment, bd);
                currentPrincipalDelay = 6;
            } else {
                workoutStartProgramTimerTextView.setText(String.format(Locale.FRANCE, "%d", currentPrincipalDelay));
                handlerExo.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle onSavedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_count_down, viewGroup, false);

        workoutStartProgramTimerTextView = view.findViewById(R.id.label_count);
        // Requires a "dict" argument containing JSON object text, and this parsing runs before the
        // countdown starts.
        receivedDict = JsonParser.parseString(getArguments().getString("dict")).getAsJsonObject();
        sport = getArguments().getString("sport");
        BottomNavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.setVisibility(View.GONE);
        startCountDown();
        return view;
    }


    void startCountDown() {
        handlerExo = new Handler();
        handlerExo.postDelayed(updateTimerThread, 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handlerExo.removeCallbacks(updateTimerThread);
    }


}
