package com.dorravex.OAConnect.Task.okhttphelper.callback;

import java.io.IOException;

import okhttp3.Response;

/** The response body as text. Subclasses override either onSuccess(String) or onSuccess(Object), onFailure or onError. */
@SuppressWarnings("rawtypes")
public abstract class StringResponseCallback extends ResponseCallback {

	@Override
	public void onSuccess(Object result) {
		onSuccess((String) result);
	}

	public void onSuccess(String result) {
	}

	@Override
	public void onFailure(Exception e) {
		onError(e);
	}

	public void onError(Exception e) {
	}

	@Override
	public Object parse(Response response) throws IOException {
		return response.body().string();
	}
}
