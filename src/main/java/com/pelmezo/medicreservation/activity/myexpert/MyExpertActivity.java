/*
 * Shows the signed-in user's collected experts as a paged pull-to-refresh list fetched from the
 * server. Each fetch runs in a RequestMyExpertAsyncTask that parses the JSON "root" array into
 * Expert objects. Its onPostExecute then replaces the adapter's list for a refresh or appends to
 * it for a load-more, and advances pageIndex when a full page came back. isRequesting,
 * isLoadingMore and pageIndex are shared between the refresh listener and the task. A registered
 * broadcast receiver only flags that the collection changed, and onResume then reloads from page
 * 1; tapping a row opens ExpertDetailActivity.
 */
package com.pelmezo.medicreservation.activity.myexpert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ExpertDetailActivity;
import com.pelmezo.medicreservation.model.Expert;
import com.pelmezo.widget.Pull2RefreshView;

import java.util.ArrayList;
import java.util.Date;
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

/**
 * 我的专家
 * 
 */
public class MyExpertActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * A page counts as full, and so as having more after it, only when exactly this many experts
	 * come back.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Broadcast action that marks the list stale; matched by the receiver registered in onCreate.
	 */
	public static final String ACTION_COLLECTION_CHANGED = "ACTION_COLLECTION_CHANGED";
	private Pull2RefreshView pull2RefreshView;
	private ExpertAdapter adapter;
	private RequestMyExpertAsyncTask asyncTask;

	/**
	 * 1-based index of the next page to fetch; reset to 1 on refresh and advanced only after a
	 * full page.
	 */
	private int pageIndex = 1;

	/**
	 * True from onPreExecute to onPostExecute; the refresh listener ignores pulls while it is set.
	 */
	private boolean isRequesting;
	/**
	 * Tells onPostExecute to append rather than replace; cleared after each result.
	 */
	private boolean isLoadingMore;

	private View progressBarContainer;

	private MyCollectionsChangedReceiver collectionChangedReceiver;
	
	/**
	 * Set by the receiver, possibly while another activity is in front, and consumed by onResume.
	 */
	private boolean isCollectedChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myexpertactivity);
		progressBarContainer = findViewById(R.id.progressBarContainer);
		pull2RefreshView = (Pull2RefreshView) findViewById(R.id.pullToRefreshListView);
		// The progress view stays up until the first result arrives.
		setStatus(true);
		pull2RefreshView.setRefreshListener(new Pull2RefreshView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isRequesting) {
					pageIndex = 1;
					doRequest(PAGE_SIZE, pageIndex);
				}
			}

			@Override
			public void onLoadingMore() {
				if (!isRequesting) {
					isLoadingMore = true;
					doRequest(PAGE_SIZE, pageIndex);
				}
			}
		});
		pull2RefreshView.getListView().setOnItemClickListener(this);
		adapter = new ExpertAdapter(this);
		pull2RefreshView.getListView().setAdapter(adapter);
		// Initial load of page 1.
		doRequest(PAGE_SIZE, pageIndex);

		collectionChangedReceiver = new MyCollectionsChangedReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION_COLLECTION_CHANGED);
		// Registered here and unregistered in onDestroy, so changes broadcast while
		// ExpertDetailActivity is in front are still caught.
		registerReceiver(collectionChangedReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		// Reloads from page 1 and clears the flag, so later resumes without a new broadcast do not
		// fetch again.
		if (isCollectedChanged) {
			pageIndex = 1;
			doRequest(PAGE_SIZE, pageIndex);
			isCollectedChanged = false;
			
			setStatus(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(collectionChangedReceiver);
		super.onDestroy();
	}

	/**
	 * The loading state only makes the progress container visible; the list itself is shown when
	 * loading ends.
	 */
	private void setStatus(boolean isLoading) {
		if (isLoading) {
			progressBarContainer.setVisibility(View.VISIBLE);
		} else {
			progressBarContainer.setVisibility(View.GONE);
			pull2RefreshView.setVisibility(View.VISIBLE);
		}
	}

	private void doRequest(int pageSize, int pageIndex) {
		asyncTask = new RequestMyExpertAsyncTask();
		// GlobalData.getUser() must return a user, since its id goes into the query string along
		// with page size and index.
		asyncTask.execute(GlobalData.HOST
				+ "/doUser.do?operator=getUserExpert&userId="
				+ GlobalData.getUser().getUserId()
				+ "&pageSize="
				+ pageSize
				+ "&pageIndex="
				+ pageIndex);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Expert expert = (Expert) adapter.getItem(position);
		go2ExpertDetail(expert);
	}

	private void go2ExpertDetail(Expert expert) {
		Intent intent = new Intent(this, ExpertDetailActivity.class);
		intent.putExtra(GlobalData.HOSPITAL_ID, expert.getHospital()
				.getHospitalId());
		intent.putExtra(GlobalData.EXPERET_ID, expert.getDoctorId());
		// Along with the hospital and expert ids, the detail screen gets its
		// return-after-uncollection flag set to true.
		intent.putExtra(ExpertDetailActivity.KEY_IS_NEED_RETURN_AFTER_UNCOLLECTION, true);
		startActivity(intent);
	}

	class ExpertAdapter extends BaseAdapter {
		List<Expert> experts;
		LayoutInflater inflater;

		public ExpertAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setExperts(List<Expert> experts) {
			// Keeps the given list itself, so a later addExperts appends into that same list; null
			// empties the view.
			this.experts = experts;
			notifyDataSetChanged();
		}

		public void addExperts(List<Expert> experts) {
			// A null page, as from a failed request, leaves the current rows unchanged.
			if (experts != null) {
				if (this.experts == null) {
					this.experts = new ArrayList<Expert>();
				}
				this.experts.addAll(experts);
				notifyDataSetChanged();
			}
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

		class ViewHolder {
			TextView expertView;
			TextView hospitalView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = inflater.inflate(R.layout.expertlistitem, null);
				ViewHolder vh = new ViewHolder();
				vh.expertView = (TextView) v.findViewById(R.id.expertView);
				vh.hospitalView = (TextView) v.findViewById(R.id.hospitalView);
				v.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) v.getTag();

			Expert expert = (Expert) getItem(position);
			vh.expertView.setText(expert.getName());
			// Each expert must have a hospital, or this line throws.
			vh.hospitalView.setText(expert.getHospital().getHospitalName());

			return v;
		}
	}

	class RequestMyExpertAsyncTask extends AsyncTask<String, Integer, List<Expert>> {
		private HttpGet httpGet;
		private boolean isCancelled;

		@Override
		protected void onPreExecute() {
			isRequesting = true;
		}

		@Override
		protected List<Expert> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			JsonNode node = null;
			httpGet = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// Cleared once the response arrives, so cancel() only aborts a request still in
				// flight.
				httpGet = null;
				
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
					System.out.println("response: " + response);
					ObjectMapper mapper = new ObjectMapper();
					// Fields that Expert lacks are ignored instead of failing the parse.
					mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					node = mapper.readTree(response);
					// Only the array under "root" is mapped to experts; the rest of the response
					// is dropped.
					return mapper.readValue(
							node.path("root"),
							new TypeReference<List<Expert>>() {
							});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Non-200 statuses and any exception end here with null, which onPostExecute treats as
			// an empty page.
			return null;
		}

		@Override
		protected void onPostExecute(List<Expert> experts) {
			isRequesting = false;
			setStatus(false);
			int size = experts == null ? 0 : experts.size();
			
			pull2RefreshView.setLastUpdate(new Date());
			// Example: a page of 20 sets hasMore and moves pageIndex from 1 to 2; a later page of
			// 7 clears hasMore and leaves pageIndex at 2.
			boolean hasMore = size == PAGE_SIZE;
			pull2RefreshView.hasMore(hasMore);
			
			if (hasMore) {
				pageIndex++;
			}
			pull2RefreshView.onRefreshComplete();
			// A refresh replaces the rows, so a failed refresh (null) empties the list, while a
			// failed load-more keeps them.
			if (!isLoadingMore) {
				adapter.setExperts(experts);
			} else {
				adapter.addExperts(experts);
			}
			isLoadingMore = false;
		}

		/**
		 * Drops the requesting flag and aborts the HTTP request if it has not yet returned.
		 */
		public void cancel() {
			isRequesting = false;
			isCancelled = true;
			if (httpGet != null) {
				httpGet.abort();
			}
		}
	}

	class MyCollectionsChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flags the change; the reload waits for onResume.
			isCollectedChanged = true;
			Log.d("MyCollectionsChangedReceiver", "MyCollectionsChangedReceiver changed");
		}
	}
}
