/*
 * Runs a short voice-command dialog that listens with the platform SpeechRecognizer and compares
 * each recognised phrase with hotwords stored in the prefs_hotwords preferences. onResume builds a
 * SoundPool, and its load listener calls setupHotwordRecognition once the start sound is ready.
 * That method reads the stored entries into parallel arrays, plays the start sound and posts a
 * delayed startListening. A match, a failed final result, a no-match or timeout error, and onPause
 * all end in clearHotwordRecognition. It unmutes music, plays feedback and, once the sound has
 * played, releases the pool, cancels the recognizer, runs the matched entry's action and finishes.
 * The matched key and index are shared between the listener and that cleanup.
 */
package com.cynebex.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.utils.Log;
import com.cynebex.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HotwordsActivity extends Activity {

    /**
     * These codes name the end state and also index mSoundResources, mSounds and mDurations:
     * FAILED 0 is the error sound, RECOGNISED 1 the recognised sound and START 2 the start sound;
     * SILENT is -1, so code checks for it before indexing.
     */
    private static final int SILENT = -1;
    private static final int FAILED = 0;
    private static final int RECOGNISED = 1;
    private static final int START = 2;

    /**
     * Handler created with the activity, used for every delayed step; onPause removes the pending
     * start runnable from it.
     */
    private final Handler mHandler = new Handler();
    private TextView mWaitText;
    private TextView mSpeakNowText;
    private TextView mEndText;
    private ImageView mIcon;

    private int[] mSoundResources = new int[] {
            R.raw.error, R.raw.recognised, R.raw.start
    };
    /**
     * SoundPool sample ids returned by load, one per entry of mSoundResources and in the same
     * order.
     */
    private int[] mSounds = new int[3];
    private SoundPool mSoundPool;
    /**
     * Length of each sound in milliseconds, measured with MediaPlayer, used to wait until a sound
     * has played before the next step.
     */
    private long[] mDurations = new long[3];
    private AudioManager mAudioManager;
    private SpeechRecognizer mSpeechRecognizer;
    private Intent mRecognizerIntent;
    private String[] mHotwords;
    private String[] mHotwordsActions;
    private boolean[] mHotwordsBroadcasts;
    private String[] mHotwordsKeys;
    /**
     * Pending runnable that starts listening; kept so onPause can remove it from the handler.
     */
    private Runnable mStartListening;
    /**
     * Preference key and array position of the matched entry; mIndex is -1 until a hotword
     * matches, and cleanup runs an action only when it is 0 or more.
     */
    private String mKey = "";
    private int mIndex = -1;
    /**
     * Set on the first match so later partial or final results are ignored; reset each time
     * listening is set up.
     */
    private boolean mHotwordMatched;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(
                com.cynebex.utils.R.anim.fade_in, com.cynebex.utils.R.anim.nothing);
        setContentView(R.layout.hotwords_dialog);

        // The settings icon leaves this dialog for HotwordSetupActivity, and finish() ends the
        // dialog, so onPause then clears recognition silently.
        findViewById(R.id.settingsIcon).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(HotwordsActivity.this, HotwordSetupActivity.class);
                        startActivity(intent);
                        finish();
                    }
        });

        mWaitText = (TextView) findViewById(R.id.waitText);
        mSpeakNowText = (TextView) findViewById(R.id.speakText);
        mEndText = (TextView) findViewById(R.id.endText);
        mIcon = (ImageView) findViewById(R.id.voiceIcon);

        // Starts in the waiting state, with wait text and a red icon, until the recognizer reports
        // it is ready.
        fadeIn(mWaitText, R.string.please_wait);
        fadeIn(mIcon, R.drawable.hotwords_dialog_icon_red);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new pool is created on every resume because clearHotwordRecognition releases it during
        // cleanup.
        mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5); // 5 sources

        // Fills positions 0 to 2 so each one lines up with the FAILED, RECOGNISED and START codes.
        for (int i = 0; i <=2; i++) {
            mDurations[i] = getSoundDuration(mSoundResources[i]);
            mSounds[i] = mSoundPool.load(this, mSoundResources[i], 1);
        }

        // Loading is asynchronous; recognition is set up only when the START sample reports
        // loaded, so the start sound can be played at once.
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (sampleId == mSounds[START]) {
                    setupHotwordRecognition();
                }
            }
        });
    }

    /**
     * Creates a temporary MediaPlayer only to read the sound's length in milliseconds, then
     * releases it.
     */
    private long getSoundDuration(int res) {
        MediaPlayer mp = MediaPlayer.create(this, res);
        long duration = mp.getDuration();
        mp.release();
        return duration;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the delayed start stops the recognizer from beginning to listen after the
        // activity has left the foreground.
        if (mStartListening != null) {
            mHandler.removeCallbacks(mStartListening);
        }
        // SILENT plays no sound and uses a zero cleanup delay, so the pool is released and the
        // activity finishes on the next handler turn.
        clearHotwordRecognition(SILENT);
    }

    @Override
    public void onDestroy() {
        // The recognizer is built once and reused across resumes; it is destroyed only here.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
        super.onDestroy();
    }

    private final RecognitionListener mSpeechListener = new RecognitionListener() {

        public void onResults(Bundle results) {
            // handle final results like partial ones
            Log.trace(this);
            onPartialResults(results);

            // no match, give relevant sound feedback
            if (!mHotwordMatched) {
                clearHotwordRecognition(FAILED);
            }
        }

        public void onReadyForSpeech(Bundle params) {
            Log.trace(this);
            // recognizer is ready, prompt for a command
            fadeOut(mWaitText);
            iconChange(mIcon, R.drawable.hotwords_dialog_icon_blue);
            fadeIn(mSpeakNowText, R.string.say_command);
        }

        // handle partial results, as they are needed to detect hotwords
        public void onPartialResults(Bundle partialResults) {
            Log.trace(this);
            ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // Once a hotword has matched, further results are ignored, which also stops onResults
            // from matching a second time after it forwards here.
            if (matches == null || mHotwordMatched) {
                return;
            }

            // The return below ends the search at the first match, so later matches in the same
            // list are not compared.
            for (String match : matches) {
                // Both sides are trimmed and compared ignoring case, so a stored hotword ' Lights
                // ' matches a recognised 'lights'.
                match = match.trim();
                Log.debug("Recognised word: " + match);
                // i counts positions in mHotwords, so a match can be looked up in the parallel
                // key, action and broadcast arrays.
                int i = 0;
                for (String hotword : mHotwords) {
                    hotword = hotword.trim();
                    if (hotword.equalsIgnoreCase(match)) {
                        // Make action accessible for later
                        mHotwordMatched = true;
                        mKey = mHotwordsKeys[i];
                        mIndex = i;
                        Log.debug("Matched hotword: " + match);
                        clearHotwordRecognition(RECOGNISED);
                        return;
                    }
                    i++;
                }
            }
        }

        public void onError(int error) {
            // No match and speech timeout end the session with the failure sound; a busy
            // recognizer and other errors are only logged and do not call clearHotwordRecognition.
            switch (error) {
                case SpeechRecognizer.ERROR_NO_MATCH:
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    clearHotwordRecognition(FAILED);
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    Log.debug("Speech recognition busy");
                    break;
                default:
                    Log.debug("Speech recognition error: " + error);
            }

        }

        public void onBeginningOfSpeech() {
        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
        }

        public void onEvent(int eventType, Bundle params) {
        }

        public void onRmsChanged(float rmsdB) {
        }
    };

    public void setupHotwordRecognition() {
        Log.trace(this);
        // Partial results are requested because hotwords are matched from them, and up to 10
        // alternatives are asked for per result.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizer.setRecognitionListener(mSpeechListener);
            mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.getPackageName());
            mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);
            mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        }

        // Entries are keyed by the strings in prefs_hotwords_entries; each key's hotword, action
        // and broadcast flag are stored under 'hotword__', 'action__' and 'broadcast__' plus the
        // key.
        SharedPreferences prefs = getSharedPreferences("prefs_hotwords", Context.MODE_PRIVATE);
        Set<String> keys = prefs.getStringSet("prefs_hotwords_entries", null);
        if (keys == null) {
            // safeguard for hotwords not yet configured
            Log.debug("Cancelled hotwords: no hotword setup");
            Intent intent = new Intent(HotwordsActivity.this, HotwordSetupActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Returning here means no start sound is played and listening never starts.
            return;
        }

        // These four arrays run in parallel: index i is one entry, in the set's iteration order.
        mHotwordsKeys = new String[keys.size()];
        mHotwords = new String[keys.size()];
        mHotwordsActions = new String[keys.size()];
        mHotwordsBroadcasts = new boolean[keys.size()];
        int i = 0;
        for (String key : keys) {
            // Missing values fall back to 'ERROR' for the text fields and false for the broadcast
            // flag.
            String hotword = prefs.getString("hotword__" + key, "ERROR");
            String action = prefs.getString("action__" + key, "ERROR");
            boolean broadcast = prefs.getBoolean("broadcast__" + key, false);
            Log.debug("Adding hotword: " + hotword + ", action: "+ action
                    + ", broadcast: " + broadcast);
            mHotwordsKeys[i] = key;
            mHotwords[i] = hotword;
            mHotwordsActions[i] = action;
            mHotwordsBroadcasts[i] = broadcast;
            i++;
        }

        // sound feedback for voice recognition start
        if (mSoundPool != null) {
            // Plays once at full volume on both channels, with priority 0, no loop and normal
            // rate.
            mSoundPool.play(mSounds[START], 1, 1, 0, 0, 1);
        }

        // hotword not found yet
        mHotwordMatched = false;

        // start listening after the start sound has played
        mStartListening = new Runnable() {
            public void run() {
                // mute the music stream while listening
                if (mAudioManager != null) {
                    mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                }
                mSpeechRecognizer.startListening(mRecognizerIntent);
            }
        };
        // Waits for the start sound plus 100 ms; for example, a 400 ms start sound means listening
        // begins 500 ms after this post.
        mHandler.postDelayed(mStartListening, mDurations[START] + 100);
    }

    /**
     * Ends a session for the given reason code: a match, a failed final result, a no-match or
     * timeout error, or onPause.
     */
    public void clearHotwordRecognition(final int reason) {
        Log.debug("Reason: " + reason);
        // reset system audio back to normal
        if (mAudioManager != null) {
            // Unmuting here undoes the mute set when listening started, whatever the reason.
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }

        // play the relevant sound (if any)
        if (mSoundPool != null) {
            if (reason != SILENT) {
                // reason indexes mSounds directly; for example, FAILED 0 plays R.raw.error.
                mSoundPool.play(mSounds[reason], 1, 1, 0, 0, 1);
            }
        }

        // update visuals
        fadeOut(mSpeakNowText);

        // Green icon on success
        int bg = reason == RECOGNISED ? R.drawable.hotwords_dialog_icon_green : R.drawable.hotwords_dialog_icon_red;
        iconChange(mIcon, bg);
        fadeIn(mEndText, reason == RECOGNISED ? R.string.command_success : R.string.command_fail);

        // cleanup after the sound has played out
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (mSoundPool != null) {
                    // The pool is released here, so the next onResume must build a new one.
                    mSoundPool.release();
                }

                if (mSpeechRecognizer != null) {
                    mSpeechRecognizer.cancel();
                }

                fadeOut(mEndText);
                fadeOut(mIcon);

                // Run the action of the matched hotword, or remove the entry if its action is empty.
                if (reason == RECOGNISED && mIndex >= 0) {
                    final boolean isBroadcast = mHotwordsBroadcasts[mIndex];
                    final String action = mHotwordsActions[mIndex];
                    // An empty or null action cannot be run, so the entry's four keys are removed
                    // and its key is dropped from the entry set.
                    if (action == null || action.equals("")) {
                        Toast.makeText(HotwordsActivity.this, "Invalid activity set, removing preference", Toast.LENGTH_SHORT).show();
                        SharedPreferences prefs = getSharedPreferences("prefs_hotwords", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("hotword__" + mKey);
                        editor.remove("action__" + mKey);
                        editor.remove("broadcast__" + mKey);
                        editor.remove("label__" + mKey);
                        // The stored set is copied before editing, since the set returned by
                        // getStringSet must not be modified in place.
                        Set<String> entries = new HashSet<String>(prefs.getStringSet("prefs_hotwords_entries", new HashSet<String>()));
                        entries.remove(mKey);
                        editor.putStringSet("prefs_hotwords_entries", entries);
                        // commit writes synchronously, before the activity exits below.
                        editor.commit();
                    } else {
                        // The action runs 350 ms later, after exit has begun, and is passed to
                        // KeyCutApplication.checkSetting with the stored broadcast flag.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                KeyCutApplication.checkSetting(action, isBroadcast, false);
                            }
                        }, 350);                    
                    }
                }
                // Exit happens on every path, whether or not a hotword matched.
                exit();
            }
        }, reason == SILENT ? 0 : mDurations[reason] + 100);
    }

    /**
     * The transition override is called right after finish, so closing uses the fade-out
     * animation.
     */
    private void exit() {
        HotwordsActivity.this.finish();
        HotwordsActivity.this.overridePendingTransition(
                com.cynebex.utils.R.anim.nothing, com.cynebex.utils.R.anim.fade_out);
    }

    /**
     * Clears the content before fading, so the view shows nothing once it is hidden.
     */
    private void fadeOut(ImageView view) {
        view.setImageBitmap(null);
        ViewUtils.fadeOutView(view);
    }

    private void fadeOut(TextView view) {
        view.setText("");
        ViewUtils.fadeOutView(view);
    }

    private void fadeIn(ImageView view, int grfx) {
        view.setImageResource(grfx);
        ViewUtils.fadeInView(view);
    }

    private void fadeIn(TextView view, int text) {
        view.setText(text);
        ViewUtils.fadeInView(view);
    }

    /**
     * Fades the icon out and back in with the new image, used to switch between the red, blue and
     * green icons.
     */
    private void iconChange(ImageView view, int grfx) {
        fadeOut(view);
        fadeIn(view, grfx);
    }
}
