package com.dorravex.OAConnect.OCR.executor;

import android.annotation.TargetApi;
import android.os.AsyncTask;

/**
 * <p>Executes a task on a thread pool executor.</p>
 */
@TargetApi(11)
public final class ThreadPoolTaskExecutor implements TaskExecutor {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
    // Tasks run in parallel on the shared pool; executeOnExecutor needs API 11.
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
  }

}
