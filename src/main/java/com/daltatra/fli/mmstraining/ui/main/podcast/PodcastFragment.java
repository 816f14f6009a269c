/*
 * Plays one podcast described by a JSON string passed in the fragment arguments under "dict". The
 * JSON supplies the title, the audio source, the cover image and the description. The player
 * prepares the stream asynchronously, and the controls stay disabled until it reports ready.
 * Pressing play starts the audio and a 100 ms Handler loop that keeps the elapsed time and the
 * seek bar current. The seek bar and the 15-second jump buttons share the sTime and eTime fields
 * with that loop. onDestroy stops the loop before releasing the player.
 */
package com.daltatra.fli.mmstraining.ui.main.podcast;

import android.app.AlertDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daltatra.fli.mmstraining.R;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

public class PodcastFragment extends Fragment {


    private ImageButton pausebtn,playbtn,forwardbtn,backwardbtn;

    /**
     * One player exists per fragment instance, created with the field and released in onDestroy.
     */
    private MediaPlayer mPlayer = new MediaPlayer();

    private ImageView podcast_image;
    private TextView podcast_description;
    private TextView songTime,startTime;


    /**
     * Both parameters go unused and the bundle stays empty, so callers must add the JSON under
     * "dict" themselves before onCreateView runs.
     */
    public static PodcastFragment newInstance(String param1, String param2) {
        PodcastFragment fragment = new PodcastFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * oTime is 0 until the first play press sets the seek bar maximum. sTime and eTime hold the
     * position and duration in milliseconds. fTime and bTime are the jump sizes, 15000 ms = 15 s.
     */
    private int oTime =0, sTime =0, eTime =0, fTime = 15000, bTime = 15000;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted runnables run there and can update views.
     */
    private android.os.Handler hdlr = new android.os.Handler();

    private SeekBar songPrgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The refresh loop is removed before release because its getCurrentPosition call would be
        // invalid on a released player.
        mPlayer.pause();
        hdlr.removeCallbacks(UpdateSongTime);
        mPlayer.release();
        pausebtn.setEnabled(false);
        playbtn.setEnabled(true);
        playbtn.setVisibility(View.VISIBLE);
        pausebtn.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);
        podcast_image = view.findViewById(R.id.podcast_image);

        backwardbtn = view.findViewById(R.id.btnBackward);
        forwardbtn = view.findViewById(R.id.btnForward);
        playbtn = view.findViewById(R.id.btnPlay);
        pausebtn = view.findViewById(R.id.btnPause);
        startTime = view.findViewById(R.id.txtStartTime);
        songTime = view.findViewById(R.id.txtSongTime);
        podcast_description = view.findViewById(R.id.podcast_description);
        songPrgs = view.findViewById(R.id.sBar);

        songPrgs.setClickable(false);
        pausebtn.setEnabled(false);

        System.out.println("DICT PODCAST = " + getArguments().getString("dict"));
        // Gson's get returns null for an absent key, so "Titre", "podcast", "image_podcast" and
        // "description" must all be present as strings, or the getAsString calls throw.
        JsonObject dictData = JsonParser.parseString(getArguments().getString("dict")).getAsJsonObject();

        getActivity().setTitle(dictData.get("Titre").getAsString());
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(dictData.get("Titre").getAsString());
        String source=dictData.get("podcast").getAsString();

        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The controls wait for the player, which prepares the stream off the main thread
        playbtn.setEnabled(false);
        forwardbtn.setEnabled(false);
        backwardbtn.setEnabled(false);
        songPrgs.setEnabled(false);
        // Starting or seeking before preparation completes is an invalid player state, so the
        // controls are only enabled here.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playbtn.setEnabled(true);
                forwardbtn.setEnabled(true);
                backwardbtn.setEnabled(true);
                songPrgs.setEnabled(true);
            }
        });
        // Returning true marks the error as handled, which keeps MediaPlayer from also calling an
        // OnCompletionListener.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showPlayError();
                return true;
            }
        });

        // If setDataSource throws, for example on a bad source string, the dialog is shown and the
        // controls stay disabled because onPrepared never fires.
        try {
            mPlayer.setDataSource(source);
            mPlayer.prepareAsync();
        } catch (Exception e){
            showPlayError();
        }

        Glide.with(getContext()

        ).load(dictData.get("image_podcast").getAsString())
                .centerCrop().
                placeholder(R.drawable.no_image)
                .into(podcast_image);
        podcast_description.setText(dictData.get("description").getAsString());

        playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.start();
                playbtn.setVisibility(View.GONE);
                pausebtn.setVisibility(View.VISIBLE);

                eTime = mPlayer.getDuration();
                sTime = mPlayer.getCurrentPosition();

                // The duration is read on every play press, but the seek bar maximum is set only
                // on the first one.
                if(oTime ==0){
                    songPrgs.setMax(eTime);
                    oTime =1;
                }

                // Worked example: eTime = 125000 ms gives toMinutes = 2 and toSeconds = 125, so
                // 125 - 120 = 5 and the label reads "02:05".
                songTime.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(eTime),
                        TimeUnit.MILLISECONDS.toSeconds(eTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(eTime))
                ));

                startTime.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(sTime),
                        TimeUnit.MILLISECONDS.toSeconds(sTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sTime)))
                );
                songPrgs.setProgress(sTime);
                hdlr.postDelayed(UpdateSongTime,100);
                pausebtn.setEnabled(true);
                playbtn.setEnabled(false);
            }
        });

        songPrgs.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // setProgress calls from the refresh loop also fire this callback, so the fromUser
                // check keeps every tick from seeking to its own position.
                if(mPlayer!=null && fromUser){
                    mPlayer.seekTo(progresValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pausebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPlayer.pause();
                pausebtn.setEnabled(false);
                playbtn.setEnabled(true);
                playbtn.setVisibility(View.VISIBLE);
                pausebtn.setVisibility(View.GONE);

            }
        });
        forwardbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // sTime comes from the last refresh tick. With sTime = 50000 and eTime = 60000,
                // 65000 exceeds the duration, so no jump happens in the final 15 s.
                if((sTime+ fTime)<= eTime){
                    sTime = sTime + fTime;
                    mPlayer.seekTo(sTime);
                }

                // Play is re-enabled after a jump even if audio is already playing.
                if(!playbtn.isEnabled()){
                    playbtn.setEnabled(true);
                }
            }
        });

        backwardbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The test is strict: at sTime = 15000 the result 0 fails, so any position up to
                // 15 s cannot jump back.
                if((sTime-bTime)>0){
                    sTime = sTime - bTime;
                    mPlayer.seekTo(sTime);
                }
                if(!playbtn.isEnabled()){
                    playbtn.setEnabled(true);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Refreshes the elapsed time and progress bar every 100 ms while playing
    private Runnable UpdateSongTime = new Runnable() {
        // Each run reschedules itself 100 ms later, and only the removeCallbacks call in onDestroy
        // ends the chain.
        public void run() {
            sTime = mPlayer.getCurrentPosition();
            startTime.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(sTime),
                    TimeUnit.MILLISECONDS.toSeconds(sTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sTime)))
            );
            songPrgs.setProgress(sTime);
            hdlr.postDelayed(this, 100);
        }
    };

    /**
     * Shared by the error listener and the setDataSource catch block; the OK button has no
     * listener and only dismisses the dialog.
     */
    private void showPlayError() {
        new AlertDialog.Builder(getActivity(), R.style.LightDialogTheme).setMessage(R.string.error_podcast).setPositiveButton(R.string.ok, null).show();
    }

}
