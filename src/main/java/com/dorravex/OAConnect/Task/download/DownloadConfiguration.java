/*
 * Holds immutable download settings built by its Builder: the context, the executor, whether
 * caching is on, and the directory files are saved to. The Builder maps a numeric file type to one
 * of the AppConfig directories and clamps the priority. In build() it fills in what was not set:
 * an executor made by DownloadExecutorFactory from the thread count and priority, and a download
 * directory from getDiskCacheDir. getDiskCacheDir prefers external storage and falls back to the
 * app cache directory.
 */
package com.dorravex.OAConnect.Task.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dorravex.OAConnect.Data.config.AppConfig;
import com.dorravex.OAConnect.Util.AppLog;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * @ClassName: DownloadConfiguration
 */
public class DownloadConfiguration {

    private final static String TAG = "DownloadConfiguration";
    private final Context context;
    private final Executor executor;
    private final boolean useCache;
    private final File cacheDir;
    private final String cacheDirPath;
    private int retryCount = 3;
    private DownloadConfiguration(Builder builder) {
        this.context = builder.context;
        this.executor = builder.executor;
        this.useCache = builder.useCache;
        this.cacheDir = builder.cacheDir;
        this.cacheDirPath = builder.cacheDirPath;
        this.retryCount = builder.fileType;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public String getCacheDirPath() {
        return cacheDirPath;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public Executor getExecutor() {
        return executor;
    }

    /**
     * 返回SDCard上指定的子目录，不可用时返回应用缓存目录
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // External storage is used only when it is mounted, the app holds WRITE_EXTERNAL_STORAGE,
        // and the directory exists or can be created; otherwise context.getCacheDir() is returned.
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (externalStorageAvailable
                && hasWritePermission(context)) {
            File sdCardDir = new File(Environment.getExternalStorageDirectory(), uniqueName);
            if (sdCardDir.exists() || sdCardDir.mkdirs()) {
                return sdCardDir;
            }
        }
        return context.getCacheDir();
    }

    private static boolean hasWritePermission(Context context) {
        // checkCallingOrSelfPermission grants the permission if either the calling process or this
        // app holds it.
        int perm = context
                .checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 下载配置参数:构造实例
     */
    public static class Builder {

        // 同时下载数量
        public static final int DEFAULT_THREAD_COUNT = 3;
        // 默认优先级
        public static final int DEFAULT_PRIORITY = 4;
        private Context context;
        private Executor executor;
        private int fileType = 3;
        private int threadCount = DEFAULT_THREAD_COUNT;
        private int priority = DEFAULT_PRIORITY;
        private boolean useCache;
        private File cacheDir;
        private String cacheDirPath;

        public Builder(Context context) {
            // Only the application context is kept, so the configuration does not hold on to an
            // activity passed in.
            this.context = context.getApplicationContext();
        }

        /**
         * 根据fileType解析缓存路径
         */
        private void resolveCacheDir() {
            // Types 0, 1, 2 and 4 pick the media, video, image and temp directories; 3 (the
            // default) and any other value pick the file directory. Only setFileType calls this,
            // so without that call cacheDir stays null until prepare supplies the disk cache
            // directory.
            if (fileType == 0) {
                cacheDirPath = AppConfig.MEDIA_DIR;
            } else if (fileType == 1) {
                cacheDirPath = AppConfig.VIDEO_DIR;
            } else if (fileType == 2) {
                cacheDirPath = AppConfig.IMAGE_DIR;
            } else if (fileType == 4) {
                cacheDirPath = AppConfig.TEMP_DIR;
            } else {
                cacheDirPath = AppConfig.FILE_DIR;
            }
            cacheDir = new File(cacheDirPath);
        }

        /**
         * 设置cacheDir 文件下载后保存的目录
         */
        private void setCacheDirPath(String cacheDirPath) {
            this.cacheDirPath = cacheDirPath;
            cacheDir = new File(cacheDirPath);
        }


        /**
         * 设置文件类型--文件下载后保存的目录随文件类型的不同而不同
         *
         * @return
         */
        public Builder setFileType(int fileType) {
            this.fileType = fileType;
            resolveCacheDir();
            return this;
        }

        /**
         * 自定义executor
         *
         * @param executor
         * @return
         */
        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * 同时下载数量
         *
         * @param threadCount
         * @return
         */
        public Builder setThreadCount(int threadCount) {
            // threadCount feeds only the executor that prepare creates, so it has no effect once a
            // custom executor is set. The call still stores the value and only logs.
            if (executor != null) {
                AppLog.debug("DownloadConfigurationCall this no use because taskExecutor is not null.");
            }
            this.threadCount = threadCount;
            return this;
        }

        /**
         * 设置所有任务默认优先级
         *
         * @param priority
         * @return
         */
        public Builder setPriority(int priority) {
            if (executor != null) {
                AppLog.debug("DownloadConfigurationCall this no use because taskExecutor is not null.");
            }
            // Clamped to the range 1 to 10: for example, 0 becomes 1, 15 becomes 10, and 7 stays
            // 7.
            if (priority < 1) {
                this.priority = 1;
            } else {
                if (priority > 10) {
                    this.priority = 10;
                } else {
                    this.priority = priority;
                }
            }
            return this;
        }

        /**
         * 构造下载配置参数实例
         *
         * @return
         */
        public DownloadConfiguration build() {
            prepare();
            return new DownloadConfiguration(this);
        }

        private void prepare() {
            // A caller-supplied executor turns useCache on. With none, useCache stays false and an
            // executor is built from threadCount and priority.
            if (executor == null) {
                executor = DownloadExecutorFactory.createExecutor(threadCount, priority);
            } else {
                this.useCache = true;
            }
            // Falls back to a download folder from getDiskCacheDir when setFileType was never
            // called; cacheDirPath stays null in that case.
            if (cacheDir == null) {
                cacheDir = getDiskCacheDir(context, "/exampleco/exampleapp/download/");
            }
        }
    }
}
