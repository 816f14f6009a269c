/*
 * Runs a workout session from a JSON exercise array passed in the arguments. It shows the current
 * and next exercise, loops each exercise's video in an ExoPlayer, and runs two one-second Handler
 * ticks: an elapsed-time clock and a per-exercise clock. The exercise advances through nextExo,
 * either when the skip frame is tapped or when a timed exercise counts down to zero. After the
 * last exercise, finishProgram navigates to the end screen. Both ticks share currentPosition,
 * workout, currentExoDelay, workoutPaused and workoutLeaved. A back press asks for confirmation
 * before it stops the clock and pops the back stack.
 */
package com.daltatra.fli.mmstraining.ui.main.home.entrainement.workout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.daltatra.fli.mmstraining.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class StartSeanceFragment extends Fragment {

    public interface Backable {
        public boolean onBackPressed();
    }

    private SimpleExoPlayer player;
    PlayerView videoView;

    Button playBtn;
    Button button_start;
    RelativeLayout button2Frame;
    TextView workoutStartProgramExerciseTimerTextView;
    TextView workoutStartProgramTimerTextView;

    public int sport;
    /**
     * Index into exercices of the exercise being shown; the progress bar uses it as its progress.
     */
    int currentPosition = 0;
    /**
     * Elapsed session time in seconds, shown as mm:ss by updateTimerThread.
     */
    int currentPrincipalDelay = 0;
    /**
     * Seconds left for a "chrono" 1 exercise; it is reset from "temps" each time an exercise is
     * loaded.
     */
    int currentExoDelay = 0;
    int currentDelay = 0;
    int maxTime;
    private Handler handler;
    private Handler handlerExo;
    private JsonObject workout;
    private JsonArray exercices;

    private boolean workoutStarted = false;
    private boolean workoutPaused = false;
    /**
     * Set only when the user confirms leaving; both tick runnables stop reposting themselves once
     * it is true.
     */
    private boolean workoutLeaved = false;
    private CountDownTimer mCountDownTimer;
    int currentSaved = 0;
    long millisUntilFinishedSaved = 0;

    TextView titre1Label;
    TextView exoTime1Label;
    TextView titre2Label;
    TextView exoTime2Label;
    ImageView nextLabel;
    TextView suivantLabel;
    TextView recupLabel;

    ProgressBar simpleProgressBar;

    public StartSeanceFragment() { }

    /**
     * Looks at the framework (non-androidx) fragment manager and returns the fragment whose tag
     * equals the name of the top back stack entry, or null when the back stack is empty.
     */
    public static android.app.Fragment getCurrentFragment(Activity activity){
        FragmentManager fragmentManager = activity.getFragmentManager();
        if(fragmentManager.getBackStackEntryCount() > 0){
            return fragmentManager.findFragmentByTag(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so it intercepts back presses only
        // while the fragment is active; "stay" just dismisses the dialog.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme);
                builder.setMessage("Êtes-vous sûr(e) de vouloir quitter cette séance ?");
                builder.setPositiveButton(R.string.stay, null);
                builder.setNegativeButton(R.string.leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Only the elapsed-time tick is cancelled here; workoutLeaved also stops
                        // the per-exercise tick at its next run.
                        if( handler != null ) {
                            handler.removeCallbacks( updateTimerThread );
                        }

                        if ( mCountDownTimer != null ) {
                            mCountDownTimer.cancel();
                        }
                        workoutLeaved = true;
                        NavHostFragment.findNavController(StartSeanceFragment.this)
                                .popBackStack();
                    }
                });

                builder.show();
                System.out.println("BACK BACK");
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_start_seance, container, false);

        // Both arguments are required: a missing "exercices" string makes parsing fail before any
        // view is set up.
        exercices = JsonParser.parseString(getArguments().getString("exercices")).getAsJsonArray();
        sport = getArguments().getInt("sport");

        workoutStartProgramTimerTextView = view.findViewById(R.id.countdown);
        workoutStartProgramExerciseTimerTextView = view.findViewById(R.id.exerciceLabel);

        videoView = view.findViewById(R.id.VideoView);

        button_start = view.findViewById(R.id.button_start);
        playBtn = view.findViewById(R.id.playBtn);
        button2Frame = view.findViewById(R.id.button2Frame);
        exoTime1Label = view.findViewById(R.id.exoTime1Label);
        titre1Label = view.findViewById(R.id.titre1Label);

        exoTime2Label = view.findViewById(R.id.exoTime2Label);
        titre2Label = view.findViewById(R.id.titre2Label);

        nextLabel = view.findViewById(R.id.nextLabel);
        recupLabel = view.findViewById(R.id.recupLabel);
        suivantLabel = view.findViewById(R.id.suivantLabel);

        simpleProgressBar = view.findViewById(R.id.simpleProgressBar);
        // Progress runs from 0 to the number of exercises and follows currentPosition.
        simpleProgressBar.setMax(exercices.size());

        player = new SimpleExoPlayer.Builder(getContext()).build();
        videoView.setUseController(false);
        videoView.setPlayer(player);

        button_start.setOnClickListener(v -> {
            finishProgram();
        });

        button2Frame.setOnClickListener(v -> {
            nextExo();
        });

        // Net effect of the toggle plus the final inversion: selected means running (workoutPaused
        // ends false, video plays), unselected means paused (workoutPaused ends true, video
        // paused).
        playBtn.setOnClickListener(v -> {
            playBtn.setSelected(!playBtn.isSelected());
            if(playBtn.isSelected()) {
                workoutPaused = true;
                playBtn.setBackgroundResource(R.drawable.pause64);
                startPlayer();
            }
            else {
                workoutPaused = false;
                playBtn.setBackgroundResource(R.drawable.play64);
                pausePlayer();
            }
            workoutPaused = !workoutPaused;

        });

        // Starts the clocks and loads the first exercise once all views are bound.
        startProgram();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both handlers are created together in startProgram, so checking one covers the other;
        // they stay null when the exercise list is empty.
        if( handler != null ) {
            handler.removeCallbacks( updateTimerThread );
            handlerExo.removeCallbacks( updateTimerExoThread );
        }
        player.release();
    }

    private void pausePlayer(){
        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    private void startPlayer(){
        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    private Runnable updateTimerThread = new Runnable()
    {
        // While paused, the same value is re-rendered each second. For example, 125 seconds gives
        // minutes 2 and seconds 5, shown as "02:05".
        public void run()
        {
            if(!workoutPaused) {
                currentPrincipalDelay++;
            }
            long minutes = (currentPrincipalDelay/60);
            long seconds = ( currentPrincipalDelay % 60 );

            workoutStartProgramTimerTextView.setText(String.format(Locale.FRANCE, "%s%d:%s%d", (minutes < 10 ? "0" : ""), minutes, (seconds < 10 ? "0" : ""), seconds));

            if (!workoutLeaved) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private Runnable updateTimerExoThread = new Runnable()
    {
        // "chrono" picks the display mode: 0 shows a repetition count "X"+temps, 1 counts
        // currentExoDelay down and advances to the next exercise when it reaches 0, and 2 shows
        // temps with an "m" suffix. Only mode 1 advances automatically.
        public void run()
        {
            switch (workout.get("chrono").getAsInt()){
                case 0:
                    workoutStartProgramExerciseTimerTextView.setText("X"+workout.get("temps").getAsString());
                    break;
                case 1:
                    if(!workoutPaused) {
                        currentExoDelay--;
                    }
                    if(currentExoDelay==0){
                        nextExo();
                    }
                    else {
                        long minutes = (currentExoDelay / 60);
                        // A computed minute count of 99 is displayed as 00.
                        if (minutes == 99) {
                            minutes = 0;
                        }
                        long seconds = (currentExoDelay % 60);
                        workoutStartProgramExerciseTimerTextView.setText(String.format("%02d", minutes) + " : " + String.format("%02d", seconds));
                    }
                    break;
                case 2:
                    workoutStartProgramExerciseTimerTextView.setText(workout.get("temps").getAsString()+"m");
                    break;
            }
            if (!workoutLeaved) {
                handlerExo.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Passes the session's id, sport and title on to the end screen. The counters are reset after
     * navigation is requested.
     */
    void finishProgram(){
        Bundle bundle = new Bundle();
        bundle.putString("id", getArguments().getString("id"));
        bundle.putString("sport", getArguments().getString("sport"));
        bundle.putString("title", getArguments().getString("title"));
        NavHostFragment.findNavController(StartSeanceFragment.this)
                .navigate(R.id.action_startSeanceFragment_to_endWorkoutFragment, bundle);

        currentPosition = 0;
        currentExoDelay = 0;
    }

    void nextExo() {

        // When currentPosition is the last index, the session ends. With 3 exercises (indices 0 to
        // 2), position 2 gives 3 > 2, so finishProgram runs.
        if( (currentPosition+1) > (exercices.size()-1) ){
            finishProgram();
        }
        else{

            currentPosition++;
            simpleProgressBar.setProgress(currentPosition);
            workout = exercices.get(currentPosition).getAsJsonObject();
            // The labels and video are refreshed before the countdown is reloaded from the new
            // exercise's "temps".
            updateView();
            playVideo();
            currentExoDelay = workout.get("temps").getAsInt();

            // On the last exercise, the finish button is shown and the next-exercise indicators
            // are hidden; updateView only ever hides that button.
            if(currentPosition == exercices.size()-1){
                button_start.setVisibility(View.VISIBLE);
                suivantLabel.setVisibility(View.INVISIBLE);
                nextLabel.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Fills the current exercise labels from workout and the "next" labels from the following
     * array entry. In mode 1, "temps" is read as seconds, so 90 becomes "01:30".
     */
    void updateView() {

        switch (workout.get("chrono").getAsInt()){
            case 0:
                exoTime1Label.setText("X"+workout.get("temps").getAsString());
                titre1Label.setText(workout.get("exercice").getAsString());
                break;
            case 1:
                int minutes = (workout.get("temps").getAsInt()/60);
                int seconds = (workout.get("temps").getAsInt() % 60);
                exoTime1Label.setText(String.format("%02d", minutes)+":"+String.format("%02d", seconds));
                titre1Label.setText(workout.get("exercice").getAsString());
                break;
            case 2:
                exoTime1Label.setText(workout.get("temps").getAsString()+"m");
                titre1Label.setText(workout.get("exercice").getAsString());
                break;
        }

        // Past the last exercise there is no next entry, so the next labels are blanked.
        if( (currentPosition+1) <= (exercices.size()-1) ) {
            button_start.setVisibility(View.GONE);
            JsonObject workoutNext = exercices.get(currentPosition+1).getAsJsonObject();
            switch (workoutNext.get("chrono").getAsInt()){
                case 0:
                    exoTime2Label.setText("X"+workoutNext.get("temps").getAsString());
                    titre2Label.setText(workoutNext.get("exercice").getAsString());
                    break;
                case 1:
                    int minutes = (workoutNext.get("temps").getAsInt()/60);
                    int seconds = (workoutNext.get("temps").getAsInt() % 60);
                    exoTime2Label.setText(String.format("%02d", minutes)+":"+String.format("%02d", seconds));
                    titre2Label.setText(workoutNext.get("exercice").getAsString());
                    break;
                case 2:
                    exoTime2Label.setText(workoutNext.get("temps").getAsString()+"m");
                    titre2Label.setText(workoutNext.get("exercice").getAsString());
                    break;
            }
        }
        else {
            titre2Label.setText("");
            exoTime2Label.setText("");
        }

        // A "recup" value of 1 marks a recovery step, which hides the video and shows the recovery
        // label instead.
        if(workout.get("recup").getAsInt()==1){
            videoView.setVisibility(View.INVISIBLE);
            recupLabel.setVisibility(View.VISIBLE);
        }
        else {
            videoView.setVisibility(View.VISIBLE);
            recupLabel.setVisibility(View.INVISIBLE);
        }
    }

    void startProgram() {
        // An empty list starts nothing: no clocks, no video.
        if( exercices.size() > 0 ) {

            playBtn.setSelected(true);

            workoutStarted = true;

            handler = new Handler();
            // Both ticks first fire after one second on the main thread. By then, workout, which
            // updateTimerExoThread reads, has been assigned below.
            handler.postDelayed(updateTimerThread, 1000);

            handlerExo = new Handler();
            handlerExo.postDelayed(updateTimerExoThread, 1000);

            workout = exercices.get(currentPosition).getAsJsonObject();
            updateView();
            playVideo();
            currentExoDelay = workout.get("temps").getAsInt();
        }
    }

    /**
     * An empty "video" string leaves the player on whatever media it already has.
     */
    void playVideo() {
        if( workout.get("video").getAsString().length() > 0 ) {
            // Only the last path segment is URL-encoded as UTF-8, with "+" turned into "%20", so
            // ".../my clip.mp4" becomes ".../my%20clip.mp4". Earlier segments are kept as they
            // are.
            String[] videoPath = workout.get("video").getAsString().split("/");
            String videoName = "";

                for (int i = 0; i < videoPath.length; i++) {
                    try {
                        if (i != videoPath.length - 1)
                            videoName = videoName + videoPath[i] + "/";
                        else
                            videoName = videoName + URLEncoder.encode(videoPath[videoPath.length - 1], "utf-8").replace("+", "%20");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            BackgroundAsyncTask backgroundAsyncTask = new BackgroundAsyncTask();
            backgroundAsyncTask.execute(videoName);
        }
    }

    /**
     * The URI is parsed in doInBackground and handed to onProgressUpdate, which runs on the main
     * thread, where the player may be touched.
     */
    public class BackgroundAsyncTask extends AsyncTask<String, Uri, Void> {

        ProgressDialog dialog;
        Integer track = 0;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Uri... values) {

            // The HTTP user agent is built from the session title, or "Workout" when the title is
            // empty.
            DataSource.Factory dataSourceFactory =
            new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), getArguments().getString("title").length() > 0 ? getArguments().getString("title") : "Workout"));

            // Prepare the player with the source.
                ProgressiveMediaSource videoSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(values[0]);


            // The clip loops until the next exercise replaces it. prepare with both reset flags
            // restarts from the beginning and drops the previous state.
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.setPlayWhenReady(true);
            player.prepare(videoSource, true, true);

        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                publishProgress(Uri.parse(strings[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
