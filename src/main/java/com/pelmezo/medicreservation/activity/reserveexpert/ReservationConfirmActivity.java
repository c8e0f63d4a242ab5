/*
 * Shows a summary of a pending reservation and submits it when the user confirms. onCreate fills
 * the hospital, department, doctor, date, time and fee labels directly from intent extras and
 * keeps the hospital and template ids for the request. It then starts UserDetailAsyncTask, which
 * fills the name, phone, identity card and medicine card fields. confirmTapped starts
 * ReserveAsyncTask, which shows a progress dialog, sends the reserve request and, on success,
 * shows a hint dialog whose button leads to the main menu's reservation screen. Both requests read
 * the user id from GlobalData.getUser(), which must return a user while this screen is open.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.BaseAsyncTask;
import com.pelmezo.medicreservation.activity.MainMenuActivity;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.ReservationData;
import com.pelmezo.medicreservation.model.ResultData;
import com.pelmezo.medicreservation.model.UserDetail;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class ReservationConfirmActivity extends BaseActivity {

	/**
	 * Hospital and template ids from the previous screen; they are used only to build the reserve
	 * URL.
	 */
	private String hospitalId;
	private String templateId;
	private ReserveAsyncTask asyncTask;
	/**
	 * Set only by updateUserDetail after a successful user-detail request.
	 */
	private UserDetail userDetail;
	private UserDetailAsyncTask userAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_confirm);
		TextView hospitalText = (TextView) findViewById(R.id.reserve_hospital);
		hospitalText.setText(getIntent().getStringExtra(GlobalData.HOSPITAL_NAME_ID));
		TextView deptText = (TextView) findViewById(R.id.reserve_department);
		deptText.setText(getIntent().getStringExtra(GlobalData.DEPARTMENT_NAME_ID));
		TextView doctorText = (TextView) findViewById(R.id.reserve_doc);
		doctorText.setText(getIntent().getStringExtra(GlobalData.EXPERT_NAME_ID));
		TextView dateText = (TextView) findViewById(R.id.reserve_date);
		dateText.setText(getIntent().getStringExtra(GlobalData.WORK_DATE_ID));
		TextView timeText = (TextView) findViewById(R.id.reserve_time);
		timeText.setText(getIntent().getStringExtra(GlobalData.WORK_TIME_ID));
		TextView feeText = (TextView) findViewById(R.id.reserve_fee);
		feeText.setText(getIntent().getStringExtra(GlobalData.FEE_ID));
		
		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		templateId = getIntent().getStringExtra(GlobalData.TEMPLATE_ID);
		
		doRequestUserDetail();
	}

	/**
	 * Its public signature taking a View matches the form of a layout click handler; all it does
	 * is start the reserve request.
	 */
	public void confirmTapped(View view) {
		doReserve();
	}
	
	private void doReserve() {
		// For example, with userId 5, hospitalId 3 and templateId 9, the query ends in
		// userId=5&hospitalId=3&templateId=9.
		String url = GlobalData.HOST + "/doReserve.do?operator=reserve&userId=" + GlobalData.getUser().getUserId() + "&hospitalId=" + hospitalId + "&templateId=" + templateId;
        System.out.println("doRequest -- " + url);
  
  		asyncTask = new ReserveAsyncTask(this);
        asyncTask.execute(url);
	}
	
	private void doRequestUserDetail() {
		String url = GlobalData.HOST + "/doUser.do?operator=getUserInfo&userId=" + GlobalData.getUser().getUserId();
        System.out.println("doRequest -- " + url);	
		userAsyncTask = new UserDetailAsyncTask(this);
		userAsyncTask.execute(url);
	}
	
	@Override
	protected void cancelProgress() {
		// Only one task is cancelled: the reserve task if one has been created, otherwise the
		// user-detail task. The user-detail task clears its own field in onPostExecute, so a
		// finished task is not cancelled here.
		if (asyncTask != null) {
			asyncTask.cancel();
		} else if (userAsyncTask != null) {
			userAsyncTask.cancel();
		}
	}
	
	private void showSuccess() {
		Bundle args = new Bundle();
		// The message goes into a Bundle under BaseActivity's KEY_HINT_MESSAGE, which the dialog
		// reads when it is built.
		args.putString(KEY_HINT_MESSAGE, getResources().getString(R.string.reserve_success));
		showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE, args);
	}	
	
	@Override
	protected void dialogBtnClicked(int btnClicked) {
		Intent intent = new Intent(this, MainMenuActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainMenuActivity in the
		// task, which drops the booking screens. The extra tells the menu to open the user's
		// reservations, and finish removes this screen as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(MainMenuActivity.ACTION_TYPE, MainMenuActivity.GO_TO_MY_RESERVATION);
		startActivity(intent);
		finish();		
	}
	
	private void updateUserDetail(UserDetail res) {
		userDetail = res;
		// A null detail leaves the user fields as the layout defines them.
		if (userDetail != null) {
			((TextView) findViewById(R.id.reserve_name)).setText(userDetail.getName());
			((TextView) findViewById(R.id.reserve_phone)).setText(userDetail.getMobileNumber());
			((TextView) findViewById(R.id.reserve_identification)).setText(userDetail.getIdentityCardNo());
			((TextView) findViewById(R.id.reserve_medic_card)).setText(userDetail.getMedicineCardNo());
		}
	}
	
	class ReserveAsyncTask extends BaseAsyncTask<Void> {

		public ReserveAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog opens before the request and is dismissed in onPostExecute,
			// whatever the outcome.
			activity.showDialog(BaseActivity.DIALOG_PROGRESS);			
		}
		
		@Override
		protected ResultData<Void> doInBackground(String... args) {
			// cd starts null, but every branch below assigns it.
			CommonData cd = null;
			HttpClient httpClient = new DefaultHttpClient();
			httpRequest = new HttpGet(args[0]);
			try {
				HttpResponse response = httpClient.execute(httpRequest);
				httpRequest = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(
							response.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + strResult);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// The whole body is parsed as ReservationData and stored as CommonData, so the
					// success flag comes from the server's JSON rather than being set here.
					cd = mapper.readValue(strResult, ReservationData.class);
				} else {
					cd = new CommonData();
					cd.setErrorMessage(activity.getResources().getString(
							R.string.network_error));
					cd.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cd = new CommonData();
				cd.setErrorMessage(e.getLocalizedMessage());
				cd.setIsSuccess(false);
			}

			ResultData<Void> rd = new ResultData<Void>();
			rd.setCommonData(cd);
			return rd;
		}

		@Override
		protected void onPostExecute(ResultData<Void> result) {
			super.onPostExecute(result);
			activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
			// On failure or cancellation the dialog is only dismissed; no error is shown from this
			// method.
			if (!isCancelled && result.getCommonData() != null && result.getCommonData().isSuccess()) {
				showSuccess();				
			}
		}		
	}
	
	class UserDetailAsyncTask extends BaseAsyncTask<UserDetail> {

		public UserDetailAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected ResultData<UserDetail> doInBackground(String... args) {
			CommonData cd = null;
			HttpClient httpClient = new DefaultHttpClient();
			UserDetail result = null;
			httpRequest = new HttpGet(args[0]);
			try {
				HttpResponse response = httpClient.execute(httpRequest);
				httpRequest = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(
							response.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + strResult);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// Unlike the list screens, the user detail is mapped from the whole response
					// body, not from a "root" key.
					result = mapper.readValue(strResult, UserDetail.class);
					cd = new CommonData();
					cd.setIsSuccess(true);
				} else {
					cd = new CommonData();
					cd.setErrorMessage(activity.getResources().getString(
							R.string.network_error));
					cd.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cd = new CommonData();
				cd.setErrorMessage(e.getLocalizedMessage());
				cd.setIsSuccess(false);
			}

			ResultData<UserDetail> rd = new ResultData<UserDetail>();
			rd.setCommonData(cd);
			rd.setResult(result);
			return rd;
		}

		@Override
		protected void onPostExecute(ResultData<UserDetail> result) {
			super.onPostExecute(result);
			// Clearing the field means that afterwards cancelProgress only considers the reserve
			// task.
			userAsyncTask = null;
			if (!isCancelled && result.getCommonData() != null && result.getCommonData().isSuccess()) {
				updateUserDetail(result.getResult());				
			}
		}		
	}
}
