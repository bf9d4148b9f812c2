/*
 * Records one voice take per screen into a fixed file on external storage, plays it back, and
 * uploads it when the user saves. The _type extra picks one of two fixed file names and upload
 * names, and every file check, delete, record and playback goes through that choice. Button clicks
 * flip the _isRecording, _isPlaying and _isPaused flags, then updateStateRecording,
 * updateStatePlaying or updateStateStop drive the static AudioRecorder, while a Handler ticks once
 * a second to advance the seek bar and the time label. Saving uploads the file, then asks the
 * server for the upload status, and the screen closes once either status callback arrives.
 */
package com.qualedor.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app47.embeddedagent.EmbeddedAgent;
import com.qualedor.api.QBAmazonS3UploadApi;
import com.qualedor.api.SCGetSoundUploadStatusApi;
import com.qualedor.api.interfaces.QBAmazonS3UploadApiListener;
import com.qualedor.api.interfaces.SCGetSoundUploadStatusApiListener;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.analytics.QBAnalytics;
import com.qualedor.utilities.SCUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.net.ssl.HttpsURLConnection;

/**
 * Acts as listener for both the storage upload and the status check, so the chain started in
 * onClickSaveButton reports back through the four callbacks near the end of the class.
 */
public class SCSoundRecorderActivity extends SCBaseActivity implements QBAmazonS3UploadApiListener,
        SCGetSoundUploadStatusApiListener {

    public TextView recordingMessageTextView;
    public TextView recordingExampleTextView;
    private TextView _helpMessageTextView;

    /**
     * Shown while the upload and status check run; s3UploadFailed and both status callbacks
     * dismiss it.
     */
    private ProgressDialog _loadingDialog;

    /**
     * Only read by updateStateStop, which drops the reference when the thread is alive.
     */
    Thread playURLThread;
    String recordKey;
    private TextView _currentTimeTextView;
    private int _type; // 0 for when and 1 for detail
    /**
     * Elapsed-realtime milliseconds at which the current take began; the record-button and save
     * paths subtract it from the clock to get the take length in whole seconds.
     */
    private long _recordStartTime;

    /**
     * Static, so AudioRecorder reaches it through the class name; onPause, onDestroy, the discard
     * dialog and the save path release it and set it to null, and the next record or play
     * recreates it.
     */
    static AudioRecorder _audioRecorder;

    /**
     * Seek bar maximum while recording; with one tick per second a take stops after about 60 s.
     */
    private static int maximum_record_time = 60;

    /**
     * Static so AudioRecorder's playback methods can set its maximum through the class name.
     */
    static SeekBar _seekBar;

    /**
     * Bound to the thread that builds the activity, the main thread, so every posted tick can
     * touch the views; removeCallbacks(onEverySecond) on it stops the timer.
     */
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        // Lets onEverySecond post updateProgress as its own message on each tick.
        @Override
        public void run() {
            updateProgress();
        }

    };

    /**
     * Number of one-second ticks before updateProgress stops: maximum_record_time while recording,
     * or the track length in whole seconds while playing.
     */
    int _seekBarMax;
    /**
     * Seconds a take must last when it is stopped with the record button; read once in onCreate
     * from the app constants.
     */
    int minimumRecordTime;
    static SeekBar volumeControl;

    Button _playButton;
    ImageButton _recordButton;

    /**
     * When idle, _isPlaying and _isPaused are both false; pausing sets _isPaused and clears
     * _isPlaying, and resuming does the reverse.
     */
    boolean _isPlaying;
    boolean _isPlayingLink;
    boolean _isRecording;
    boolean _isPaused;
    /**
     * Set once a recorder starts or a stop happens outside recording; updateButtonStates reads it
     * to enable play when idle.
     */
    boolean _isPlayable;
    /**
     * Set when save, cancel or back stops a live recorder; onClickSaveButton uses it to skip
     * finish, and onPrepareOptionsMenu returns it.
     */
    boolean _isClosing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sound_recorder);
        EmbeddedAgent.configureAgentWithAppID(this, "YOUR_APP47_APP_ID");
        QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_OPENED));
        _isClosing = false;
        recordingMessageTextView = (TextView) findViewById(R.id.recording_message);
        recordingExampleTextView = (TextView) findViewById(R.id.recording_example);
        _helpMessageTextView = (TextView) findViewById(R.id.recording_message);
        // initView also reads the intent extras, which sets _type, so anything that depends on the
        // file name must come after it.
        initView();
        // Baseline for the take clock; each new take resets it again.
        _recordStartTime = SystemClock.elapsedRealtime();
        // Keeps the display on while this window shows; a screen timeout would pause the activity,
        // and onPause stops and releases the recorder.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Falls back to 3 when the app constants list has not been loaded.
        minimumRecordTime = getMinimumRecordTime();
    }

    /**
     * Returns the empty string when the constants list is null, so the discard dialog then shows
     * an empty message.
     */
    private String getrecordingDiscardMessage() {
        String recordingDiscardMessage = "";
        if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() != null) {
            recordingDiscardMessage = SCUtility.getValueForKey("RECORDING_DISCARD_MESSAGE", "");
        }
        return recordingDiscardMessage;
    }

    /**
     * Starts at 3 seconds and passes that same 3 as the default for the constants lookup.
     */
    public int getMinimumRecordTime() {
        int recordTime = 3;
        if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() != null) {
            recordTime = SCUtility.getValueForKey("RECORD_TIME_MIN", recordTime);
        }
        return recordTime;
    }

    /**
     * Returns null, not an empty string, when the constants list is missing; the value goes
     * straight to the too-short dialog.
     */
    public String getRecordMessage() {
        String recordMessage = null;
        if (QualedorApp.getSharedApplication().getAppConstants().getAppConstantsList() != null) {
            recordMessage = SCUtility.getValueForKey("RECORD_TIME_MESSAGE", "");
        }
        return recordMessage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        QBAnalytics.logPageViews();
    }

    @Override
    protected void onPause() {
        // Stops any take or playback, then releases both media objects and drops the shared
        // recorder, so returning to the screen starts from a fresh AudioRecorder; exceptions
        // during this are ignored.
        super.onPause();
        try {
            if (_audioRecorder != null) {
                updateStateStop();
                // Cleared so a later play builds a new MediaPlayer; with _isPaused left set, play
                // would try to restart a player that no longer exists.
                _isPaused = false;
                _audioRecorder.killMediaPlayer();
                _audioRecorder.killMediaRecorder();
                _audioRecorder = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Releases the shared recorder without touching views or flags.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (_audioRecorder != null) {
                _audioRecorder.killMediaPlayer();
                _audioRecorder.killMediaRecorder();
                _audioRecorder = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs an intent with extras; getInt gives 0 when type is absent, which selects the first
     * file name, and any nonzero type selects the details name.
     */
    private void getBundleExtras() {
        Bundle extras = getIntent().getExtras();
        _type = extras.getInt("type");
        setTitleFromActivityLabel(R.id.title_text, extras.getString("title"));
    }

    /**
     * Finds the controls, wires the play and record buttons, then reads the extras and sets the
     * help text and play button state from whether a take is already on disk.
     */
    private void initView() {
        _playButton = (Button) findViewById(R.id.player_button);
        _playButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
        _recordButton = (ImageButton) findViewById(R.id.recorder_button);
        setDrawableForRecordButtonForStateRecord(true);
        _seekBar = (SeekBar) findViewById(R.id.recorder_seek_bar);
        _seekBar.setEnabled(false);
        _currentTimeTextView = (TextView) findViewById(R.id.current_time);

        _playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play presses are ignored while a take is being recorded.
                if (!_isRecording) {
                    // Pausing removes the tick timer before pausing the player, so the seek bar
                    // holds its place.
                    if (_isPlaying) {
                        QBAnalytics.logEvent(QualedorApp
                                .getSharedApplication()
                                .getApplicationContext()
                                .getResources()
                                .getString(R.string.DETAILS_RECORDING_SCREEN_PAUSE_BUTTON_PRESSED));
                        _isPlaying = false;
                        _isPaused = true;
                        mHandler.removeCallbacks(onEverySecond);
                        _audioRecorder.player.pause();
                        _playButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
                    } else if (_isPaused) {
                        QBAnalytics.logEvent(QualedorApp
                                .getSharedApplication()
                                .getApplicationContext()
                                .getResources()
                                .getString(R.string.DETAILS_RECORDING_SCREEN_PLAY_BUTTON_PRESSED));
                        _audioRecorder.player.start();
                        _playButton.setBackgroundResource(R.drawable.theme2_new_theme_pause_button);
                        updateStatePlaying();
                    } else {
                        _isPaused = false;
                        _isPlaying = true;
                        updateButtonStates();
                        updateStatePlaying();
                    }
                }
            }
        });

        _recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                QBAnalytics.logEvent(QualedorApp
                        .getSharedApplication()
                        .getApplicationContext()
                        .getResources()
                        .getString(R.string.DETAILS_RECORDING_SCREEN_RECORD_BUTTON_PRESSED));
                _playButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
                // With playback running or paused, stop it and ask before recording over the take
                // on disk; only the dialog's OK starts the new take.
                if (_isPlaying || _isPaused) {
                    _recordStartTime = SystemClock.elapsedRealtime();

                    updateStateStop();
                    updateButtonStates();
                    _isPaused = false;

                    callDeleteConfiramtionOfSoundFile();

                } else if (_isRecording) {
                    setDrawableForRecordButtonForStateRecord(true);
                    _playButton.getBackground().setAlpha(255);// remove the
                                                              // transperancy
                    updateStateStop();
                    updateButtonStates();
                    // Take length in whole seconds, e.g. 2900 ms gives 2, below the default
                    // minimum of 3, so the file is deleted, the clock and bar reset and the play
                    // button dimmed.
                    long milisUp = SystemClock.elapsedRealtime() - _recordStartTime;
                    long secondsUp = milisUp / 1000;
                    Log.i("COUNT_UP1", secondsUp + "seconds");
                    if (secondsUp < minimumRecordTime) {
                        deleteSoundFile();
                        resetTime();
                        resetProgressBar();
                        _playButton.setEnabled(false);
                        _playButton.getBackground().setAlpha(130);
                        SCUtility.showDialogOk("", getRecordMessage(), SCSoundRecorderActivity.this);
                    } else {
                        _playButton.getBackground().setAlpha(255);// remove the
                                                                  // transperancy
                    }
                } else {
                    // Idle press: a take already on disk must be confirmed for discard first;
                    // otherwise recording starts at once.
                    _recordStartTime = SystemClock.elapsedRealtime();
                    if (isTheRecordFileExists()) {
                        callDeleteConfiramtionOfSoundFile();
                    } else {
                        // 1. updates the GUI for the recording the record
                        setDrawableForRecordButtonForStateRecord(false);
                        _playButton.getBackground().setAlpha(130); // set the
                                                                   // opacity of
                                                                   // the play
                                                                   // button
                        // 2. updates sets the flag to true that the playing is
                        // recording and updates buttons states accordingly
                        _isRecording = true;
                        updateButtonStates();
                        // 3. start the recorder services
                        updateStateRecording();
                    }
                }
            }
        });
        // Extras are read after the listeners exist but before the help text and file check, both
        // of which depend on _type.
        getBundleExtras();
        Resources res = QualedorApp.getSharedApplication().getResources();
        if (_type == 0) {
            _helpMessageTextView.setText(res.getString(R.string.when_recording_help_message));
        } else {
            recordingMessageTextView.setText(SCUtility.getValueForKey("RECORDING_MESSAGE", ""));
            recordingExampleTextView.setText(SCUtility.getValueForKey("RECORDING_EXAMPLE", ""));
            Log.e("Record Text1", "" + recordingMessageTextView.getText());
            Log.e("Record Text1", "" + recordingExampleTextView.getText());
        }
        // Alpha 130 of 255 dims the play button to about half, marking it disabled; 255 is fully
        // opaque.
        if (isTheRecordFileExists()) {
            _playButton.getBackground().setAlpha(255);
            _playButton.setEnabled(true);
        } else {
            _playButton.getBackground().setAlpha(130);
            _playButton.setEnabled(false);
        }
    }

    /**
     * True shows the record image stretched to fill; false shows the stop image centred, used
     * while a take runs.
     */
    private void setDrawableForRecordButtonForStateRecord(boolean forRecordState) {
        if (forRecordState) {
            _recordButton.setImageResource(R.drawable.theme2_new_theme_record_button);
            _recordButton.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            _recordButton.setImageResource(R.drawable.theme2_new_theme_stop_button);
            _recordButton.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * Builds the upload name from the request id, e.g. request id 42 with _type 0 gives
     * req42When.aiff.
     */
    private String uploadFileName() {
        String uploadFileName;
        if (_type == 0) {
            uploadFileName = "req" + QualedorApp.getSharedApplication().getRequestId() + "When.aiff";
        } else {
            uploadFileName = "req" + QualedorApp.getSharedApplication().getRequestId() + "Details.aiff";
        }
        return uploadFileName;
    }

    /**
     * Stops any take first. A take being recorded that is shorter than 3 s is deleted and the
     * too-short dialog is shown.
     * If a file exists, it is uploaded under a progress dialog, and the screen closes later from
     * the status callbacks. Without a file, the screen closes at once, unless a take was just
     * discarded; the screen then stays open so the dialog can be read.
     */
    public void onClickSaveButton(View v) {
        QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_SAVE_BUTTON_PRESSED));
        // Set here so the no-file branch below leaves the screen open when a recorder existed; the
        // upload branch clears it again.
        if (_audioRecorder != null) {
            _isClosing = true;
            // Captured before updateStateStop clears _isRecording, since the length check applies
            // only to a take that was running.
            boolean wasRecording = _isRecording;
            updateStateStop();
            long milisUp = SystemClock.elapsedRealtime() - _recordStartTime;
            long secondsUp = milisUp / 1000;
            Log.i("COUNT_UP1", secondsUp + "seconds");
            // E.g. 2500 ms since _recordStartTime gives 2 seconds, under the limit, so the take is
            // dropped.
            if (wasRecording && secondsUp < 3) // Record
                               // minimum
                               // time
            {
                QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_RECORDING_TOO_SHORT_NOTIFICATION));
                deleteSoundFile();
                resetTime();
                resetProgressBar();
                _playButton.setEnabled(false);
                _playButton.getBackground().setAlpha(130);
                SCUtility.showDialogOk("", getRecordMessage(), SCSoundRecorderActivity.this);
            } else {
                _playButton.getBackground().setAlpha(255);// remove the
                                                          // transperancy
            }
        }
        // Upload path: the progress dialog stays up until s3UploadFailed or a status callback
        // dismisses it.
        if (isTheRecordFileExists()) {
            _isClosing = false;
            Log.i("SOUND_FILE_EXISTS", "IS_TRUE");
            String recordFilePath = "";
            if (_type == 0) {
                recordFilePath = getFilePath("whensevarecording");
            } else {
                recordFilePath = getFilePath("detailssevarecording");
            }
            _loadingDialog = SCUtility.showProgressDialog(this);
            // This activity is passed as the listener, so s3UploadSuccessful or s3UploadFailed
            // follows.
            QBAmazonS3UploadApi amazonS3UploadApi = new QBAmazonS3UploadApi(SCSoundRecorderActivity.this);
            amazonS3UploadApi.uploadFile(uploadFileName(), recordFilePath);
            // The recorder is released right after the upload begins; the upload is given only the
            // file path.
            try {
                if (_audioRecorder != null) {
                    _audioRecorder.killMediaPlayer();
                    _audioRecorder.killMediaRecorder();
                    _audioRecorder = null;
                }
            } catch (Exception e) {

            }
        } else {
            try {
                if (_audioRecorder != null) {
                    _audioRecorder.killMediaPlayer();
                    _audioRecorder.killMediaRecorder();
                    _audioRecorder = null;
                }
            } catch (Exception e) {

            }
            // Finishes only when no recorder was live when this method began, since _isClosing is
            // still true otherwise.
            if (!_isClosing) {
                finish();
            }
        }
        // Both branches above set _audioRecorder to null after releasing it, so a duration is
        // logged only when that release threw first; otherwise null is logged.
        if (_audioRecorder != null) {
            QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_RECORDING_DETAILS) + " : "
                    + Integer.toString(_audioRecorder.getDuration()));
            Log.e("Audio Duraaaaatioooon", getString(R.string.DETAILS_RECORDING_SCREEN_RECORDING_DETAILS) + " : "
                    + Integer.toString(_audioRecorder.getDuration()));
        } else {
            QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_RECORDING_DETAILS) + " : " + "null");
            Log.e("Audiiooo Duraaaaatioooon", getString(R.string.DETAILS_RECORDING_SCREEN_RECORDING_DETAILS) + " : "
                    + "null");
        }
    }

    /**
     * Stops any live take or playback, then asks before discarding a take on disk, or finishes
     * straight away when there is none.
     */
    public void onClickCancelButton(View v) {
        QBAnalytics.logEvent("Cancel Audio Record screen Button Pressed");
        if (_audioRecorder != null) {
            _isClosing = true;
            updateStateStop();
        }
        if (isTheRecordFileExists()) {
            callDeleteConfiramtionOfSoundFileWithMessage(getrecordingDiscardMessage());
        } else {
            finish();
        }
    }

    /**
     * Same flow as cancel in place of the default back behaviour, so back does not close the
     * screen while a take is on disk without the discard prompt.
     */
    @Override
    public void onBackPressed() {
        QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_BACK_BUTTON_PRESSED));
        if (_audioRecorder != null) {
            _isClosing = true;
            updateStateStop();
        }
        if (isTheRecordFileExists()) {
            callDeleteConfiramtionOfSoundFileWithMessage(getrecordingDiscardMessage());
        } else {
            finish();
        }
    }

    /**
     * OK stops and releases the recorder, deletes the take and closes the screen; Cancel only
     * logs, leaving the screen open with the file kept. setCancelable(false) means the user must
     * pick one of the two.
     */
    private void callDeleteConfiramtionOfSoundFileWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                QBAnalytics.logEvent(QualedorApp
                        .getSharedApplication()
                        .getApplicationContext()
                        .getResources()
                        .getString(R.string.DETAILS_RECORDING_SCREEN_DELETE_NOTIFICATION_OK));
                try {
                    // Release failures are ignored so the delete and finish below still run.
                    if (_audioRecorder != null) {
                        _audioRecorder.stop();
                        _audioRecorder.killMediaPlayer();
                        _audioRecorder.killMediaRecorder();
                        _audioRecorder = null;

                    }
                } catch (Exception e) {
                }

                deleteSoundFile();
                resetTime();
                resetProgressBar();
                _playButton.setEnabled(false);
                _playButton.getBackground().setAlpha(130);

                deleteSoundFile();
                SCSoundRecorderActivity.this.finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                QBAnalytics.logEvent(QualedorApp
                        .getSharedApplication()
                        .getApplicationContext()
                        .getResources()
                        .getString(R.string.DETAILS_RECORDING_SCREEN_DELETE_NOTIFICATION_CANCEL));
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks before replacing the take on disk; OK resets the take clock only then, so time spent
     * reading the dialog is not counted, and starts recording, while Cancel changes nothing.
     */
    private void callDeleteConfiramtionOfSoundFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getrecordingDiscardMessage()).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 1. updates the GUI for the recording the record
                        setDrawableForRecordButtonForStateRecord(false);
                        _playButton.getBackground().setAlpha(130); // set the
                                                                   // opacity of
                                                                   // the play
                                                                   // button
                        _recordStartTime = SystemClock.elapsedRealtime();
                        // 2. updates sets the flag to true that the playing is
                        // recording and updates buttons states accordingly
                        _isRecording = true;
                        updateButtonStates();
                        // 3. start the recorder services
                        updateStateRecording();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Checks only that the file for the current _type exists, not its size.
     */
    private boolean isTheRecordFileExists() {
        File soundFile;
        if (_type == 0) {
            soundFile = new File(getFilePath("whensevarecording"));
        } else {
            soundFile = new File(getFilePath("detailssevarecording"));
        }
        return soundFile.exists();
    }

    /**
     * Deletes only when present, so a second call, as in the discard dialog, does nothing.
     */
    public void deleteSoundFile() {
        File soundFile;
        if (_type == 0) {
            soundFile = new File(getFilePath("whensevarecording"));
        } else {
            soundFile = new File(getFilePath("detailssevarecording"));
        }
        if (soundFile.exists()) {
            soundFile.delete();
        }
    }

    /**
     * Prefixes a slash and adds .aiff when the name has no dot, then roots it in external storage,
     * e.g. whensevarecording becomes the storage root plus /whensevarecording.aiff;
     * AudioRecorder.sanitizePath applies the same rule, so both point at one file.
     */
    private String getFilePath(String fileName) {

        if (!fileName.startsWith("/")) {

            fileName = "/" + fileName;
        }

        if (!fileName.contains(".")) {

            fileName += ".aiff";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath() + fileName;
    }

    /**
     * Runs once per tick on the UI thread: advances the seek bar by one and refreshes the time
     * label, or stops everything once the bar reaches _seekBarMax.
     */
    private void updateProgress() {
        int currentProgress = _seekBar.getProgress();
        if (currentProgress < _seekBarMax) {

            _seekBar.setProgress(currentProgress + 1);
            // A tick arriving while paused moves the bar but leaves the label as it was.
            if (!_isPaused) {
                String status = "00:00";
                // SETS THE CURRENT TIME STATUS
                if (_isPlaying) {
                    // 1. retrieve the time
                    if (_audioRecorder != null) {
                        if (_audioRecorder.player != null) {
                            // Playback time comes from the player position, e.g. 75500 ms gives 75
                            // s, shown as 01:15.
                            int currentProgressTime = _audioRecorder.player.getCurrentPosition() / 1000;

                            // 2. set the text
                            NumberFormat f = new DecimalFormat("00");
                            status = f.format(currentProgressTime / 60) + ":" + f.format(currentProgressTime % 60);
                        }
                    }
                } else if (_isRecording) {
                    // Recording time is measured from _recordStartTime in the same mm:ss form.
                    NumberFormat f = new DecimalFormat("00");
                    long milisUp = SystemClock.elapsedRealtime() - _recordStartTime;
                    long secondsUp = milisUp / 1000;
                    status = f.format(secondsUp / 60) + ":" + f.format(secondsUp % 60);

                }
                _currentTimeTextView.setText(status);
            }
        } else {
            // Reaching the maximum ends the take or playback as if stop were pressed; with
            // maximum_record_time at 60 a take is capped at about a minute.
            _playButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
            updateStateStop();
            updateButtonStates();
        }
    }

    private void resetTime() {

        _currentTimeTextView.setText("00:00");

    }

    private void resetProgressBar() {

        _seekBar.setProgress(0);
    }

    /**
     * Record is enabled in every branch so it can stop or restart a take; play is disabled while
     * recording and otherwise follows playback or _isPlayable.
     */
    private void updateButtonStates() {
        if (_isRecording) {
            _playButton.setEnabled(false);
            _recordButton.setEnabled(true);
        } else {
            if (_isPlaying || _isPlayingLink) {
                _playButton.setEnabled(true);
                _recordButton.setEnabled(true);
            } else {

                if (_isPlayable) {
                    _playButton.setEnabled(true);
                } else {
                    _playButton.setEnabled(false);
                }
                _recordButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing while playing. Creates the shared recorder on first use, starts it, sets the
     * bar for the recording limit and starts ticking; any failure, including the IOException from
     * startRecording, shows a storage toast and rolls the button and flag back.
     */
    private void updateStateRecording() {
        if (!_isPlaying) {
            try {
                if (_audioRecorder == null) {
                    if (_type == 0) {
                        _audioRecorder = new AudioRecorder("whensevarecording");
                    } else {
                        _audioRecorder = new AudioRecorder("detailssevarecording");
                    }
                }
                _audioRecorder.startRecording();
                _seekBarMax = maximum_record_time;
                _seekBar.setMax(_seekBarMax);
                mHandler.post(onEverySecond);
            } catch (Exception e) {
                SCUtility.showToast("SD Card is not mounted.  Please insert SD Card", this);
                setDrawableForRecordButtonForStateRecord(true);
                _isRecording = false;
                updateButtonStates();
            }
        }
    }

    /**
     * Common stop for recording and playback: clears the play flags and timer first so no tick
     * restarts anything, stops the recorder while _isRecording is still set, since
     * AudioRecorder.stop checks that flag, and only then clears _isRecording.
     */
    private void updateStateStop() {
        _isPlaying = false;
        _isPlayingLink = false;
        mHandler.removeCallbacks(onEverySecond);

        try {
            if (_audioRecorder != null) {
                _audioRecorder.stop();
                _audioRecorder.stopPlayback();
                _playButton.getBackground().setAlpha(255);// remove the
                                                          // transperancy
                setDrawableForRecordButtonForStateRecord(true);
                resetProgressBar();
                resetTime();
                // A stop outside recording marks the file playable; a stopped take keeps the value
                // startRecording set.
                if (!_isRecording) {
                    _isPlayable = true;
                }
            }
            if (playURLThread != null) {
                // Only the reference is dropped; the thread itself is not interrupted.
                if (playURLThread.isAlive()) {
                    playURLThread = null;
                }
            }
            resetProgressBar();
            if (_isRecording) {
                _isRecording = false;
                updateButtonStates();
            }
        } catch (Exception e) {
            // The fallback clears _isRecording first, then repeats the view reset, so the later
            // checks on that flag find it false.
            Log.i("SCSoundRecorderActivity ERR ", "", e);
            _isRecording = false;
            _playButton.getBackground().setAlpha(255);// remove the transperancy
            setDrawableForRecordButtonForStateRecord(true);
            resetProgressBar();
            resetTime();
            if (!_isRecording) {
                _isPlayable = true;
            }
            if (playURLThread != null) {
                if (playURLThread.isAlive()) {
                    playURLThread = null;
                }
            }
            resetProgressBar();
            if (_isRecording) {
                _isRecording = false;
                updateButtonStates();
            }
        }
    }

    /**
     * Self-reposting timer: each run queues one progress update and, while any activity flag is
     * set, schedules itself a second later; removeCallbacks on it breaks the chain, and each start
     * posts it once more.
     */
    private Runnable onEverySecond = new Runnable() {

        @Override
        public void run() {
            mHandler.post(mUpdateResults);
            if (_isPlaying || _isPlayingLink || _isRecording) {
                mHandler.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Ignored while recording. For the local file it shows the pause image, logs the length in
     * whole seconds from the current player, or 0 when none exists yet, and calls play; with
     * _isPlayingLink set the stream already plays, so only the recorder instance is ensured.
     */
    private void updateStatePlaying() {
        if (!_isRecording) {
            try {
                if (_audioRecorder == null) {
                    if (_type == 0) {
                        _audioRecorder = new AudioRecorder("whensevarecording");
                    } else {
                        _audioRecorder = new AudioRecorder("detailssevarecording");
                    }
                }
                if (!_isPlayingLink) {
                    _playButton.setBackgroundResource(R.drawable.theme2_new_theme_pause_button);
                    QBAnalytics.logEvent(QualedorApp.getSharedApplication().getApplicationContext().getResources()
                            .getString(R.string.DETAILS_RECORDING_SCREEN_PLAYING_DETAILS)
                            + " : " + Integer.toString(_audioRecorder.getDuration() / 1000));
                    _audioRecorder.play();
                }
            } catch (Exception e) {
                SCUtility.showToast("Unable to play ", this);
                _isPlaying = false;
                updateButtonStates();
            }
        }
    }

    /**
     * Upload done; the server is then asked for the upload status, and the screen closes in a
     * status callback.
     */
    @Override
    public void s3UploadSuccessful() {
        callGetSoundUploadStatusApi();
        QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_AMAZON_AUDIO_UPLOAD_SUCCESS));
    }

    /**
     * Leaves the screen open with the file kept, so the user can save again.
     */
    @Override
    public void s3UploadFailed(String errorMsg) {
        QBAnalytics.logEvent(getString(R.string.DETAILS_RECORDING_SCREEN_AMAZON_AUDIO_UPLOAD_FAILED));
        SCUtility.dismissProgressDialog(_loadingDialog);
        SCUtility.showDialogOk("", errorMsg, this);
    }

    /**
     * Disables the second menu item, so the menu needs at least two items, and shows the menu only
     * while _isClosing is set, since returning false hides it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.getItem(1).setEnabled(false);
        return _isClosing;
    }

    /**
     * Sets the record-file flag before the status request; only the success callback clears it
     * again.
     */
    private void callGetSoundUploadStatusApi() {
        SCUtility.setRecordFileKey(true);
        SCGetSoundUploadStatusApi getSoundUploadStatusApi = new SCGetSoundUploadStatusApi(this);
        getSoundUploadStatusApi.getSoundUploadStatusForRequestId(QualedorApp.getSharedApplication().getRequestId());
    }

    @Override
    public void soundUploadStatusSuccessful() {
        SCUtility.setRecordFileKey(false);
        SCUtility.dismissProgressDialog(_loadingDialog);
        finish();
    }

    /**
     * Closes even on failure, leaving the record-file flag set.
     */
    @Override
    public void soundUploadStatusFailed(String errMsg) {
        SCUtility.dismissProgressDialog(_loadingDialog);
        finish();
    }

    /**
     * Inner class holding one MediaRecorder and one MediaPlayer for a single path; it reads and
     * writes the activity's flags, handler and views directly, so it only works bound to a live
     * activity.
     */
    public class AudioRecorder {

        /**
         * Absolute path fixed at construction; recording and local playback both use it.
         */
        final String path;

        MediaRecorder recorder;
        MediaPlayer player;

        public AudioRecorder(String path) {
            this.path = sanitizePath(path);
        }

        /**
         * Same slash-and-extension rule as getFilePath, so the recorder writes where the activity
         * checks and deletes.
         */
        private String sanitizePath(String path) {

            if (!path.startsWith("/")) {

                path = "/" + path;
            }

            if (!path.contains(".")) {
                path += ".aiff";
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath() + path;
        }

        public String recordPath() {

            return path;
        }

        /**
         * Releases any earlier recorder before creating a new one. IOException is thrown when
         * external storage is not mounted, the parent directory cannot be created, or the
         * MediaRecorder setup or start fails.
         */
        public void startRecording() throws IOException {

            killMediaRecorder();

            recorder = new MediaRecorder();

            String state = android.os.Environment.getExternalStorageState();
            if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
                throw new IOException("SD Card is not mounted.  It is " + state + ".");
            }

            // make sure the directory we plan to store the recording in exists
            File directory = new File(path).getParentFile();
            // mkdirs runs only when the directory is missing; a false result then means it could
            // not be made.
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Path to file could not be created.");
            }

            try {

                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

                // The platform default format and encoder are used; the .aiff name does not select
                // them.
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);

                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(path);
                recorder.prepare();

                recorder.start();
                // A started recorder marks the file playable for updateButtonStates.
                _isPlayable = true;
            } catch (Exception e) {
                throw new IOException("Recorder could not start.", e);
            }
        }

        /**
         * Acts only while _isRecording is set, so callers must stop before clearing that flag;
         * reset leaves the recorder reusable but not released.
         */
        public void stop() throws IOException {
            if (recorder != null) {
                if (_isRecording) {
                    recorder.stop();
                    recorder.reset();
                }
            }
        }

        /**
         * Playback position in whole seconds; while recording or idle it returns 0.
         */
        public int getCurrentTime() {
            int currentProgressTime = 0;
            if (_isPlaying) {
                currentProgressTime = player.getCurrentPosition() / 1000;
            } else if (_isRecording) {
            }
            return currentProgressTime;
        }

        /**
         * Length of the loaded track in milliseconds, or 0 without a player; callers divide by
         * 1000 for the seek bar.
         */
        public int getDuration() {
            int duration = 0;
            if (player != null)
                duration = player.getDuration();
            return duration;
        }

        /**
         * A fresh start builds a player from path, sets the bar maximum to the length in whole
         * seconds, e.g. 7800 ms gives 7 ticks, and starts the timer; when paused it only restarts
         * the existing player and sets the flags. Failures become a toast and are not rethrown.
         */
        public void play() throws IOException {
            try {
                if (!_isPaused) {
                    killMediaPlayer();

                    player = new MediaPlayer();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player releases itself at the end; the field still refers to it
                            // until the next killMediaPlayer.
                            mp.release();
                        }
                    });
                    player.setDataSource(path);
                    player.prepare();

                    resetProgressBar();
                    // Read through the static field, which holds this same instance when play is
                    // reached from updateStatePlaying.
                    SCSoundRecorderActivity.this._seekBarMax = SCSoundRecorderActivity._audioRecorder.getDuration() / 1000;
                    Log.i("SEEKBARMAX", SCSoundRecorderActivity.this._seekBarMax + "is the duration");
                    SCSoundRecorderActivity._seekBar.setMax(SCSoundRecorderActivity.this._seekBarMax);
                    player.start();
                    mHandler.post(onEverySecond);
                } else {
                    if (player != null) {
                        player.start();
                        _isPaused = false;
                        _isPlaying = true;
                        mHandler.post(onEverySecond);
                    }
                }

            } catch (Exception e) {
                SCUtility.showToast("Error playing ", SCSoundRecorderActivity.this);
            }
        }

        /**
         * Stops only a player that is running; a paused player is left as it is.
         */
        public void stopPlayback() throws IOException {
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                    _playButton.setBackgroundResource(R.drawable.theme2_new_theme_play_button);
                }
            }
        }

        public boolean isPlaying() {
            boolean isPlaying = false;
            if (player != null) {
                if (player.isPlaying()) {
                    isPlaying = true;
                    return isPlaying;
                }
            }
            return isPlaying;
        }

        /**
         * Plays in-memory audio by writing it to a temp file in the cache dir and handing its
         * descriptor to the player; setting _isPlayingLink makes updateStatePlaying skip local
         * playback, and completion runs the stop path. IO failures are printed and nothing plays.
         */
        public void playAudio(byte[] audio) {
            try {
                killMediaPlayer();
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        updateStateStop();
                        updateButtonStates();
                    }
                });

                // Convert bytes to MP3 file...
                File mp3File = File.createTempFile("temp", "mp3", getCacheDir());
                // Marked for deletion when the VM exits.
                mp3File.deleteOnExit();
                FileOutputStream fos = new FileOutputStream(mp3File);
                fos.write(audio);
                fos.close();
                FileInputStream fis = new FileInputStream(mp3File);
                FileDescriptor fd = fis.getFD();
                player.setDataSource(fd);

                player.prepare();
                resetProgressBar();
                SCSoundRecorderActivity.this._seekBarMax = SCSoundRecorderActivity._audioRecorder.getDuration() / 1000;
                SCSoundRecorderActivity._seekBar.setMax(SCSoundRecorderActivity.this._seekBarMax);
                player.start();
                mHandler.post(onEverySecond);

                fis.close();
                _isPlayingLink = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatePlaying();
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Downloads the whole resource at mediaUrl into the cache file mediafile in 16 KB reads,
         * then plays it like the byte variant; completion runs the stop path unless paused. Any
         * exception ends the method silently with nothing played.
         */
        public void playAudio(String mediaUrl) {
            try {

                URL url = new URL(mediaUrl);

                HttpURLConnection cn;
                // https URLs open as HttpsURLConnection; both share the HttpURLConnection type
                // used below.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    cn = https;
                } else {
                    cn = (HttpURLConnection) url.openConnection();
                }
                InputStream is = cn.getInputStream();
                File file = new File(getCacheDir(), "mediafile");
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buf = new byte[16384];
                do {
                    int numread = is.read(buf);
                    // read returns -1 at end of stream; 0 is treated as the end as well.
                    if (numread <= 0)
                        break;
                    fos.write(buf, 0, numread);
                } while (true);
                fos.flush();
                fos.close();
                is.close();
                cn.disconnect();

                killMediaPlayer();
                player = new MediaPlayer();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        if (!_isPaused) {
                            updateStateStop();
                            updateButtonStates();
                        }
                    }
                });
                FileInputStream fis = new FileInputStream(file);
                player.setDataSource(fis.getFD());
                player.prepare();

                resetProgressBar();
                SCSoundRecorderActivity.this._seekBarMax = SCSoundRecorderActivity._audioRecorder.getDuration() / 1000;
                SCSoundRecorderActivity._seekBar.setMax(SCSoundRecorderActivity.this._seekBarMax);
                player.start();
                mHandler.post(onEverySecond);

                fis.close();
                _isPlayingLink = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatePlaying();
                    }
                });

            } catch (Exception e) {

            }
        }

        /**
         * Reads the file into one array sized by available() with a single read call; returns null
         * when the file is missing, and an empty array when available() fails.
         */
        public byte[] getVoiceData() {
            byte[] buffer = null;

            try {
                File file = new File(path);
                FileInputStream fileInputStream = new FileInputStream(file);

                int size = 0;
                try {
                    size = fileInputStream.available();
                } catch (IOException e1) {
                    Toast.makeText(SCSoundRecorderActivity.this, "Error Reading File", Toast.LENGTH_SHORT).show();
                }

                buffer = new byte[size];

                try {
                    fileInputStream.read(buffer);
                    fileInputStream.close();
                } catch (IOException e) {
                    Toast.makeText(SCSoundRecorderActivity.this, "Error Reading File", Toast.LENGTH_SHORT).show();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return buffer;
        }

        /**
         * Releases the recorder but keeps the field; startRecording calls this before building a
         * new one.
         */
        public void killMediaRecorder() {
            if (recorder != null) {
                recorder.release();
            }
        }

        /**
         * Release errors are printed and ignored so the callers' cleanup continues.
         */
        public void killMediaPlayer() {
            if (player != null) {
                try {

                    player.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
