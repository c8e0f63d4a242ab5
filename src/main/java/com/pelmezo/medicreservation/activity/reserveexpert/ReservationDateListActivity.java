/*
 * Lists the dates on which a chosen doctor works at a given hospital and department, and opens the
 * time list for the picked date. onCreate reads the hospital, department and expert ids from the
 * intent, and doRequest puts all three into the doctor-template request.
 * ReservationDateTemplateAsyncTask maps the response's "root" array to ReservationDateTemplate
 * objects. updateList turns each template's millisecond time into a labelled full date and keeps
 * dateTemplates in the same order, so onItemClick can forward the picked entry's millis along with
 * the three ids.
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
import com.pelmezo.medicreservation.model.ReservationDateTemplate;
import com.pelmezo.medicreservation.model.ResultData;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class ReservationDateListActivity extends BaseActivity implements
	AdapterView.OnItemClickListener{

	private ListView listView;
	private ArrayAdapter< String > adapter;
	private List<ReservationDateTemplate> dateTemplates;
	private ReservationDateTemplateAsyncTask asyncTask;
	private String hospitalId;
	private String departmentId;
	private String expertId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the hospital list layout, which supplies the listView and emptyView ids used in
		// this class.
		setContentView(R.layout.hospitallistactivity);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// These ids come from the previous screen and are forwarded unchanged to the time list on
		// each click.
		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		departmentId = getIntent().getStringExtra(GlobalData.DEPARTMENT_ID);
		expertId = getIntent().getStringExtra(GlobalData.EXPERET_ID);
		
		doRequest();
	}
	
	private void showEmpty() {
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent = new Intent(this, ReservationTimeListActivity.class);
		intent.putExtra(GlobalData.HOSPITAL_ID, hospitalId);
		intent.putExtra(GlobalData.DEPARTMENT_ID, departmentId);
		intent.putExtra(GlobalData.EXPERET_ID, expertId);
		// The picked date goes to the time list as its millisecond value, taken from the template
		// at the same position as the tapped row.
		intent.putExtra(GlobalData.RESERVATION_TIME_ID, dateTemplates.get(position).getMillisTime());
		startActivity(intent);		
	}
	
	@Override
	protected void cancelProgress() {
		if (asyncTask != null) {
			asyncTask.cancel();
		}
	}
	
	private void doRequest() {
		asyncTask = new ReservationDateTemplateAsyncTask(this);
		        
        // The expert id is sent as doctorId. For example, with hospital 3, expert 7 and department
        // 12, the query ends in hospitalId=3&doctorId=7&deptL1Id=12.
        String url = GlobalData.HOST + "/doctorOp.do?operator=getDoctorTemplate&hospitalId=" + hospitalId + "&doctorId=" + expertId + "&deptL1Id=" + departmentId;
        Log.d("ReservationDateListActivity", "doRequest -- " + url);
  
  		asyncTask.execute(url);
	}
		
	private void updateList(List<ReservationDateTemplate> result) {
		dateTemplates = result;
		if (result.size() != 0) {
			String[] names = new String[result.size()];
			int index = 0;
			// One FULL-style Chinese-locale formatter is created outside the loop and reused; it
			// formats in the default time zone, and its output includes the weekday.
			DateFormat format = DateFormat.getDateInstance(DateFormat.FULL, Locale.CHINA);
			for (ReservationDateTemplate dateTemplate : result) {
				// Each label is the work_date string followed by the formatted date of that
				// template's millis.
				names[index++] = getResources().getString(R.string.work_date) + format.format(new Date(dateTemplate.getMillisTime()));
			}
			adapter = new ArrayAdapter<String>(this,
					R.layout.simple_list_item, names);
			listView.setAdapter(adapter);
		} else {
			showEmpty();
		}
	}
	
	class ReservationDateTemplateAsyncTask extends BaseAsyncTask<List<ReservationDateTemplate>> {

		public ReservationDateTemplateAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected ResultData<List<ReservationDateTemplate>> doInBackground(String... args) {
			// A single CommonData is reused across the success, status-error and exception
			// branches.
			CommonData cd = new CommonData();
			HttpClient httpClient = new DefaultHttpClient();
			List<ReservationDateTemplate> result = null;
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
					// As with the hospital list, only the array under the top-level "root" key is
					// mapped, and unknown fields are ignored.
					JsonNode rootNode = mapper.readTree(strResult).path("root");
					result = mapper.readValue(rootNode,
							new TypeReference<List<ReservationDateTemplate>>() {
							});
					cd.setIsSuccess(true);
				} else {
					cd.setErrorMessage(activity.getResources().getString(
							R.string.network_error));
					cd.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cd.setErrorMessage(e.getLocalizedMessage());
				cd.setIsSuccess(false);
			}

			ResultData<List<ReservationDateTemplate>> rd = new ResultData<List<ReservationDateTemplate>>();
			rd.setCommonData(cd);
			rd.setResult(result);
			return rd;
		}

		@Override
		protected void onPostExecute(ResultData<List<ReservationDateTemplate>> result) {
			super.onPostExecute(result);
			// Cancellation, failure or a null list shows the empty view; updateList handles an
			// empty but non-null list itself.
			if (!isCancelled && result.getCommonData().isSuccess()) {
				if (result.getResult() != null) {
					updateList(result.getResult());
				} else {
					showEmpty();
				}
			} else {
				showEmpty();
			}
		}
	}	
}
