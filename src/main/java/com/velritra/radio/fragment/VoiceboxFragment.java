/*
 * Lets the user send either a recorded voice message or a typed text message under a topic picked
 * from a spinner. A radio group switches between the two modes. In voice mode, the record button
 * toggles a MediaRecorder writing to a timestamped file, while a background thread counts down and
 * stops it at the length cap; the play button toggles a MediaPlayer on that file. Submit checks
 * the input, then either posts the text through the shared Volley queue under TAG or hands the
 * file path to UploadService. The flags recording, playing and recordingDone and the path mFile
 * are shared by all these handlers, and onPause stops both media objects and cancels requests
 * tagged TAG.
 */
package com.velritra.radio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.network.UploadService;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class VoiceboxFragment extends BaseFragment {
    public static final String TAG = Utils.makeLogTag(VoiceboxFragment.class);
    /**
     * Set only in onResume when a login mode is stored, so without a login it keeps its earlier
     * value (null at first) and is sent that way with both message kinds.
     */
    private String userId;
    
    private Button playButton, submit;
    /**
     * recording and playing mirror whether mRecorder and mPlayer are active and drive the toggle
     * buttons; recordingDone decides whether voice mode shows the play button or the timer.
     */
    private boolean recording = false, playing = false;;
    private TextView recText, recordTimer;
    private LinearLayout recordButton;
    private EditText textMessage;
    private Spinner spinner;

    private SharedPreferences sPref;
    // recording variables
    private MediaPlayer mPlayer;
    private MediaRecorder mRecorder;
    /**
     * Path of the latest recording; null means there is nothing to send, which sendMessage checks
     * before a voice upload.
     */
    private String mFile;
    /**
     * Cap in milliseconds: 180000 ms is 180 seconds, used as the recorder's max duration and,
     * divided by 1000, as the countdown start.
     */
    private int recLength = 180000;
    private RadioGroup radioGroup;

    private boolean recordingDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Relies on sPref having been set in onCreateView, which runs before onResume. The flags are
     * reset here but mFile is kept, so an earlier recording can still be submitted.
     */
    public void onResume() {
        super.onResume();
        // check login present and set userId
        if (sPref.getInt("auth_type", Commons.NO_AUTH_MODE) != Commons.NO_AUTH_MODE) {
            userId = sPref.getString("radio_user_id", "");
        }
        // set default values
        recording = false;
        playing = false;
        recordingDone = false;
    }

    /**
     * The null check covers a missing input service; the view is given focus by the listener below
     * before this runs.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm!= null) {
            System.out.println("Input manager not null");
            imm.showSoftInput(view,0);
        }
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_voicebox, container, false);

        // Assigned here rather than in onCreate; onResume reads it later in the lifecycle.
        sPref = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        spinner = (Spinner) rootView.findViewById(R.id.topic);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.voicebox_items));
        spinner.setAdapter(dataAdapter);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);

        // get buttons
        recordTimer = (TextView) rootView.findViewById(R.id.timer);
        recordButton = (LinearLayout) rootView.findViewById(R.id.linearLayout);
        recText = (TextView) rootView.findViewById(R.id.rec);
        playButton = (Button) rootView.findViewById(R.id.playButton);
        // Both stay hidden until a voice mode is chosen or a recording exists; the radio listener
        // and the record methods manage them afterwards.
        playButton.setVisibility(View.INVISIBLE);
        recordTimer.setVisibility(View.INVISIBLE);

        textMessage = (EditText) rootView.findViewById(R.id.message);
        submit = (Button) rootView.findViewById(R.id.submit);

        // Shown only when the text option is checked.
        textMessage.setVisibility(View.INVISIBLE);
        textMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showSoftKeyboard(textMessage);
                } else {
                    hideSoftKeyboard(textMessage);
                }
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Leaving voice mode stops any running recording or playback first, so the
                // recorder and player are not left running behind hidden buttons.
                if (checkedId == R.id.text_message) {
                    checknStop();
                    textMessage.setVisibility(View.VISIBLE);
                    recordButton.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.INVISIBLE);
                    recordTimer.setVisibility(View.INVISIBLE);

                } else if (checkedId == R.id.voice_message) {
                    textMessage.setVisibility(View.INVISIBLE);
                    recordButton.setVisibility(View.VISIBLE);
                    // After a recording the play button replaces the timer; before one, the timer
                    // shows instead.
                    if (recordingDone) {
                        playButton.setVisibility(View.VISIBLE);
                        recordTimer.setVisibility(View.INVISIBLE);
                    } else {
                        playButton.setVisibility(View.INVISIBLE);
                        recordTimer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks MediaService to pause its player before the microphone is used, so the
                // stream is not captured; the play button does the same.
                Intent intent = new Intent(getActivity(), MediaService.class);
                intent.setAction(String.valueOf(MediaService.PAUSE_PLAYER_ACTION));
                getActivity().startService(intent);
                record();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MediaService.class);
                intent.setAction(String.valueOf(MediaService.PAUSE_PLAYER_ACTION));
                getActivity().startService(intent);
                play();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        return rootView;
    }

    /**
     * Safe to call at any time: each stop runs only if its flag says that media object is active.
     */
    private void checknStop() {
        if (recording) {
            stopRecording();
        }
        if (playing) {
            stopPlaying();
        }
    }

    @Override
    public void onPause() {
        // Cancels pending text posts tagged TAG, so their callbacks do not touch this fragment's
        // views once it is paused, then frees the recorder and player.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        checknStop();
        super.onPause();
    }

    private void sendMessage() {
        // Any state other than the voice option, including no selection (-1), is treated as a text
        // message.
        int selected = radioGroup.getCheckedRadioButtonId();
        if (selected == R.id.voice_message) {
            if (mFile == null) {
                showToast("Oops! You forgot to record your Voice Message...");
            } else {
                // Stops a live recording so the file is finalised before its path goes to the
                // upload service.
                checknStop();
                submit.setText("Sending Voice Message");
                submit.setEnabled(false);
                sendVoiceMessage();
            }
        } else {
            if (textMessage.getText().toString().trim().length() == 0) {
                showToast("Oops! You forgot to type a Message...");
            } else {
                submit.setText("Sending Text Message");
                submit.setEnabled(false);
                sendTextMessage();
            }
        }
    }

    private void record() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
    }

    private void startRecording() {
        // The file name is the current time in milliseconds plus ".mp3", so each recording gets a
        // new file; the container and encoder are set below.
        mFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFile += "/" + (new Date().getTime()) + ".mp3";

        recording = true;
        // Set before prepare succeeds; the catch block clears it again if setup fails.
        recordingDone = true;
        recText.setText("Stop Recording");
        playButton.setVisibility(View.INVISIBLE);
        recordTimer.setVisibility(View.VISIBLE);

        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then output format, then encoder and output
        // file, then prepare and start.
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setMaxDuration(recLength);
        mRecorder.setOutputFile(mFile);

        try {
            mRecorder.prepare();
            // The countdown thread starts before mRecorder.start(). It keeps its own reference to
            // the recorder so it can tell when mRecorder has been replaced or cleared.
            new Thread(new Runnable() {
                // Starts at 180000 / 1000 = 180 ticks.
                int count = recLength / 1000;
                MediaRecorder recorder = mRecorder;

                @Override
                public void run() {
                    try {
                        // The loop ends early once recording turns false or mRecorder is no longer
                        // this recording's, which happens when the user taps stop (and perhaps
                        // starts a new recording) or when startRecording fails after this thread
                        // has started.
                        while (recording && recorder == mRecorder && count-- > 0) {
                            // count has already been post-decremented, so the first tick goes from
                            // 180 to 179 and displays count+1 = 180 seconds.
                            getActivity().runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    recordTimer.setText((count+1) + " seconds");
                                }
                            });
                            // One tick per second, so the loop runs at most 180 times before the
                            // auto-stop check.
                            Thread.sleep(1000);
                        }
                        // turn off after @recLength milliseconds only if user has not pressed "Stop Recording"
                        if (recording && recorder == mRecorder) {
                            // stopRecording updates views, so it is posted to the UI thread rather
                            // than called from this worker thread.
                            getActivity().runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    stopRecording();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // If start throws, the catch below clears mRecorder, and the countdown thread sees the
            // mismatch and exits.
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Record Error. Try Later");

            recText.setText("Record");
            playButton.setVisibility(View.INVISIBLE);
            recordTimer.setVisibility(View.INVISIBLE);
            recording = false;
            // Nothing was recorded: play and send have no file.
            recordingDone = false;
            mFile = null;
            // Released and cleared so a later stopRecording or countdown check does not use the
            // failed recorder.
            mRecorder.release();
            mRecorder = null;
        }


    }


    /**
     * Callers run this only while recording is true, when mRecorder holds the active recorder.
     */
    private void stopRecording() {
        if (recording && mRecorder != null) {
            recordTimer.setText("");
        }
        recText.setText("Record");
        // Shown on the assumption that stop succeeds; the catch hides it again when no audio was
        // captured.
        playButton.setVisibility(View.VISIBLE);
        recordTimer.setVisibility(View.INVISIBLE);
        recording = false;

        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any audio was captured: the file holds no recording.
            e.printStackTrace();
            showToast("Record Error. Try Later");
            new File(mFile).delete();
            mFile = null;
            recordingDone = false;
            playButton.setVisibility(View.INVISIBLE);
        }
        // Release runs whether or not stop succeeded, so the microphone is freed in both cases.
        mRecorder.release();
        mRecorder = null;
    }

    public void play() {
        if (playing) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    /**
     * prepare runs synchronously on the UI thread and reads mFile. If the path is missing or
     * unreadable, the catch resets the button label and the playing flag.
     */
    private void startPlaying() {
        playButton.setText("Stop Playing");
        playing = true;
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFile);
            mPlayer.prepare();
            // Completion resets only the label and flag; the player object stays in mPlayer until
            // stopPlaying releases it.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText("Play");
                    playing = false;
                }
            });
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Play Error. Try Later");

            playButton.setText("Play");
            playing = false;
        }
    }

    /**
     * Release alone ends playback and frees the player. The null check lets this run after a
     * failed start or an already-released player.
     */
    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        playButton.setText("Play");
        playing = false;
    }

    /**
     * Sends four form fields whose keys come from string resources. The request is tagged TAG so
     * onPause can cancel it. The submit button, disabled by sendMessage, is re-enabled in both the
     * success and the error callback.
     */
    private void sendTextMessage() {
        String url = Utils.getUrl(getActivity());
        url += getResources().getString(R.string.post_text_message);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.param_cust_id), userId);
        params.put(getString(R.string.param_msg_text), textMessage.getText().toString());
        params.put(getString(R.string.param_msgTime), getDateString());
        params.put(getString(R.string.param_req_type), spinner
                .getSelectedItem().toString());
        PostRequest<ResponseObj> reqPost = new PostRequest<ResponseObj>(
                TAG,
                url, ResponseObj.class, null, params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        // Only a reqStatus of 200 counts as success. The typed text is cleared on
                        // any response but kept on a network error, so the user can retry.
                        if (response.getReqStatus() == 200) {
                            showToast(getResources().getString(
                                    R.string.post_textmsg_success_msg));
                        } else {
                            showToast(getResources().getString(
                                    R.string.general_error_msg));
                        }
                        submit.setText("Submit");
                        submit.setEnabled(true);
                        textMessage.setText("");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "E R R O R   I N  NETWORK");
                        error.printStackTrace();
                        showToast(getString(R.string.general_error_msg));
                        submit.setText("Submit");
                        submit.setEnabled(true);
                    }
                });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(reqPost);
    }

    /**
     * Does not wait for the upload: the service receives the path, and the local state is cleared
     * at once, so the same file cannot be submitted twice from this screen; progress is reported
     * through the notification.
     */
    private void sendVoiceMessage() {
        Intent intent = new Intent(getActivity(), UploadService.class);
        intent.setAction(String.valueOf(UploadService.FILE_UPLOAD_ACTION));
        intent.putExtra(getString(R.string.param_cust_id), userId);
        intent.putExtra(getString(R.string.param_file), mFile);
        intent.putExtra(getString(R.string.param_req_type), spinner
                .getSelectedItem().toString());
        // Same day/month/four-digit-year 24-hour pattern as getDateString, so text and voice
        // messages carry timestamps in one format.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        Log.d(TAG, "Time: " + formatter.format(new Long(new Date().getTime())));
        intent.putExtra(getString(R.string.param_msgTime),
                formatter.format(new Long(new Date().getTime())));
        getActivity().startService(intent);
        showToast("Sending Voice Message. Check Notification for Status");
        recordingDone = false;
        playButton.setVisibility(View.INVISIBLE);
        recordTimer.setVisibility(View.INVISIBLE);
        mFile = null;
        submit.setText("Submit");
        submit.setEnabled(true);
    }

    /**
     * A new formatter is created on each call, using the device's default time zone.
     */
    private String getDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd/MM/yyyy HH:mm:ss");
        return formatter.format(new Date());
    }

    /**
     * Dialog callbacks are required by BaseFragment but this screen shows no dialog, so both are
     * left empty.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }
}
