/*
 * Callbacks for MyAsyncHttpPost, run on the main thread: subclasses must handle success and
 * failure, while before and the server-error case only log by default.
 */
package com.dorrivan.enjoyphoto;

import android.content.Context;
import android.util.Log;

/**
 * What MyAsyncHttpPost calls back with the outcome of its request.
 */
public abstract class MyAsyncHttpResponseProcess {
	protected final Context context;

	public MyAsyncHttpResponseProcess(Context context) {
		this.context = context;
	}
	public void before() {
		Log.d("MyAsyncHttpPost", "sending");
	}
	public abstract void processIfResponseSuccess(String response);
	public abstract void processIfResponseFail(String message);
	public void processIfServerError() {
		Log.w("MyAsyncHttpPost", "the server answered an error");
	}
}
