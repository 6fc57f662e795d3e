package com.cynebex.btkey.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;

import com.cynebex.common.ConstantUtil;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.helpers.ToastHelper;

import java.util.Locale;

/**
 * Speaks a "M switch is found" announcement once the text-to-speech engine finishes initialising.
 * Binding is not supported.
 */
public class PlayTextToSpeechService extends Service {

	private final static String TAG = PlayTextToSpeechService.class
			.getSimpleName();
	private TextToSpeech tts;
	/**
	 * Stays empty until an intent carries PARA_BT_NAME. A later start without the extra keeps the
	 * previous name.
	 */
	private String btName = "";

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.log(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.log(TAG, "onStartCommand");
		// a sticky restart delivers a null intent
		if (intent != null && intent.hasExtra(ConstantUtil.PARA_BT_NAME)) {
			btName = intent.getStringExtra(ConstantUtil.PARA_BT_NAME);
		}
		// Every start command builds a new engine and assigns it to tts. The previous engine is
		// shut down first, so onDestroy only has the last one to release.
		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		tts = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						if (status == TextToSpeech.SUCCESS) {
							int language = tts.setLanguage(Locale
									.getDefault());
							// Speech goes ahead in the default locale, else in US English if that
							// is usable; otherwise a toast is shown.
							if (language == TextToSpeech.LANG_MISSING_DATA
									|| language == TextToSpeech.LANG_NOT_SUPPORTED) {
								// default set to english
								language = tts.setLanguage(Locale.US);
							}

							if (language == TextToSpeech.LANG_MISSING_DATA
									|| language == TextToSpeech.LANG_NOT_SUPPORTED) {
								ToastHelper
										.longToast(R.string.tts_language_not_available);
							} else {
								if (btName.isEmpty()) {
									tts.speak("M switch is found",
											TextToSpeech.QUEUE_FLUSH, null);
								} else {
									// For example, btName "Key1" speaks "Key1 M switch is found".
									tts.speak(btName
											+ " M switch is found",
											TextToSpeech.QUEUE_FLUSH, null);
								}
							}
						}
					}
				});

		// A sticky restart calls this again with a null intent, so the earlier null check is
		// required.
		return START_STICKY;
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.log(TAG, "onDestroy");

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
	}

}
