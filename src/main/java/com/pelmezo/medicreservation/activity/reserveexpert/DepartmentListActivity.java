/*
 * Lists first-level departments: all of them, or only those of one hospital when a non-empty
 * HOSPITAL_ID extra is passed. That same choice sets the request URL in doRequest and the target
 * of a row tap. With a hospital, ExpertListActivity gets both the hospital and department ids;
 * without one, HospitalListActivity gets only the department id. DepartmentAsyncTask fetches and
 * parses the JSON off the UI thread, and onPostExecute fills the list or shows the empty view.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Intent;
import android.net.Uri;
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
import com.pelmezo.medicreservation.model.Department;
import com.pelmezo.medicreservation.model.ResultData;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class DepartmentListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	/**
	 * Null or empty means departments of all hospitals are listed.
	 */
	private String hospitalId;
	private ArrayAdapter<String> adapter;
	private List<Department> departments;
	private DepartmentAsyncTask asyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitallistactivity);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// Must be read before doRequest, because the URL depends on it.
		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		doRequest();
	}
	private boolean isFromHospital(){
		// Null and "" both count as no hospital.
		return hospitalId != null && hospitalId.length() > 0;
	}
	private void showEmpty(){
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		if(isFromHospital()){
			intent = new Intent(this, ExpertListActivity.class);
			intent.putExtra(GlobalData.HOSPITAL_ID, hospitalId);
		}
		else{
			intent = new Intent(this, HospitalListActivity.class);
		}
		
		// position indexes departments because updateList builds the rows in the list's own order;
		// rows exist only after a successful load.
		intent.putExtra(GlobalData.DEPARTMENT_ID, departments.get(position).getDeptId());
		startActivity(intent);		
	}
	@Override
	protected void cancelProgress() {
		if(asyncTask != null){
			asyncTask.cancel();
		}
	}
	private void doRequest() {
		asyncTask = new DepartmentAsyncTask(this);
		String url;
		if(!isFromHospital()){
			url = GlobalData.HOST + "/deptOp.do?operator=getAllDeptL1";
		}
		else{
			// Uri.encode escapes the id so that it stays a single query value.
			url = GlobalData.HOST + "/deptOp.do?operator=getDeptL1ByHospitalId&hospitalId="
				+ Uri.encode(hospitalId);			
		}
		Log.d("DepartmentListActivity", "doRequest -- " + url);
		asyncTask.execute(url);
	}
	class DepartmentAsyncTask extends BaseAsyncTask<List<Department>>{

		public DepartmentAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected ResultData<List<Department>> doInBackground(String... params) {
			CommonData commonData = new CommonData();
			HttpClient httpclient = new DefaultHttpClient();
			// This local shadows the field, which is set only later in updateList on the UI
			// thread.
			List<Department> departments = null;
			httpRequest = new HttpGet(params[0]);
			
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Cleared once a response has arrived, as in the other list screens.
				httpRequest = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){					
					String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");				
					System.out.println("response: "+strResult);
					ObjectMapper objectMapper = new ObjectMapper();	
					objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					
					JsonNode root = objectMapper.readTree(strResult);
					// Departments are read from the array under the top-level "root" key; other
					// properties are ignored because of the setting above.
					root = root.path("root");
					
					departments = objectMapper.readValue(root, new TypeReference<List<Department>>() {});
					commonData.setIsSuccess(true);
				}
				else{
					commonData = new CommonData();
					// Non-200 status: localized network error, and the result list stays null.
					commonData.setErrorMessage(activity.getResources().getString(R.string.network_error));
					commonData.setIsSuccess(false);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network and parse exceptions are reported through their message.
				commonData.setErrorMessage(e.getLocalizedMessage());
				commonData.setIsSuccess(false);		
			}
			
			ResultData<List<Department>> result = new ResultData<List<Department>>();
			result.setCommonData(commonData);
			result.setResult(departments);
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultData<List<Department>> resultData) {
			super.onPostExecute(resultData);
			// Cancelled, failed or null results all fall through to the empty view.
			if(!isCancelled && resultData.getCommonData().isSuccess() && resultData.getResult() != null){
				updateList(resultData.getResult());
			}
			else{
				showEmpty();
			}
		}
		
	}	
	private void updateList(List<Department> departments) {	
		// The field is replaced before the size check, so an empty response also clears the
		// previous list.
		this.departments = departments;
		if(departments.size() != 0){
			String[] data = new String[departments.size()];
			int i = 0;
			for(Department department : departments){
				// Rows show only the department name, in response order.
				data[i] = department.getDeptName();
				i++;
			}
			adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, data);			
			listView.setAdapter(adapter);	
		}
		else
			showEmpty();
	}	
}
