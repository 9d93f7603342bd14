// Stand-in for iFlytek MSC's cloud synthesizer (com.iflytek.cloud.SpeechSynthesizer), handing the
// text on to Android's TextToSpeech: speed/pitch 0-100 (50 = normal) become rate/pitch factors,
// volume 0-100 the volume, STREAM_TYPE the audio stream; TTS_AUDIO_PATH with AUDIO_FORMAT also
// saves a copy. Voice, engine type and audio focus are left to the device's engine.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike iFlytek's synthesizer, this one reports no buffer or speak progress. It also has no
 * pauseSpeaking, resumeSpeaking or isSpeaking.
 */
public class SpeechSynthesizer {
    private static final int ERROR_COMPONENT_NOT_INSTALLED = 21001;
    private static final int ERROR_UNKNOWN = 20999;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private final Map<String, SynthesizerListener> listeners = new ConcurrentHashMap<String, SynthesizerListener>();
    private TextToSpeech tts;
    private boolean initDone;
    private boolean ready;
    private String pendingText;
    private SynthesizerListener pendingListener;
    private int sequence;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initDone = true;
                ready = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(ready ? 0 : ERROR_COMPONENT_NOT_INSTALLED);
                }
                if (pendingText != null) {
                    if (speak(pendingText, pendingListener) != 0 && pendingListener != null) {
                        pendingListener.onCompleted(new SpeechError(ERROR_COMPONENT_NOT_INSTALLED, "speech engine unavailable"));
                    }
                    pendingText = null;
                    pendingListener = null;
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                final SynthesizerListener l = listeners.get(utteranceId);
                if (l != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onSpeakBegin();
                        }
                    });
                }
            }

            @Override
            public void onDone(String utteranceId) {
                finish(utteranceId, null);
            }

            @Override
            public void onError(String utteranceId) {
                finish(utteranceId, new SpeechError(ERROR_UNKNOWN, "speech synthesis failed"));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key)) {
            if (value == null) {
                params.clear();
            }
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (!initDone) {
            pendingText = text;
            pendingListener = listener;
            return 0;
        }
        return speak(text, listener);
    }

    public void stopSpeaking() {
        tts.stop();
    }

    public void destroy() {
        tts.shutdown();
    }

    private int speak(String text, SynthesizerListener listener) {
        if (!ready) {
            return ERROR_COMPONENT_NOT_INSTALLED;
        }
        tts.setSpeechRate(number(SpeechConstant.SPEED, 50) / 50f);
        tts.setPitch(number(SpeechConstant.PITCH, 50) / 50f);
        HashMap<String, String> speakParams = new HashMap<String, String>();
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(number(SpeechConstant.VOLUME, 50) / 100f));
        if (params.containsKey(SpeechConstant.STREAM_TYPE)) {
            speakParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, params.get(SpeechConstant.STREAM_TYPE));
        }
        String id = "speak-" + (++sequence);
        speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        if (listener != null) {
            listeners.put(id, listener);
        }
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, speakParams) != TextToSpeech.SUCCESS) {
            listeners.remove(id);
            return ERROR_UNKNOWN;
        }
        String path = params.get(SpeechConstant.TTS_AUDIO_PATH);
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                String format = params.containsKey(SpeechConstant.AUDIO_FORMAT) ? params.get(SpeechConstant.AUDIO_FORMAT) : "wav";
                file = new File(file, "tts_" + System.currentTimeMillis() + "." + format);
            }
            HashMap<String, String> saveParams = new HashMap<String, String>();
            saveParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "save-" + sequence);
            tts.synthesizeToFile(text, saveParams, file.getAbsolutePath());
        }
        return 0;
    }

    private int number(String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void finish(String utteranceId, final SpeechError error) {
        final SynthesizerListener l = listeners.remove(utteranceId);
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onCompleted(error);
                }
            });
        }
    }
}
