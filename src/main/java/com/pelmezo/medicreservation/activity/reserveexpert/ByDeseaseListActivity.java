/*
 * Fetches a list of diseases from the server in the background and lists each with its hospital
 * and first-level department. Tapping a row opens ExpertListActivity for that row's department and
 * hospital. onCreate calls doRequest, which builds a fixed query URL and runs ByDeseaseAsyncTask.
 * Its doInBackground downloads and parses the JSON into a ResultData, and onPostExecute either
 * fills the list through updateList or shows the empty view. diseases stays null until a
 * successful response has been applied.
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
import com.pelmezo.medicreservation.model.ByDesease;
import com.pelmezo.medicreservation.model.CommonData;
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

public class ByDeseaseListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView listView;
	private ArrayAdapter<String> adapter;
	private List<ByDesease> diseases;
	/**
	 * Kept so that cancelProgress can reach the request that is running.
	 */
	private ByDeseaseAsyncTask asyncTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospitallistactivity);
		
		listView = (ListView)findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		doRequest();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ExpertListActivity.class);
		// Position indexes diseases directly. This holds because the adapter rows are built from
		// the same list in the same order.
		intent.putExtra(GlobalData.DEPARTMENT_ID, diseases.get(position).getDeptL1().getDeptId());
		intent.putExtra(GlobalData.HOSPITAL_ID, diseases.get(position).getHospital().getHospitalId());
		startActivity(intent);
	}
	@Override
	protected void cancelProgress() {
		// Does nothing if no request has been started yet.
		if(asyncTask != null){
			asyncTask.cancel();
		}
	}

	private void doRequest() {
		asyncTask = new ByDeseaseAsyncTask(this);
		// Asks for the first page of 100 entries with an empty keyword; no further pages are ever
		// requested.
		String url = GlobalData.HOST + "/doDisease.do?operator=findDisease&keyword=&pageSize=100&pageIndex=1";				
		Log.d("ByDeseaseListActivity", "doRequest -- " + url);
		asyncTask.execute(url);
	}
	private void showEmpty(){
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}
	class ByDeseaseAsyncTask extends BaseAsyncTask<List<ByDesease>>{

		public ByDeseaseAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected ResultData<List<ByDesease>> doInBackground(String... params) {
			CommonData commonData = new CommonData();
			HttpClient httpclient = new DefaultHttpClient();
			List<ByDesease> byDeseases = null;
			// The request sits in the inherited httpRequest field while execute runs and is set
			// back to null once a response arrives.
			httpRequest = new HttpGet(params[0]);
			
			try {
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				httpRequest = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){					
					String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");				
					System.out.println("response: "+strResult);
					ObjectMapper objectMapper = new ObjectMapper();	
					// Fields that ByDesease does not map are ignored instead of failing the whole
					// parse.
					objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					
					JsonNode root = objectMapper.readTree(strResult);
					// The list is expected under a top-level "root" key; path returns a missing
					// node, not null, when that key is absent.
					root = root.path("root");
					
					byDeseases = objectMapper.readValue(root, new TypeReference<List<ByDesease>>() {});
					commonData.setIsSuccess(true);
				}
				else{
					// Any status other than 200 gives a localized network error, and byDeseases
					// stays null.
					commonData.setErrorMessage(activity.getResources().getString(R.string.network_error));
					commonData.setIsSuccess(false);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network and parsing failures alike end here with the exception's message, and
				// the result list may still be null.
				commonData.setErrorMessage(e.getLocalizedMessage());
				commonData.setIsSuccess(false);		
			}
			
			ResultData<List<ByDesease>> result = new ResultData<List<ByDesease>>();
			result.setCommonData(commonData);
			result.setResult(byDeseases);
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultData<List<ByDesease>> ResultData) {
			super.onPostExecute(ResultData);
			// The list is filled only if the task was not cancelled, the request succeeded and a
			// list came back; every other case shows the empty view.
			if(!isCancelled && ResultData.getCommonData().isSuccess() && ResultData.getResult() != null){
				updateList(ResultData.getResult());
			}
			else{
				showEmpty();
			}
		}
		
	}
	private void updateList(List<ByDesease> byDeseases) {	
		diseases = byDeseases;
		// diseases is replaced before this check, so an empty response also clears the old list.
		if (byDeseases.size() != 0) {
			int i = 0;
			String[] data = new String[byDeseases.size()];		
			for (ByDesease byDesease : byDeseases) {
				// Each item must have a hospital and a first-level department. A row reads, for
				// example, "Flu--Central Hospital(Internal Medicine)".
				data[i] = byDesease.getDiseaseTypeName() + "--" + byDesease.getHospital().getHospitalName()
						 + "(" + byDesease.getDeptL1().getDeptName() + ")";
				i++;
			}
			// A new adapter replaces the previous one on every update.
			adapter = new ArrayAdapter<String>(this, R.layout.simple_list_item, data);			
			listView.setAdapter(adapter);	
		} else
			showEmpty();
	}
}
