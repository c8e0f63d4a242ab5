/*
 * Shows a list of hospitals fetched from the server and opens the next booking step when one is
 * picked. onCreate reads an optional department id from the intent and calls doRequest, which
 * chooses one of two URLs and starts HospitalAsyncTask. The task's doInBackground fetches the JSON
 * and maps its "root" array to Hospital objects; its onPostExecute passes the list to updateList
 * or shows the empty view. The hospitals field keeps the parsed list in the same order as the
 * adapter's names, so onItemClick can turn a row position back into a hospital id.
 * isFromDepartment decides both the request URL and which screen opens next.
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
import com.pelmezo.medicreservation.model.Hospital;
import com.pelmezo.medicreservation.model.ResultData;

import java.util.List;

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

public class HospitalListActivity extends BaseActivity implements
	AdapterView.OnItemClickListener{

	private ListView listView;
	private ArrayAdapter< String > adapter;
	/**
	 * Parsed hospitals, in the same order as the adapter rows; it stays null until a successful
	 * response reaches updateList, and rows only exist after that.
	 */
	private List<Hospital> hospitals;
	private HospitalAsyncTask asyncTask;
	private String departmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitallistactivity);
		
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// May be null when the screen is opened without a department; isFromDepartment treats null
		// and an empty string the same way, as no department.
		departmentId = getIntent().getStringExtra(GlobalData.DEPARTMENT_ID);
		doRequest();
	}
	
	private boolean isFromDepartment() {
		return departmentId != null && departmentId.length() > 0;
	}
	
	private void showEmpty() {
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		Intent intent;
		// If a department was already chosen, department selection is skipped and the expert list
		// opens with that department id; otherwise the department list opens for the picked
		// hospital.
		if (isFromDepartment()) {
			intent = new Intent(this, ExpertListActivity.class);
			intent.putExtra(GlobalData.DEPARTMENT_ID, departmentId);
		} else {
			intent = new Intent(this, DepartmentListActivity.class);
		}
		// position indexes hospitals directly because updateList filled the names array in the
		// same iteration order.
		intent.putExtra(GlobalData.HOSPITAL_ID, hospitals.get(position).getHospitalId());
		startActivity(intent);
	}
	
	@Override
	protected void cancelProgress() {
		if (asyncTask != null) {
			asyncTask.cancel();
		}
	}
	
	private void doRequest() {
		asyncTask = new HospitalAsyncTask(this);
		
		String url;
		// With departmentId "12" the URL ends in getHospitalByDeptL1&deptL1Id=12; without a
		// department, the getHospitals endpoint is used.
		if (isFromDepartment()) {
			url = GlobalData.HOST + "/deptOp.do?operator=getHospitalByDeptL1&deptL1Id=" + departmentId;
		} else {
			url = GlobalData.HOST + "/getHospitals.do";
		}
		Log.d("HospitalListActivity", "doRequest -- " + url);
		asyncTask.execute(url);
	}
		
	private void updateList(List<Hospital> result) {
		hospitals = result;
		// An empty list sets no adapter and only reveals the empty view.
		if (result.size() != 0) {
			String[] names = new String[result.size()];
			int index = 0;
			for (Hospital hospital : result) {
				names[index++] = hospital.getHospitalName();
			}
			adapter = new ArrayAdapter<String>(this,
					R.layout.simple_list_item, names);
			listView.setAdapter(adapter);
		} else {
			showEmpty();
		}
	}
	
	class HospitalAsyncTask extends BaseAsyncTask<List<Hospital>> {

		public HospitalAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected ResultData<List<Hospital>> doInBackground(String... args) {
			CommonData cd = new CommonData();
			HttpClient httpClient = new DefaultHttpClient();
			List<Hospital> result = null;
			httpRequest = new HttpGet(args[0]);
			try {
				HttpResponse response = httpClient.execute(httpRequest);
				// The request field is cleared once execute has returned a response.
				httpRequest = null;
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(
							response.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + strResult);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// Only the array under the top-level "root" key is mapped; with
					// FAIL_ON_UNKNOWN_PROPERTIES off, extra fields in each entry are ignored
					// instead of failing the parse.
					JsonNode rootNode = mapper.readTree(strResult).path("root");
					result = mapper.readValue(rootNode,
							new TypeReference<List<Hospital>>() {
							});
					cd.setIsSuccess(true);
				} else {
					cd = new CommonData();
					cd.setErrorMessage(activity.getResources().getString(
							R.string.network_error));
					cd.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				cd.setErrorMessage(e.getLocalizedMessage());
				cd.setIsSuccess(false);
			}

			ResultData<List<Hospital>> rd = new ResultData<List<Hospital>>();
			rd.setCommonData(cd);
			rd.setResult(result);
			return rd;
		}

		@Override
		protected void onPostExecute(ResultData<List<Hospital>> result) {
			super.onPostExecute(result);
			// Cancellation, a failed request or a null list all end in the empty view; only a
			// successful non-null list reaches updateList, which handles the zero-length case
			// itself.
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
