/*
 * Shows a paged list of doctors, either for a hospital and department or for a search keyword, and
 * opens ExpertDetailActivity for a tapped row. doRequest builds a searchDoctor URL for the current
 * pageIndex. ExpertAsyncTask fetches it and parses the list under "root", and updateList appends
 * those rows to the experts list, the same instance the adapter displays. Load-more from
 * Pull2RefreshView calls doRequest unless a request is in flight, and pull-to-refresh is disabled.
 * A new search resets pageIndex to 1 and clears the list.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.BaseAsyncTask;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.Expert;
import com.pelmezo.medicreservation.model.ResultData;
import com.pelmezo.widget.Pull2RefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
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

public class ExpertListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Sent to the server as pageSize and used by updateList to tell whether another page may
	 * exist.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * The same instance is handed to the adapter, so appends and clears show after
	 * notifyDataSetChanged without setting the list again.
	 */
	private List<Expert> experts;
	private String hospitalId;
	private String departmentId;
	private ExpertAsyncTask asyncTask;
	private boolean isRequesting;
	private ExpertAdapter adapter;
	/**
	 * One-based page number for the next request; it advances only after a full page.
	 */
	private int pageIndex = 1;
	private Pull2RefreshView pull2RefreshView;
	private boolean isSearch;
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSearch = getIntent().getBooleanExtra(GlobalData.IS_FROM_SEARCH, false);
		setContentView(R.layout.reserve_expert_list_activity);
		if(!isSearch){
			findViewById(R.id.search_bar).setVisibility(View.GONE);
		}
		else{
			keyword = getIntent().getStringExtra(GlobalData.SEARCH_KEYWORD);
			((TextView)findViewById(R.id.search_text)).setText(keyword);
		}
		pull2RefreshView = (Pull2RefreshView) findViewById(R.id.pullToRefreshListView);
		experts = new ArrayList<Expert>();
		adapter = new ExpertAdapter(this);
		adapter.setExperts(experts);
		pull2RefreshView.getListView().setAdapter(adapter);
		pull2RefreshView.getListView().setOnItemClickListener(this);
		pull2RefreshView.enableRefresh(false);
		pull2RefreshView.setRefreshListener(new Pull2RefreshView.OnRefreshListener() {

			// Left empty because refresh is disabled.
			@Override
			public void onRefresh() {
				
			}

			@Override
			public void onLoadingMore() {
				// Prevents concurrent page loads; a load-more that arrives while a request is in
				// flight is dropped, not queued.
				if(!isRequesting)
					doRequest();
			}
		});
		hospitalId = getIntent().getStringExtra(GlobalData.HOSPITAL_ID);
		departmentId = getIntent().getStringExtra(GlobalData.DEPARTMENT_ID);
		doRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ExpertDetailActivity.class);
		// The search URL carries no hospital id, so search rows supply their own; otherwise the
		// intent's hospital is used.
		if(isSearch){
			intent.putExtra(GlobalData.HOSPITAL_ID, experts.get(position).getHospital().getHospitalId());
		}
		else{
			intent.putExtra(GlobalData.HOSPITAL_ID, hospitalId);
		}
		intent.putExtra(GlobalData.EXPERET_ID, experts.get(position).getDoctorId());
		startActivity(intent);
	}

	
	private void showEmpty() {
		findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
	}


	@Override
	protected void cancelProgress() {
		if(asyncTask != null)
			asyncTask.cancel();
	}
	

	class ExpertAsyncTask extends BaseAsyncTask<List<Expert>> {
		
		public ExpertAsyncTask(BaseActivity activity) {
			super(activity);
		}
		
		/**
		 * Set on the UI thread before the background work starts, so load-more is blocked from
		 * this point.
		 */
		protected void onPreExecute() {
			isRequesting  = true;
			// the progress dialog is shown only for the first page
			if(pageIndex == 1)
				super.onPreExecute();
		}
		
		

		@Override
		protected ResultData<List<Expert>> doInBackground(String... params) {
			CommonData data = new CommonData();
			HttpClient httpClient = new DefaultHttpClient();
			List<Expert> results = null;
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
					JsonNode root = mapper.readTree(code);
					JsonNode tree = root.path("root");
			        // Expects the doctor array under the "root" key of the response object.
			        results = mapper.readValue(tree, new TypeReference<List<Expert>>() { });
					data.setIsSuccess(true);
				}
				else{
					data.setErrorMessage(activity.getResources().getString(R.string.network_error));
					data.setIsSuccess(false);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				data.setErrorMessage(e.getLocalizedMessage());
				data.setIsSuccess(false);
			}
			
			ResultData<List<Expert>> resultData = new ResultData <List<Expert>>();
			resultData.setCommonData(data);
			// results stays null on failure, and updateList treats null as an empty page.
			resultData.setResult(results);
			return resultData;
		}

		@Override
		protected void onPostExecute(ResultData<List<Expert>> resultData) {
			super.onPostExecute(resultData);
			isRequesting = false;
			// A cancelled task's result is dropped; isRequesting was already cleared in cancel().
			if(!isCancelled) {
				updateList(resultData.getResult());
			}
		}
		
		@Override
		public void cancel() {
			// Cleared so that a later load-more can start a new request.
			isRequesting = false;
			super.cancel();
		}

	}

	class ExpertAdapter extends BaseAdapter{

		List<Expert> experts;
		LayoutInflater inflater;
		
		public ExpertAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		public void setExperts(List<Expert> experts){
			this.experts = experts;
			notifyDataSetChanged();
		}
		
		/**
		 * Appends to the shared list, so setExperts must have been called first.
		 */
		public void addExpert(Collection<Expert> expertList){
			this.experts.addAll(expertList);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return experts == null ? 0 : experts.size();
		}

		@Override
		public Object getItem(int position) {
			return experts == null ? null : experts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates only when no recycled row is given; the holder kept in the tag saves the
			// findViewById lookups.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.expert_list_item_2label, null);
				viewHolder = new ViewHolder();
				viewHolder.expertView = (TextView) convertView.findViewById(R.id.expertName);
				viewHolder.workTimeView = (TextView) convertView.findViewById(R.id.workTime);
				convertView.setTag(viewHolder);
			}
			
			viewHolder = (ViewHolder) convertView.getTag();
			Expert expert = (Expert) getItem(position);
			viewHolder.expertView.setText(expert.getName());
			viewHolder.workTimeView.setText(expert.getWorkTime());
			return convertView;
		}
		
		class ViewHolder{
			TextView expertView;
			TextView workTimeView;
		}
		
	}
	
	private void doRequest(){
		// A new task is made on every call because an AsyncTask instance can be executed only
		// once.
		asyncTask = new ExpertAsyncTask(this);
		String uri = null;
		if(isSearch){
			String encodedKeyword;
			try {
				// String.valueOf turns a null keyword into the text "null" instead of throwing; if
				// UTF-8 were unsupported, the raw keyword is sent.
				encodedKeyword = URLEncoder.encode(String.valueOf(keyword), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				encodedKeyword = keyword;
			}
			uri = GlobalData.HOST + "/doctorOp.do?operator=searchDoctor&keyword=" + encodedKeyword + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
		}
		else
			uri = GlobalData.HOST + "/doctorOp.do?operator=searchDoctor&hospitalId=" + hospitalId + "&d1=" + departmentId + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
		System.out.println("doRequest -- " + uri);
		asyncTask.execute(uri);
	}

	private void updateList(List<Expert> data){
		int size = data == null ? 0 : data.size();
		// a full page means more results may follow
		boolean hasMore = size == PAGE_SIZE;
		pull2RefreshView.hasMore(hasMore);
		if(hasMore)
			pageIndex++;
		pull2RefreshView.onRefreshComplete();
		
		// An empty or failed page turns load-more off; the empty view shows only if no earlier
		// page added any rows.
		if(data == null || data.size() == 0){
			pull2RefreshView.hasMore(false);
			if(experts.size() == 0){
				showEmpty();
			}
			return;
		}
		adapter.addExpert(data);
	}
	
	public void searchTabpped(View view){
		go2Search();
	}
	
	private void go2Search(){
		String key = ((TextView)findViewById(R.id.search_text)).getText().toString().trim();
		// A blank keyword keeps the current results and sends no request.
		if(key.length() > 0){
			keyword = ((TextView)findViewById(R.id.search_text)).getText().toString().trim();
			// a new search starts from its first page, without the last search's results
			pageIndex = 1;
			// The shared list is cleared, so the adapter shows no rows until the new results
			// arrive.
			experts.clear();
			adapter.notifyDataSetChanged();
			doRequest();
		}
	}
}
