/*
 * Login screen. If GlobalData already holds a user, it skips straight to MainMenuActivity.
 * Otherwise the entered name and password are checked for blanks and sent as a GET to the server's
 * login.do. LoginAsyncTask swaps the base progress bar for the progress dialog and turns HTTP
 * failures into a failed CommonData. On success it saves the user through GlobalData, then opens
 * the main menu. cancelProgress, reached from the dialog's cancel button or from onDestroy,
 * cancels the running task.
 */
package com.pelmezo.medicreservation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.ResultData;
import com.pelmezo.medicreservation.model.User;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class LoginActivity extends BaseActivity {

	private EditText userNameView, passwordView;
	private LoginAsyncTask loginAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.loginactivity);

		userNameView = (EditText) findViewById(R.id.userNameView);
		passwordView = (EditText) findViewById(R.id.passwordView);
		// The login screen shows no logout menu item.
		this.setMenuFilter(BaseActivity.MENU_NONE);

		User user = GlobalData.getUser();
		if (user != null) {
			this.userNameView.setText(user.getUserName());
			this.passwordView.setText(user.getPassword());
			// A saved user bypasses the form entirely; this activity finishes right after starting
			// the main menu.
			this.go2Main();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("medicreservation", "onNewIntent");
	}

	private boolean isNull(EditText editText) {
		// Input made only of whitespace counts as empty.
		return editText.getText().toString().trim().length() == 0;
	}

	public void buttonClicked(View view) {
		if (R.id.loginBtn == view.getId()) {
			if (isNull(this.userNameView)) {
				Bundle bundle =new Bundle();
				bundle.putString(KEY_HINT_MESSAGE, this.getResources().getString(R.string.empty_name));
				showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE,bundle);

			} else if (isNull(this.passwordView)) {
				Bundle bundle =new Bundle();
				bundle.putString(KEY_HINT_MESSAGE, this.getResources().getString(R.string.empty_password));
				showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE, bundle);
			} else {
				doLogin();
			}
		} else {
			// Any other button wired to this handler opens registration.
			Intent completeRegister = new Intent(this, RegisterActivity.class);
			startActivity(completeRegister);
		}
	}

	private void doLogin() {
		loginAsyncTask = new LoginAsyncTask(this);

		// Uri.encode escapes characters such as & and =, so each value stays a single query
		// parameter.
		loginAsyncTask.execute(GlobalData.HOST + "/login.do?username="
						+ Uri.encode(userNameView.getText().toString().trim())+"&password="
						+ Uri.encode(passwordView.getText().toString().trim()));
	}

	@Override
	protected void cancelProgress() {
		if (loginAsyncTask != null)
			loginAsyncTask.cancel();
	}

	private void saveUserInfo(String id, String username, String password) {
		User user = new User();
		user.setUserName(username);
		user.setPassword(password);
		user.setUserId(id);
		GlobalData.setUser(user);
		GlobalData.saveUser(getApplicationContext());
	}

	private void go2Main() {
		Intent main = new Intent(this, MainMenuActivity.class);
		startActivity(main);
		finish();
	}

	class LoginAsyncTask extends BaseAsyncTask<Void> {

		public LoginAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			// Replaces the base progress bar with the modal progress dialog, whose cancel button
			// reaches cancelProgress.
			activity.showDialog(BaseActivity.DIALOG_PROGRESS);
		}

		@Override
		protected ResultData<Void> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			// Stored in the shared field before executing, so a cancel from the UI thread can
			// abort this request.
			httpRequest = new HttpGet(params[0]);
			CommonData data = null;

			try {
				HttpResponse response = httpClient.execute(httpRequest);
				// Cleared once the response arrives, so a later cancel no longer aborts it.
				httpRequest = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String responseString = EntityUtils.toString(entity,
							HTTP.UTF_8);
					System.out.println("response: "+responseString);
					ObjectMapper mapper = new ObjectMapper();
					// Unknown JSON properties are ignored, so extra server fields do not fail the
					// parse.
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					data = mapper.readValue(responseString, CommonData.class);
				} else {
					// A non-200 status becomes a failed result carrying the network error text,
					// which the base onPostExecute shows.
					data = new CommonData();
					data.setErrorMessage(activity.getResources().getString(
							R.string.network_error));
					data.setIsSuccess(false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including an abort triggered by cancel, becomes a failed result
				// carrying its message.
				data = new CommonData();
				data.setErrorMessage(e.getLocalizedMessage());
				data.setIsSuccess(false);
			}

			ResultData<Void> result = new ResultData<Void>();
			result.setCommonData(data);
			return result;
		}

		@Override
		protected void onPostExecute(ResultData<Void> result) {
			// The base call hides the progress bar and shows the hint dialog on failure.
			super.onPostExecute(result);

			activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
			// A cancelled task does not log in, even if the server reported success.
			if (!isCancelled && result.getCommonData().isSuccess()) {
				// on success the server returns the user id in the error message field
				saveUserInfo(result.getCommonData().getErrorMessage(),
						userNameView.getText().toString().trim(),
						passwordView.getText().toString());
				go2Main();
			}
		}

	}

}
