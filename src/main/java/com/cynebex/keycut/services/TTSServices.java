/*
 * Speaks each message passed in the notification_msg extra of a start command and stops the
 * service once every message has been spoken or has failed. Messages that arrive before the engine
 * has initialised wait in a list and are spoken from the init callback. A count of unfinished
 * utterances decides when stopSelf runs. If the default locale's language is missing or
 * unsupported, the service shows a toast and stops.
 */
package com.cynebex.keycut.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;

import com.cynebex.common.ConstantUtil;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.helpers.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speaks the "notification_msg" extra of each start (the sub text of a pushed service
 * notification) and stops itself once nothing is left to say. Binding is not supported.
 */
public class TTSServices extends Service {
	private static final String TAG = TTSServices.class.getSimpleName();
	private TextToSpeech tts;
	private boolean ready = false;
	/**
	 * Utterances handed to the engine whose done or error callback has not arrived yet; the count
	 * also numbers each utterance id.
	 */
	private int pending = 0;
	private final List<String> waiting = new ArrayList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				int language = TextToSpeech.LANG_NOT_SUPPORTED;
				if (status == TextToSpeech.SUCCESS) {
					language = tts.isLanguageAvailable(Locale.getDefault());
				}
				if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
					ToastHelper.longToast(R.string.tts_language_not_available);
					stopSelf();
					return;
				}
				ready = true;
				// Example: two starts before init leave two messages here; both are queued now
				// with ids 1 and 2, and the second onDone brings pending back to 0 and stops the
				// service.
				for (String msg : waiting) {
					speak(msg);
				}
				waiting.clear();
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				finished();
			}

			@Override
			public void onError(String utteranceId) {
				finished();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String msg = intent == null ? null : intent.getStringExtra(ConstantUtil.NOTIFICATION_MSG);
		LOG.log(TAG, "notification_msg " + msg);
		// A start with no message stops the service only when nothing is waiting or being spoken,
		// so it cannot cut off an earlier message.
		if (msg == null || msg.isEmpty()) {
			if (pending == 0 && waiting.isEmpty()) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		if (ready) {
			speak(msg);
		} else {
			waiting.add(msg);
		}
		return START_NOT_STICKY;
	}

	private synchronized void speak(String msg) {
		pending++;
		// QUEUE_ADD plays the messages one after another instead of replacing the one being
		// spoken.
		tts.speak(msg, TextToSpeech.QUEUE_ADD, null, String.valueOf(pending));
	}

	private synchronized void finished() {
		pending--;
		if (pending <= 0) {
			stopSelf();
		}
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}
}
