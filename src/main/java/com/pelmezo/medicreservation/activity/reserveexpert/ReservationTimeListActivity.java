/*
 * Shows the time slots for one expert on one day and opens the confirmation screen for the slot
 * the user taps. onCreate reads the hospital, department, expert and day from the launching
 * intent, then starts a background GET. The task parses the reply's "root" array into
 * ReservationTimeTemplate objects. onPostExecute then either fills the list through updateList or
 * reveals the empty view. onItemClick indexes the stored template list, so a tap reads the same
 * order the labels were built in.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.BaseAsyncTask;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.ReservationTimeTemplate;
import com.pelmezo.medicreservation.model.ResultData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ReservationTimeListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ArrayAdapter<String> adapter;
	private ListView listView;
	/**
	 * Set by updateList and indexed by onItemClick; the adapter's labels are built from it in the
	 * same order, so list positions match entries.
	 */
	private List<ReservationTimeTemplate> timeTemplates;

	private String hospitalId;
	private String departmentId;
	private String expertId;
	/**
	 * Day the slots are requested for, in epoch milliseconds. It is sent as the time parameter and
	 * shown as the full date on the confirmation screen. It is 0 when the intent lacks this extra.
	 */
	private long time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hospitallistactivity);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		departmentId = getIntent().getStringExtra(GlobalData.DEPARTMENT_ID);
		expertId = getIntent().getStringExtra(GlobalData.EXPERET_ID);
		time = getIntent().getLongExtra(GlobalData.RESERVATION_TIME_ID, 0L);

		doRequest();
	}

	/**
	 * Used both for an empty result and for a failed or cancelled request, so those cases look the
	 * same on screen.
	 */
	private void showEmpty() {
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}

	/**
	 * The date passed on comes from the day this screen was opened for, while the hours, names,
	 * fee and template id come from the tapped slot.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ReservationTimeTemplate timePlate = timeTemplates.get(position);

		Intent intent = new Intent(ReservationTimeListActivity.this,
				ReservationConfirmActivity.class);
		intent.putExtra(GlobalData.HOSPITAL_NAME_ID, timePlate.getHospital()
				.getHospitalName());
		intent.putExtra(GlobalData.HOSPITAL_ID, hospitalId);
		intent.putExtra(GlobalData.DEPARTMENT_NAME_ID, timePlate.getDeptL1()
				.getDeptName());
		intent.putExtra(GlobalData.EXPERT_NAME_ID, timePlate.getDoctor().getName());
		DateFormat df = DateFormat
				.getDateInstance(DateFormat.FULL, Locale.CHINA);
		intent.putExtra(GlobalData.WORK_DATE_ID, df.format(new Date(time)));
		df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.CHINA);
		// Start and end are each formatted as short Chinese-locale times and joined with "--", the
		// same form updateList shows in the list.
		intent.putExtra(GlobalData.WORK_TIME_ID,
				df.format(new Date(timePlate.getTimeStartMills())) + "--"
						+ df.format(new Date(timePlate.getTimeEndMills())));
		intent.putExtra(GlobalData.FEE_ID, timePlate.getRegisterFee());
		intent.putExtra(GlobalData.TEMPLATE_ID, timePlate.getTemplateId());
		startActivity(intent);
	}

	/**
	 * BaseActivity hook; it cancels only if doRequest has already created a task.
	 */
	@Override
	protected void cancelProgress() {
		if (asyncTask != null) {
			asyncTask.cancel();
		}
	}

	private ReservationTimeTemplateAsyncTask asyncTask;

	private void doRequest() {
		asyncTask = new ReservationTimeTemplateAsyncTask(this);
		// Ids are URL-encoded, while time goes in as raw decimal digits; for example, a hospitalId
		// of "a b" is sent as "a+b".
		String url = GlobalData.HOST + "/"
				+ "doctorOp.do?operator=getDoctorTimeTemplates&hospitalId="
				+ encodeParam(hospitalId) + "&doctorId="
				+ encodeParam(expertId) + "&time=" + time + "&deptL1Id="
				+ encodeParam(departmentId);
		Log.d("ReservationDateListActivity", "doRequest -- " + url);
		asyncTask.execute(url);
	}

	/**
	 * String.valueOf turns a null id into the text "null" before encoding, so an absent extra is
	 * still sent. Every Java platform must support UTF-8, so the checked exception is only
	 * rethrown unchecked.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * With entries, builds one label per slot: the expert_work_time text followed by start--end.
	 * An empty list leaves any existing adapter in place and shows the empty view.
	 */
	private void updateList(List<ReservationTimeTemplate> timeTemplates) {
		this.timeTemplates = timeTemplates;
		if (timeTemplates.size() != 0) {
			String[] names = new String[timeTemplates.size()];
			int i = 0;
			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT,
					Locale.CHINA);
			for (ReservationTimeTemplate timeTemplate : timeTemplates) {
				names[i++] = getResources()
						.getString(R.string.expert_work_time)
						+ df.format(new Date(timeTemplate.getTimeStartMills()))
						+ "--"
						+ df.format(new Date(timeTemplate.getTimeEndMills()));
			}
			adapter = new ArrayAdapter<String>(this,
					R.layout.simple_list_item, names);
			listView.setAdapter(adapter);
		} else {
			showEmpty();
		}
	}

	class ReservationTimeTemplateAsyncTask extends
			BaseAsyncTask<List<ReservationTimeTemplate>> {
		public ReservationTimeTemplateAsyncTask(BaseActivity activity) {
			super(activity);
		}

		/**
		 * Every outcome returns a ResultData. HTTP 200 is parsed and marked successful. Any other
		 * status carries the network_error text. Any exception, including a parse failure, carries
		 * its message and leaves the result null.
		 */
		@Override
		protected ResultData<List<ReservationTimeTemplate>> doInBackground(
				String... params) {
			CommonData commonData = new CommonData();
			HttpClient httpClient = new DefaultHttpClient();
			List<ReservationTimeTemplate> timeTemplates = null;
			httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// The inherited httpRequest field holds the request only while the call runs and
				// is cleared once a response arrives.
				httpRequest = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String result = EntityUtils.toString(
							httpResponse.getEntity(), "UTF-8");
					System.out.println("response: " + result);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// Only the array under "root" is bound, and unknown fields in each element are
					// ignored rather than failing the parse.
					timeTemplates = mapper.readValue(mapper.readTree(result)
							.path("root"),
							new TypeReference<List<ReservationTimeTemplate>>() {
							});
					commonData.setIsSuccess(true);
				} else {
					commonData.setErrorMessage(activity.getResources()
							.getString(R.string.network_error));
					commonData.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				commonData.setErrorMessage(e.getLocalizedMessage());
				commonData.setIsSuccess(false);
			}
			ResultData<List<ReservationTimeTemplate>> resultData = new ResultData<List<ReservationTimeTemplate>>();
			resultData.setCommonData(commonData);
			resultData.setResult(timeTemplates);

			return resultData;
		}

		@Override
		protected void onPostExecute(
				ResultData<List<ReservationTimeTemplate>> resultData) {
			super.onPostExecute(resultData);
			// A cancelled task, a failure or a null result all end at the empty view; updateList
			// itself handles a successful but empty list.
			if (!isCancelled && resultData.getCommonData().isSuccess()
					&& resultData.getResult() != null) {
				updateList(resultData.getResult());
			} else {
				showEmpty();
			}
		}
	}
}
