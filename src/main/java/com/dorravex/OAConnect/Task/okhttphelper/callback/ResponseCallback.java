package com.dorravex.OAConnect.Task.okhttphelper.callback;

import java.io.IOException;

import okhttp3.Response;

/** The result of an OkHttpTask; called on the OkHttp thread. */
public abstract class ResponseCallback<T> {

	public abstract void onSuccess(T result);

	public abstract void onFailure(Exception e);

	/** Turns a 2xx response into the result. */
	public abstract T parse(Response response) throws IOException;
}
