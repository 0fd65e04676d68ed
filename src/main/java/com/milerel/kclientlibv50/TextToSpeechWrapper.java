/*
 * Wraps one Android TextToSpeech engine, shared through CDadosCarregados.textToSpeech. initialize
 * must run first: it builds the engine on the dialog's UI handler and blocks until the init
 * callback has picked a language. The other methods act on that engine and return an error
 * message, or an empty string on success. speak and synthesizeToFile block by polling until speech
 * ends, and shutdown releases the engine and clears the shared reference.
 */
package com.milerel.kclientlibv50;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class TextToSpeechWrapper {

	TextToSpeech tts = null;
	public String lastText = "";
	public boolean waitAfter;
	public boolean silent;

	public static String initialize(final CMyFormDlg dlg, final Context context) {
		// initialize the TTS engine
		// return value: an error message or an empty string (success)
		if (CDadosCarregados.textToSpeech != null) return "";
		// The wrapper exists before its engine does. tts is assigned inside the UI action and read
		// back in onInit through this final reference.
		final TextToSpeechWrapper wrapper = new TextToSpeechWrapper();
		final StringHolder result = new StringHolder("");
		try {
			final Object lock = new Object();
			final AtomicBoolean done = new AtomicBoolean(false);
			CUtil.runOnUiThread(true, dlg.uiHandler, new UiAction() {
				@Override
				public void run() {
					// the engine is created on the dialog's handler thread
					wrapper.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
						public void onInit(int status) {
							try {
								if (status == TextToSpeech.ERROR)
									result.value = "TTS initialization error!";
								else {
									// On API 21 and later the default voice's locale is preferred.
									// If that throws, the catch falls back to the device default
									// Locale, and only a second failure becomes the error message.
									if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
										wrapper.tts.setLanguage(wrapper.tts.getDefaultVoice().getLocale());
									} else wrapper.tts.setLanguage(Locale.getDefault());
								}
							} catch (Exception e) {
								try {
									wrapper.tts.setLanguage(Locale.getDefault());
								} catch (Exception e2) {
									result.value = CUtil.getExceptionMessage(e2);
								}
							}
							done.set(true);
							synchronized (lock) {
								lock.notify();
							}
						}
					});
				}
			});
			// done is set outside the lock, so a notify can fire before wait starts. The
			// one-second timeout limits such a missed wakeup to one extra second before done is
			// rechecked.
			while (!done.get()) {
				synchronized (lock) {
					try {
						lock.wait(1000);
					} catch (InterruptedException ignored) {
					}
				}
			}
		} catch (Exception e) {
			return CUtil.getExceptionMessage(e);
		}
		CDadosCarregados.textToSpeech = wrapper;
		return result.value;
	}

	public String setSpeechRate(double n1) {
		try {
			// The double is narrowed to float. Any engine error, including a null tts after
			// shutdown, is swallowed, and success is still returned.
			tts.setSpeechRate((float) n1);
		} catch (Exception e) {
			// not much we can do if it fails
		}
		return "";
	}

	public String setLanguage(String lang, @SuppressWarnings("unused") int flags) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			// use older API to do the same
			if (lang.equals("")) {
				try {
					tts.setLanguage(Locale.getDefault());
					return "";
				} catch (Exception e) {
					return CUtil.getExceptionMessage(e);
				}
			}
			try {
				Locale[] locals = Locale.getAvailableLocales();
				for (Locale loc : locals) {
					String l = loc.getLanguage();
					// getCountry returns an empty string rather than null, so a locale without a
					// country becomes, for example, "en-". A plain "en" request can therefore only
					// match in the base-language pass.
					if (loc.getCountry() != null) l += "-" + loc.getCountry();
					if (l.equalsIgnoreCase(lang)) {
						// This pass accepts a locale only if the engine supports it down to the
						// country level. The base-language pass below also accepts language-only
						// support.
						if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
								tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
							tts.setLanguage(loc);
							return "";
						}
					}
				}
				// all else fails, try base language
				lang = CUtil.GetToken(lang, 0, '-');
				for (Locale loc : locals) {
					if (loc.getLanguage().equalsIgnoreCase(lang)) {
						if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE ||
								tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE ||
								tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
							tts.setLanguage(loc);
							return "";
						}
					}
				}
				return "Language not available!";
			} catch (Exception e) {
				return CUtil.getExceptionMessage(e);
			}
		}
		if (lang.equals("")) {
			try {
				tts.setVoice(tts.getDefaultVoice());
				tts.setLanguage(tts.getDefaultVoice().getLocale());
				return "";
			} catch (Exception e) {
				try {
					tts.setLanguage(Locale.getDefault());
				} catch (Exception e2) {
					return CUtil.getExceptionMessage(e2);
				}
			}
		}
		try {
			Set<Voice> voices = tts.getVoices();
			for (Voice voice : voices) {
				String l = voice.getLocale().getLanguage();
				if (voice.getLocale().getCountry() != null) l += "-" + voice.getLocale().getCountry();
				if (l.equalsIgnoreCase(lang)) {
					tts.setVoice(voice);
					tts.setLanguage(voice.getLocale());
					return "";
				}
			}
			// No voice matched the exact language and country, so the search repeats on the base
			// language alone. Voices come from a Set, so which of several voices for that language
			// is picked depends on iteration order.
			lang = CUtil.GetToken(lang, 0, '-');
			for (Voice voice : voices) {
				if (voice.getLocale().getLanguage().equalsIgnoreCase(lang)) {
					tts.setVoice(voice);
					tts.setLanguage(voice.getLocale());
					return "";
				}
			}
			return "Language not available!";
		} catch (Exception e) {
			return CUtil.getExceptionMessage(e);
		}
	}

	public String setVolumePercent(Context context, int n1) {
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// For example, with a maximum of 15 and n1 of 50, 15 * 50 / 100 = 7.5, which is
			// truncated to 7. Flag 0 changes the volume without requesting the system volume UI.
			int volume = (int) (((double) maxVolume) * n1 / 100D);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		} catch (Exception ignored) {

		}
		return "";
	}

	public void waitWhileSpeaking() {
		// Polls every 100 ms on the calling thread, so it blocks until the engine reports that it
		// has stopped speaking.
		while (tts.isSpeaking()) {
			CUtil.Sleep(100);
		}
	}

	public String speak(String text, boolean waitAfter, boolean silent) {
		lastText = text;
		this.waitAfter = waitAfter;
		this.silent = silent;
		try {
			// Waiting first keeps QUEUE_FLUSH from cutting off an utterance that an earlier call
			// is still playing.
			waitWhileSpeaking();
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			if (waitAfter) waitWhileSpeaking();
		} catch (Exception e) {
			return CUtil.getExceptionMessage(e);
		}
		return "";
	}

	public String stop() {
		try {
			tts.stop();
		} catch (Exception ignored) {
		}
		return "";
	}

	public String synthesizeToFile(String text, String outfilename) {
		try {
			waitWhileSpeaking();
			tts.synthesizeToFile(text, new HashMap<String, String>(), outfilename);
			waitWhileSpeaking();
		} catch (Exception e) {
			return CUtil.getExceptionMessage(e);
		}
		return "";
	}

	public String shutdown() {
		// The shared reference is cleared first, so the next initialize builds a fresh engine even
		// if stopping this one throws.
		CDadosCarregados.textToSpeech = null;
		try {
			if (tts != null) {
				tts.stop();
				tts.shutdown();
			}
			tts = null;
		} catch (Exception e) {
			return CUtil.getExceptionMessage(e);
		}
		return "";
	}
}
