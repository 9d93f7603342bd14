package com.dorravex.OAConnect.OCR.executor;

import android.os.AsyncTask;

/**
 * <p>Interface to describe an executor of AsyncTask objects.</p>
 */
public interface TaskExecutor {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
