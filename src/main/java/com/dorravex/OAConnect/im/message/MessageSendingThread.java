package com.dorravex.OAConnect.im.message;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A MessageSender2 for the chat screens: sends off the caller's thread, so neither the UI nor the
 * send timer waits on a connecting ChatConnection, and reports its outcome on the main thread.
 */
public class MessageSendingThread extends MessageSender2 {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void send() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MessageSendingThread.super.send();
            }
        });
    }

    @Override
    public void onSendSuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageSendingThread.super.onSendSuccess();
            }
        });
    }

    @Override
    public void onSendFailure() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageSendingThread.super.onSendFailure();
            }
        });
    }
}
