/*
 * Shows one doctor's details, fetched from the server for the hospital and doctor ids in the
 * launching intent, and lets the user collect or uncollect that doctor or go on to book. onCreate
 * starts ExpertDetailAsyncTask, and its result fills the views through updateExpertDetail, which
 * also records the starting collect flag and loads the photo. The collect button sends
 * collectExpert or deleteExpert through CollectAsyncTask; on success the local flag flips and a
 * hint dialog shows. When that dialog's button is pressed, dialogBtnClicked broadcasts a change if
 * the flag differs from the starting one, and may finish the activity. requestTask and
 * requestCollectTask hold the pending tasks and are nulled when each ends, so cancelProgress knows
 * what to stop.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.BaseAsyncTask;
import com.pelmezo.medicreservation.activity.ImageLoader;
import com.pelmezo.medicreservation.activity.myexpert.MyExpertActivity;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.Expert;
import com.pelmezo.medicreservation.model.ExpertDetail;
import com.pelmezo.medicreservation.model.ResultData;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class ExpertDetailActivity extends BaseActivity {

	/**
	 * Intent extra; when true, the activity finishes as soon as the user answers any hint dialog,
	 * error dialogs included.
	 */
	public static final String KEY_IS_NEED_RETURN_AFTER_UNCOLLECTION = "KEY_IS_NEED_RETURN_AFTER_UNCOLLECTION";
	private ExpertDetailAsyncTask requestTask;
	private ImageLoader imageLoader;
	private String hospitalId;
	private String expertId;
	private CollectAsyncTask requestCollectTask;
	/**
	 * Stays null until the first successful load; btnClicked ignores clicks until then.
	 */
	private ExpertDetail expertDetail;
	/**
	 * Collect flag as first loaded; dialogBtnClicked compares the current flag with it to decide
	 * whether to broadcast.
	 */
	private boolean isCollectOri;
	private boolean isNeedReturnAfterCollection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expertdetail);
		// The extras are read before doRequest because the request URL is built from them.
		isNeedReturnAfterCollection = getIntent().getBooleanExtra(KEY_IS_NEED_RETURN_AFTER_UNCOLLECTION, false);
		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		expertId = getIntent().getStringExtra(GlobalData.EXPERET_ID);
		doRequest();
	}

	private void doRequest() {
		// The ids are concatenated without encoding, and GlobalData.getUser() must be non-null
		// here.
		String uri = GlobalData.HOST + "/doctorOp.do?operator=getDoctorInfo&hospitalId=" + hospitalId + "&doctorId=" + expertId + "&userId=" +  GlobalData.getUser().getUserId();
		Log.d("ExpertDetailActivity", "doRequest - " + uri);
		requestTask = new ExpertDetailAsyncTask();
		requestTask.execute(uri);
	}
	
	@Override
	protected void cancelProgress() {
		// Only one task is cancelled per call: while the detail request is pending, a collect task
		// is left running.
		if(requestTask != null){
			requestTask.cancel();
		}
		else if(requestCollectTask != null){
			requestCollectTask.cancel();
		}
	}

	class ExpertDetailAsyncTask extends AsyncTask<String, Integer, ExpertDetail> {
		/**
		 * Set by cancel(); onPostExecute still runs, and this flag makes it skip hiding the
		 * progress bar and showing the error dialog.
		 */
		private boolean isCancelled;
		private HttpGet httpGet;

		protected void onPreExecute() {
			ExpertDetailActivity.this.setProgressBarVisible(true);
		}

		@Override
		protected ExpertDetail doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// Cleared once execute returns, so a later cancel() does not abort a request that
				// has already finished.
				httpGet = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String code = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					System.out.println("response: " + code);

					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					ExpertDetail expertDetail = mapper.readValue(code,
							ExpertDetail.class);
					return expertDetail;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A non-200 status or any exception, including the failure caused by abort(), yields
			// null, which onPostExecute reports as a network error unless the task was cancelled.
			return null;
		}

		@Override
		protected void onPostExecute(ExpertDetail expertDetail) {
			// Cleared first so that cancelProgress no longer targets this finished task.
			requestTask = null;
			if(!isCancelled)
				ExpertDetailActivity.this.setProgressBarVisible(false);
			if (expertDetail != null) {
				updateExpertDetail(expertDetail);
				// The baseline for dialogBtnClicked, taken from the server's answer.
				isCollectOri = expertDetail.isCollect();
			} else if (!isCancelled) {
				showCollectMessage(getResources().getString(R.string.network_error));
			}
		}

		/**
		 * Called on the UI thread while doInBackground may be blocked in execute; aborting httpGet
		 * makes that call fail, so the task ends with null.
		 */
		public void cancel() {
			requestTask = null;
			isCancelled = true;
			if (httpGet != null)
				httpGet.abort();
		}

	}
	
	/**
	 * Keeps the detail for the button handlers; assumes getData(), getHospital() and getDeptL1()
	 * are all non-null.
	 */
	private void updateExpertDetail(ExpertDetail expertDetail){
		this.expertDetail = expertDetail;
		Expert expert = expertDetail.getData();
		((TextView) findViewById(R.id.nameView)).setText(expert.getName());
		((TextView) findViewById(R.id.hospitalView)).setText(expert
				.getHospital().getHospitalName());
		((TextView) findViewById(R.id.departmentView)).setText(expert
				.getDeptL1().getDeptName());
		((TextView) findViewById(R.id.expertResume)).setText(expert
				.getDescription());
		((TextView) findViewById(R.id.expertLevelView)).setText(expert
				.getProfessionalGrade());
		((TextView) findViewById(R.id.workTimeView)).setText(expert
				.getWorkTime());
		updateCollectStatus(expertDetail.isCollect());
		// The text fields are filled regardless, but the photo is requested only when the success
		// flag is set.
		if(expertDetail.isSuccess()){
			requestExpertPhoto();
		}
	}
	
	private void requestExpertPhoto() {
		// Cancels any earlier loader so that only the latest one writes into expertPhoto.
		if (imageLoader != null) {
			imageLoader.cancel();
		}
		imageLoader = new ImageLoader((ImageView) findViewById(R.id.expertPhoto));
		String uri = GlobalData.HOST + "/doctorPhoto/" + hospitalId
				+ "/" + expertId + ".JPEG";
		Log.d("ExpertDetailActivity", "requestExpertPhoto - " + uri);
		imageLoader.execute(uri);
	}
	
	/**
	 * Shared by the network-error path and the collect result; it shows the titled hint dialog
	 * whose button leads to dialogBtnClicked.
	 */
	public void showCollectMessage(String string) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_HINT_TITLE, getResources().getString(R.string.hint));
		bundle.putString(KEY_HINT_MESSAGE, string);
		showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE, bundle);
	}

	/**
	 * When the doctor is already collected, the button offers to cancel the collection; otherwise
	 * it offers to collect.
	 */
	private void updateCollectStatus(boolean isCollected) {
		if(isCollected){
			((Button) findViewById(R.id.collectBtn)).setText(R.string.cancel_collection);
		}
		else{
			((Button) findViewById(R.id.collectBtn)).setText(R.string.collect);
		}
	}

	class CollectAsyncTask extends BaseAsyncTask<Void>{

		public CollectAsyncTask(BaseActivity activity) {
			super(activity);
		}

		protected void onPreExecute() {
			// Uses the progress dialog rather than the progress bar used by the detail request.
			activity.showDialog(BaseActivity.DIALOG_PROGRESS);
		}

		@Override
		protected ResultData<Void> doInBackground(String... params) {
			
			CommonData data = new CommonData();
			HttpClient httpClient = new DefaultHttpClient();
			// httpRequest is the field inherited from BaseAsyncTask, cleared once execute returns.
			httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(httpRequest);
				httpRequest = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String code = EntityUtils.toString(response.getEntity(),
							"UTF-8");

					System.out.println("response: " + code);

					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// On 200 the server's CommonData replaces the default; otherwise an error
					// CommonData is built.
					data = mapper.readValue(code,
							CommonData.class);
				}
				else{
					data = new CommonData();
					data.setErrorMessage(activity.getResources().getString(R.string.network_error));
					data.setIsSuccess(false);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				data = new CommonData();
				data.setErrorMessage(e.getLocalizedMessage());
				data.setIsSuccess(false);
			}
			
			ResultData<Void> resultData = new ResultData<Void>();
			resultData.setCommonData(data);
			return resultData;
		}

		@Override
		protected void onPostExecute(ResultData<Void> resultData) {
			activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
			requestCollectTask = null;
			super.onPostExecute(resultData);
			// Only a successful, uncancelled request flips the flag and shows the server's
			// message; this method itself shows nothing on failure.
			if(!isCancelled && resultData.getCommonData().isSuccess()){
				updateCollect();
				showCollectMessage(resultData.getCommonData().getErrorMessage());
			}
		}
		
		@Override
		public void cancel() {
			// Cleared so that cancelProgress does not target this task again.
			requestCollectTask = null;
			super.cancel();
		}
	}
	
	/**
	 * Flips the local copy instead of reloading; for example, true becomes false and the button
	 * then reads collect.
	 */
	private void updateCollect(){
		expertDetail.setIsCollect(!expertDetail.isCollect());
		updateCollectStatus(expertDetail.isCollect());
	}
	
	@Override
	protected void dialogBtnClicked(int whichBtn) {
		// A broadcast goes out only on a net change, so collecting and then uncollecting in one
		// visit sends none.
		if(expertDetail != null && isCollectOri != expertDetail.isCollect()){
			sendBroadcast(new Intent(MyExpertActivity.ACTION_COLLECTION_CHANGED));
		}
		if(isNeedReturnAfterCollection){
			finish();
		}
	}

	/**
	 * true sends collectExpert and false sends deleteExpert; btnClicked passes the negation of the
	 * current flag.
	 */
	private void handleCollectRequest(boolean isCollect) {
		String uri = null;
		if(isCollect){
			uri = GlobalData.HOST + "/doUser.do?operator=collectExpert&userId=" + GlobalData.getUser().getUserId() + "&hospitalId=" + hospitalId + "&doctorId=" + expertId;
			Log.d("ExpertDetailActivity", "doRequest - " + uri);
		}
		else{
			uri = GlobalData.HOST + "/doUser.do?operator=deleteExpert&userId=" + GlobalData.getUser().getUserId() + "&hospitalId=" + hospitalId + "&doctorId=" + expertId;
			Log.d("ExpertDetailActivity", "doRequest - " + uri);
		}

		requestCollectTask = new CollectAsyncTask(this);
		requestCollectTask.execute(uri);
	}

	public void btnClicked(View view) {
		// both buttons act on the expert's details, so they wait until those are in
		if (expertDetail == null)
			return;
		switch (view.getId()) {
		case R.id.reserveBtn:
			handleReserve();
			break;
		case R.id.collectBtn:
			// Requests the opposite of the current state, giving a toggle.
			handleCollectRequest(!expertDetail.isCollect());
			break;
		default:
			break;
		}
	}

	private void handleReserve() {
		Intent intent = new Intent(this, ReservationDateListActivity.class);
		intent.putExtra(GlobalData.HOSPITAL_ID, hospitalId);
		intent.putExtra(GlobalData.EXPERET_ID, expertId);
		// The department id comes from the loaded detail, not from the intent.
		intent.putExtra(GlobalData.DEPARTMENT_ID, expertDetail.getData().getDeptL1().getDeptId());
		startActivity(intent);
	}

	
}
