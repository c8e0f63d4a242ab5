/*
 * Runs one HTTP GET or POST on an AsyncTask background thread with a new DefaultHttpClient, and
 * hands the outcome to an HttpRequestListener on the main thread. The constructors only store the
 * URL, method and listener; nothing happens until startAsyncRequest, and each call starts a fresh
 * task.
 */
package com.pelmezo.network;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 简单的网络请求包装类
 */
public class JwHttpRequest {

	/**
	 * Any type other than POST is sent as a GET.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	private String url;
	private int type;
	private HttpRequestListener requestListener;

	/**
	 * @param url
	 * @param requestListener
	 */
	public JwHttpRequest(String url, HttpRequestListener requestListener) {
		this(url, GET, requestListener);
	}

	public JwHttpRequest(String url, int type, HttpRequestListener requestListener) {
		this.url = url;
		this.type = type;
		this.requestListener = requestListener;
	}

	/**
	 * Requests the URL off the main thread and hands the response, or the failure, to the listener.
	 */
	public void startAsyncRequest() {
		new AsyncTask<Void, Void, String>() {
			private Exception error;

			@Override
			protected String doInBackground(Void... params) {
				HttpRequestBase request = type == POST ? new HttpPost(url) : new HttpGet(url);
				try {
					HttpResponse response = new DefaultHttpClient().execute(request);
					// Only status 200 counts as success; a 404, for example, yields a null
					// response and an HttpResponseException carrying 404 and its reason phrase.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					}
					error = new HttpResponseException(response.getStatusLine().getStatusCode(),
							response.getStatusLine().getReasonPhrase());
				} catch (Exception e) {
					error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String response) {
				// Exactly one of response and error is non-null.
				requestListener.onHttpResponse(response, error);
			}
		}.execute();
	}
}
