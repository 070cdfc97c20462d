/*
 * Sends one form-encoded POST off the main thread, then reports through a
 * MyAsyncHttpResponseProcess on the main thread: before() first, then exactly one of success, fail
 * or server error. doInBackground leaves the body or the exception text in response and returns
 * the status that onPostExecute branches on.
 */
package com.dorrivan.enjoyphoto;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

/**
 * Posts its pairs form-encoded to the url it is executed with, and hands the outcome to its process.
 */
public class MyAsyncHttpPost extends AsyncTask<String, Void, Integer> {
	private final MyAsyncHttpResponseProcess process;
	private final List<NameValuePair> params;
	private String response;

	public MyAsyncHttpPost(Context context, MyAsyncHttpResponseProcess process, List<NameValuePair> params) {
		this.process = process;
		this.params = params;
	}
	@Override
	protected void onPreExecute() {
		process.before();
	}
	/** The HTTP status, or null when the request failed (response then holds why). */
	@Override
	protected Integer doInBackground(String... urls) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Only a 200 reads the body; any other status leaves response null and is returned as
			// is, so onPostExecute calls processIfServerError.
			if (status == HttpURLConnection.HTTP_OK) {
				Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
				// The \A delimiter makes next() return the whole stream at once; an empty body
				// yields no token, hence the empty string.
				response = in.hasNext() ? in.next() : "";
				in.close();
			}
			return status;
		} catch (IOException e) {
			// The exception's text becomes the failure message, and the null return makes
			// onPostExecute call processIfResponseFail.
			response = String.valueOf(e);
			return null;
		}
	}
	@Override
	protected void onPostExecute(Integer status) {
		if (status == null) process.processIfResponseFail(response);
		else if (status == HttpURLConnection.HTTP_OK) process.processIfResponseSuccess(response);
		else process.processIfServerError();
	}
}
