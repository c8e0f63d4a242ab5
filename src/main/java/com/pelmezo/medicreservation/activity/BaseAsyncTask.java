/*
 * Base for background HTTP tasks that report through a BaseActivity. The progress bar shows before
 * the work and hides after it. A failed or empty result raises the activity's hint dialog unless
 * cancel was called.
 */
package com.pelmezo.medicreservation.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.model.ResultData;

import org.apache.http.client.methods.HttpRequestBase;

public abstract class BaseAsyncTask<T> extends AsyncTask<String, Integer, ResultData<T>> {
	/**
	 * Set by subclasses while a request runs, so that cancel can abort it.
	 */
	protected HttpRequestBase httpRequest;
	protected boolean isCancelled;
	protected BaseActivity activity;
	
	public BaseAsyncTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.setProgressBarVisible(true);
		
	}

	@Override
	protected abstract ResultData<T> doInBackground(String... params);

	@Override
	protected void onPostExecute(ResultData<T> result) {
		activity.setProgressBarVisible(false);
		// show a hint when there is no data or the request failed
		if (!isCancelled && 
				((result.getActionResult() == null && result.getCommonData() == null)
				|| (result.getCommonData() != null && !result.getCommonData().isSuccess())
				|| (result.getActionResult() != null && !result.getActionResult().isSuccess()))) {
			Bundle bundle =new Bundle();
			bundle.putString(BaseActivity.KEY_HINT_TITLE, activity.getResources().getString(R.string.hint));
			// When the common data is present, its message is used even if the action result also
			// failed.
			if (result.getCommonData() != null) {
				bundle.putString(BaseActivity.KEY_HINT_MESSAGE, result.getCommonData().getErrorMessage());
			} else if (result.getActionResult() != null) {
				bundle.putString(BaseActivity.KEY_HINT_MESSAGE, result.getActionResult().getErrorMessage());
			}
		
			activity.showDialog(BaseActivity.DIALOG_YES_HINT_MESSAGE_WITH_TITLE, bundle);
		}
	}
	
	/**
	 * Sets the flag first so onPostExecute skips the hint; the abort makes the blocked execute
	 * call fail on the background thread.
	 */
	public void cancel(){
		isCancelled = true;
		if (httpRequest != null)
			httpRequest.abort();
	}

}
