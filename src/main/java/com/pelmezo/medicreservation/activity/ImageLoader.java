/*
 * Downloads the image at the URL passed to execute() on a background thread and, back on the main
 * thread, sets it on the constructor's ImageView unless cancel() was called first. While the
 * request is in flight its HttpGet sits in a field so cancel() can abort it, and isCancelled then
 * keeps onPostExecute from touching the view.
 */
package com.pelmezo.medicreservation.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Loads the image at the URL given to execute() off the main thread and shows it in the view.
 */
public class ImageLoader extends AsyncTask<String, Integer, Bitmap> {
	private ImageView imageView;
	private HttpGet httpGet;
	private boolean isCancelled;

	public ImageLoader(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		httpGet = new HttpGet(params[0]);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			httpGet = null;
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] data = EntityUtils.toByteArray(response.getEntity());
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a non-200 status or on any exception; a null result leaves the view
		// unchanged.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (!isCancelled && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void cancel() {
		isCancelled = true;
		if (httpGet != null)
			httpGet.abort();
	}
}
