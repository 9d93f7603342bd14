/*
 * Wraps the iFlytek speech synthesizer as a lazily created singleton that reads text aloud.
 * getInstance builds the instance under double-checked locking. The constructor creates the SDK
 * synthesizer, and applyParameters fixes a cloud engine, a voice, speed, pitch, volume and a wav
 * output in the cache path. startSpeaking then hands text to the SDK and logs any error code.
 * stopSpeaking destroys the synthesizer and clears both static fields, so the next getInstance
 * builds a fresh one.
 */
package com.dorravex.OAConnect.Util;

import android.content.Context;
import android.os.Bundle;

import com.dorravex.OAConnect.Util.image.BitmapUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 讯飞语音播放辅助类
 */
public class VoiceSpeaker {
    /**
     * Prefix for every log line from this class.
     */
    private static final String TAG = VoiceSpeaker.class.getSimpleName();

    //合成参数
    private static final String SPEED = "50";
    private static final String PITCH = "50";
    private static final String VOLUME = "100";
    private static final String STREAM_TYPE = "3";

    //实例对象
    private volatile static VoiceSpeaker instance = null;                     //单例
    /**
     * Static and shared with the static stopSpeaking. It is null before the first getInstance call
     * and after stopSpeaking.
     */
    private static SpeechSynthesizer synthesizer = null;                      //语言合成对象
    /**
     * Passed to the SDK as VOICE_NAME in applyParameters.
     */
    private String voiceName = "xiaoyan";

    /**
     * The context is used only by the first getInstance call after creation or after stopSpeaking.
     * Contexts passed later are ignored.
     */
    private VoiceSpeaker(Context context) {
        //初始化合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(context,
                new InitListener() {
                    @Override
                    public void onInit(int code) {
                        // A non-zero init code is only logged. The instance is still created and
                        // stored.
                        if (code != 0) {
                            AppLog.error(TAG + "初始化失败,错误码:" + code);
                        }
                    }
                });

        // Parameters are applied inside the constructor, before getInstance hands the instance to
        // any caller.
        applyParameters();
    }

    /**
     * 获取实例
     * */
    public static VoiceSpeaker getInstance(Context context) {
        // The volatile field plus the second null check inside the lock give concurrent first
        // callers one shared instance.
        if(instance == null){
            synchronized (VoiceSpeaker.class) {
                if(instance == null)
                    instance = new VoiceSpeaker(context);
            }
        }
        return instance;
    }

    /**
     * 参数设置
     */
    private void applyParameters() {
        //清空所有参数
        synthesizer.setParameter(SpeechConstant.PARAMS, null);
        //根据合成引擎设置相应参数
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        //设置发音人  
        synthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);
        //设置合成语速
        synthesizer.setParameter(SpeechConstant.SPEED, SPEED);
        //设置合成音调
        synthesizer.setParameter(SpeechConstant.PITCH, PITCH);
        //设置合成音量
        synthesizer.setParameter(SpeechConstant.VOLUME, VOLUME);
        //设置播放器音频流类型
        synthesizer.setParameter(SpeechConstant.STREAM_TYPE, STREAM_TYPE);
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        // 设置音频保存格式和路径
        synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, BitmapUtil.getCachePath());
    }

    /**
     * 开启合成器
     * */
    public synchronized int startSpeaking(String voiceText){
        // Uses the static synthesizer, so it must be called only between getInstance and
        // stopSpeaking. The method is synchronized on the instance, so two callers cannot start at
        // the same time.
        int code = synthesizer.startSpeaking(voiceText, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // Errors reported on completion are only logged. Nothing reaches the caller, who
                // already has the start code.
                if (speechError != null) {
                    AppLog.error(TAG + speechError.getPlainDescription(true));
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

            }
        });
        // 0 means the SDK accepted the text. Any other code is logged and also returned.
        if(code != 0)
            AppLog.error(TAG + "语音合成失败,错误码:" + code);

        return code;
    }

    /**
     * 停止合成器
     * */
    public static void stopSpeaking() {
        // Null when getInstance was never called or after a previous stop.
        if (synthesizer != null) {
            // Stops first, then destroys. instance is cleared as well, so getInstance never
            // returns an object whose synthesizer has been destroyed.
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            synthesizer = null;
            instance = null;
        }
    }
}
