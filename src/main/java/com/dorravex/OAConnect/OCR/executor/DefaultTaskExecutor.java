package com.dorravex.OAConnect.OCR.executor;

import android.os.AsyncTask;

/**
 * <p>Executes a task on the default executor.</p>
 */
public final class DefaultTaskExecutor implements TaskExecutor {

  @Override
  public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
    // AsyncTask.execute runs tasks one at a time from API 11 on.
    task.execute(args);
  }

}
