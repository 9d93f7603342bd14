package com.dorravex.OAConnect.Manager.bll.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Task.download.DownloadManager2;
import com.dorravex.OAConnect.Task.download.DownloadTask;
import com.dorravex.OAConnect.Task.download.listener.DownloadListener2;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.Util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays voice clips through the one MediaPlayer held by GlobalApplication. Downloaded clips live
 * under voiceDirectory; bundled clips are read from assets under "sound/".
 */
public class AudioPlayer {

    protected String voiceDirectory = AppConfig.MEDIA_DIR;
    protected String assetVoiceUrl = "file:///android_asset/voice/";
    protected MediaPlayer mediaPlayer;
    MediaPlayerListener mediaPlayerListener;
    DownloadListener downloadListener;
    static AudioPlayer instance;

    Context context;

    public AudioPlayer(Context mContext) {
        this.context = mContext;

        // This is the shared player, not a new one, so every stop or reset here also affects any
        // other holder of GlobalApplication.mediaPlayer.
        mediaPlayer = GlobalApplication.mediaPlayer;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored for the life of the
     * singleton.
     */
    public static synchronized AudioPlayer getInstance(Context mContext) {
        if (instance == null) {
            instance = new AudioPlayer(mContext);
        }
        return instance;
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    // 播放网络音频
    public void play(String audioPath) {
        if (audioPath.startsWith("http")) {
            String fileName = audioPath.substring(audioPath.lastIndexOf("/"), audioPath.length());
            File voiceFile = new File(voiceDirectory + fileName);
            // If the player is busy, this call only stops it and does not start the new clip, so a
            // second tap acts as stop.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } else {
                // Stop then reset returns the player to idle; setDataSource fails on a player that
                // was not reset.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                // Clips missing from voiceDirectory are downloaded under the same name and played
                // from the success callback.
                if (!voiceFile.exists()) {
                    DownloadManager2.getInstance(context).download(fileName, fileName, audioPath, new DownloadListener2() {
                        @Override
                        public void onDownloadFailed(DownloadTask task, int errorType, String msg) {
                            ToastUtil.showToast("语音下载失败!");
                            if (downloadListener != null) {
                                downloadListener.onDownloadFailed();
                            }
                        }

                        @Override
                        public void onDownloadSucc(DownloadTask task, File outFile) {
                            // downloadListener hears of the download before playback starts, and
                            // hears nothing if no download was needed.
                            if (downloadListener != null) {
                                downloadListener.onDownloadSuccess();
                            }
                            playLocal(fileName);
                        }
                    });

                } else {
                    try {
                        playLocal(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.showToast("播放失败!");
                    }
                }
            }
        }
    }

    /**
     * Only non-http names are handed to AudioCache; an IOException is logged and dropped.
     */
    public void cacheAudio(String audioFileName) {
        if (!audioFileName.startsWith("http")) {
            try {
                AudioCache.getInstance(context).cache(audioFileName, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // 播放本地音频
    public void playAsset(String audioFileName) {
        // Remote paths are ignored here; only asset names are played.
        if (!audioFileName.startsWith("http")) {
            try {
                raiseVolume();    // 提升音量值
                String s = "sound/" + audioFileName;
                AssetManager assetManager = context.getAssets();
                // openFd throws for a missing asset before the player is touched, so current
                // playback keeps going in that case.
                AssetFileDescriptor fileDescriptor = assetManager.openFd(s);
                try {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                    } else {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }

                        playDescriptor(fileDescriptor);
                    }
                } finally {
                    fileDescriptor.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offset and length are required because an asset descriptor spans the whole package file, not
     * just this clip.
     */
    private void playDescriptor(AssetFileDescriptor fileDescriptor) {
        try {
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resetting on completion leaves the player idle, ready for the next
                    // setDataSource.
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("播放失败!");
        }
    }

    private void playFile(File outFile) {
        try {
            mediaPlayer.setDataSource(outFile.getPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("播放失败!");
        }
    }

    /**
     * Plays voiceDirectory + fileName and reports completion or failure to mediaPlayerListener, if
     * one is set.
     */
    private void playLocal(String fileName) {
        try {
            mediaPlayer.setDataSource(voiceDirectory + fileName);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onPlayCompleted();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("播放失败!");
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onPlayFailed();
            }
        }
    }

    /**
     * Sets the music stream to its maximum; flag 0 changes the volume without showing the system
     * volume UI.
     */
    private void raiseVolume() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, audioMaxVolumn, 0);
    }

    public void setMediaPlayerListener(MediaPlayerListener mediaPlayer_Listener) {
        this.mediaPlayerListener = mediaPlayer_Listener;
    }

    public void setDownloadListener(DownloadListener mediaDownload_Listener) {
        this.downloadListener = mediaDownload_Listener;
    }

}
