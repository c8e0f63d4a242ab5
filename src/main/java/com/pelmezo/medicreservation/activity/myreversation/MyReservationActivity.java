/*
 * Shows a three-tab screen: a paged list of the user's reservations loaded from the server, the
 * user's profile fetched from the server, and reminders read from local storage through
 * StoreRemindSetList. A TabView calls go2SelectTab, which swaps the one content list under the tab
 * bar and starts loading for the chosen tab. The AsyncTasks fetch JSON in the background and hand
 * results to the adapters in onPostExecute on the UI thread. pageIndex, isLoadingMore and
 * isRequesting are shared between the refresh callbacks and the reservation task to drive paging,
 * and currReservation records the row whose cancel request is in flight.
 */
package com.pelmezo.medicreservation.activity.myreversation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.StoreRemindSetList;
import com.pelmezo.medicreservation.TimeConversion;
import com.pelmezo.medicreservation.activity.BaseActivity;
import com.pelmezo.medicreservation.activity.BaseAsyncTask;
import com.pelmezo.medicreservation.model.ActionResult;
import com.pelmezo.medicreservation.model.Reservation;
import com.pelmezo.medicreservation.model.ResultData;
import com.pelmezo.medicreservation.model.User;
import com.pelmezo.widget.Pull2RefreshView;
import com.pelmezo.widget.TabView;

import java.util.ArrayList;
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

public class MyReservationActivity extends BaseActivity {
	/**
	 * Tab indexes, matching the focusIndex TabView reports and the order of the icons in img_ and
	 * focusImg_.
	 */
	private static final int MYRESERVATION = 0;
	private static final int USERINFO = 1;
	private static final int REMINDSET = 2;
	/**
	 * Normal and focused icons are parallel arrays: entry i of each belongs to tab i (0
	 * reservations, 1 user info, 2 reminders).
	 */
	private int[] img_ = {R.drawable.myfavv, R.drawable.perinfo, R.drawable.alarm};
	private int[] focusImg_ = {R.drawable.myfavvsel, R.drawable.perinfosel, R.drawable.alarmsel};
	/**
	 * Static, so one value is shared by every instance, but onCreate always opens the reservation
	 * tab regardless of it.
	 */
	static int selectIndex_ ;
	private LinearLayout llmain;
	/**
	 * Plain list used by the user info and reminder tabs; listView below is the pull-to-refresh
	 * list used only by the reservation tab.
	 */
	private ListView listView_;
	List<String> userInfoList_;
	List<RemindSetItem> remindSetList_;
	List<Reservation> reservationList_;
	private ListAdapter listAdapter;
	private MyReservationAdapter myResAdapter;
	private RemindSetAdapter remindSetAdapter;
	private RequestMyReservationAsyncTask rmAsyncTask;
	private GetUserInfoAsyncTask guAsyncTask;
	private CancelReservationAsyncTask crAsyncTask;
	private Pull2RefreshView listView;
	/**
	 * Row whose cancel button was pressed last; CancelReservationAsyncTask updates this object in
	 * place when the server confirms.
	 */
	private Reservation currReservation; 
	private static final int PAGE_SIZE = 20;
	/**
	 * 1-based page requested next; reset to 1 on refresh and advanced only after a full page
	 * arrives.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the reservation task to append its result instead of replacing the list; set only by
	 * onLoadingMore and cleared after each response.
	 */
	private boolean isLoadingMore = false;
	/**
	 * True from a reservation task's onPreExecute until its onPostExecute or cancel(), so refresh
	 * and load-more gestures are ignored while a page is loading.
	 */
	private boolean isRequesting = false;
	private View resProgressBarContainer;
	/**
	 * The activity itself, kept for the inner adapters and tasks to call getString and
	 * startActivity.
	 */
	private Context context_;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context_ = this;
        setContentView(R.layout.myreservationactivity);
        resProgressBarContainer = findViewById(R.id.resProgressBarContainer);
        llmain = (LinearLayout)findViewById(R.id.llmain); 
        // The tab bar is added to llmain first and stays there; go2SelectTab adds and removes only
        // the view below it.
        TabView tv = new TabView(this, img_, focusImg_); 
		tv.setTabItemListener(new TabView.OnTabItemListener() {
			@Override
			public void changeTab(int focusIndex) {
				selectIndex_ = focusIndex;
				go2SelectTab(selectIndex_);
			}
		});
		llmain.addView(tv);
		// The reservation tab is shown and loaded on every creation.
		go2SelectTab(MYRESERVATION);
    }
    
    private void go2SelectTab(int focusIndex){
    	// Only one content view sits under the tab bar at a time, so removing whichever list is
    	// present leaves just the tab bar before the new tab's view is added.
    	if(llmain.indexOfChild(listView_) != -1){
    		llmain.removeView(listView_);
    	}else if(llmain.indexOfChild(listView) != -1){
    		llmain.removeView(listView);
    	}
    	switch (focusIndex) {
		case MYRESERVATION:
				// Shows the progress container; the new list starts GONE and is made visible by
				// setStatus(false) once the first page arrives.
				setStatus(true);
				listView = new Pull2RefreshView(this);
				listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				listView.setVisibility(View.GONE);
				listView.setRefreshListener(new Pull2RefreshView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if(!isRequesting){
							// A refresh restarts at page 1 and leaves isLoadingMore false, so
							// onPostExecute replaces the adapter's list.
							pageIndex = 1;
							doRequest(PAGE_SIZE, pageIndex);
						}
					}

					@Override
					public void onLoadingMore() {
						if(!isRequesting){
							// Load-more requests the current pageIndex, which onPostExecute
							// already advanced after the last full page, and flags that the result
							// should be appended.
							isLoadingMore = true;
							doRequest(PAGE_SIZE, pageIndex);
						}
					}			
				});
				myResAdapter = new MyReservationAdapter(this);
				listView.getListView().setAdapter(myResAdapter);
				// A fresh list always starts from page 1, even if the tab was opened before and
				// paged further.
				pageIndex = 1;
				doRequest(PAGE_SIZE, pageIndex);
				llmain.addView(listView);
			break;
		case USERINFO:
				listView_ = new ListView(this);
				listAdapter = new ListAdapter(this);
				listView_.setAdapter(listAdapter);
				doGetUserInfo();
				llmain.addView(listView_);
			break;
		case REMINDSET:
				listView_ = new ListView(this);
				remindSetAdapter = new RemindSetAdapter(this);
				listView_.setAdapter(remindSetAdapter);
				createRemindSetList();
				llmain.addView(listView_);
			break;
		default:
			break;
		}
    }
    
    /**
     * 设置loading和正常列表状态 
     */
    private void setStatus(boolean isLoading){
    	if(isLoading){
    		resProgressBarContainer.setVisibility(View.VISIBLE);
    	}else{
    		resProgressBarContainer.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    	}
    }
    
    private void doRequest(int pageSize, int pageIndex){
    	// A new task is created per request because an AsyncTask instance can run only once.
    	rmAsyncTask = new RequestMyReservationAsyncTask();
    	// Query string is built by concatenation with the current user's id plus the paging
    	// values, e.g. pageSize=20&pageIndex=2 for the second page.
    	rmAsyncTask.execute(GlobalData.HOST + "/doUser.do?operator=getUserReserve&userId=" + GlobalData.getUser().getUserId() + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex);
    }
    
    private void doCancelReservation(String hospitalId, String resourceId){
    	crAsyncTask = new CancelReservationAsyncTask(this);
    	// The hospital id and resource id come from the row whose cancel button was pressed.
    	crAsyncTask.execute(GlobalData.HOST + "/doReserve.do?operator=cancleReserve" + "&userId=" + GlobalData.getUser().getUserId() + "&hospitalId=" + hospitalId + "&resourceId=" + resourceId);
    }
    
    private void doGetUserInfo(){
    	guAsyncTask = new GetUserInfoAsyncTask();
    	guAsyncTask.execute(GlobalData.HOST + "/doUser.do?operator=getUserInfo&userId=" + GlobalData.getUser().getUserId());
	}
	
    /**
     * The list of display lines is built only once per activity instance; later fetches reuse the
     * first list and ignore the new User.
     */
    private void createUserInfo(User userInfo){
    	if(userInfoList_ == null){
	    	// Card type text defaults to the ID card label when the server value matches none of
	    	// the three names; matching ignores case, so "passport" gives the passport label.
	    	String identityCardType = getString(R.string.identity_id);
			if("ID".equalsIgnoreCase(userInfo.getIdentityCardType().getValue())){
				identityCardType = getString(R.string.identity_id);
			}else if("Army".equalsIgnoreCase(userInfo.getIdentityCardType().getValue())){
				identityCardType = getString(R.string.army_id);
			}else if("Passport".equalsIgnoreCase(userInfo.getIdentityCardType().getValue())){
				identityCardType = getString(R.string.passport);
			}
			userInfoList_ = new ArrayList<String>();
			// The user name comes from the logged-in user in GlobalData, the other lines from the
			// fetched profile.
			userInfoList_.add(getString(R.string.user_name) + GlobalData.getUser().getUserName());
			userInfoList_.add(getString(R.string.real_name) + userInfo.getName());
			userInfoList_.add(getString(R.string.identity_card_type) + identityCardType);
			userInfoList_.add(getString(R.string.identity_card_num) + userInfo.getIdentityCardNo());
			userInfoList_.add(getString(R.string.medicine_card_num) + userInfo.getMedicineCardNo());
			userInfoList_.add(getString(R.string.mobile_num) + userInfo.getMobileNumber());
    	}
		listAdapter.setItems(userInfoList_);
		listView_.setDividerHeight(2);
	}
    
    private void createRemindSetList(){
    	// Reads the stored reminders every time, so re-selecting the tab after a removal shows the
    	// updated list.
    	StoreRemindSetList srsl = new StoreRemindSetList(this);
		remindSetList_ = srsl.getList();
		remindSetAdapter.setItems(remindSetList_);
		listView_.setDividerHeight(2);
	}
    
    
    /**
     * Shows the user info strings one per row; with no items set it reports zero rows.
     */
    class ListAdapter extends BaseAdapter {
		List<String> items_;
		LayoutInflater inflater; 
		
		public ListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setItems(List<String> items) {
			items_ = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items_ == null ? 0 : items_.size();
		}

		@Override
		public Object getItem(int position) {
			return items_ == null ? null : items_.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when given one; the ViewHolder stored in its tag avoids
			// repeating findViewById.
			View view = convertView;
			ViewHolder holder;	
			if (view == null) {
				view = inflater.inflate(R.layout.userinfo, null);
				holder = new ViewHolder();
				holder.itemView = (TextView) view.findViewById(R.id.userInfoView);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			
			String item = (String) getItem(position);
			holder.itemView.setText(item);
			
			return view;
		}
		
		class ViewHolder {
			TextView itemView;
		}
	}
    
    class MyReservationAdapter extends BaseAdapter {
		List<Reservation> reservations; 
		LayoutInflater inflater;
		
		public MyReservationAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		} 
		
		/**
		 * Replaces the whole list; a null list simply shows zero rows.
		 */
		public void setReservations(List<Reservation> reservations) {
			this.reservations = reservations;
			notifyDataSetChanged();
		}
		
		/**
		 * Appends a further page, creating the list on first use; a null page is ignored, so a
		 * failed load-more leaves the rows already shown.
		 */
		public void addReservations(List<Reservation> reservations) {
			if(reservations != null){
				if(this.reservations == null){
					this.reservations = new ArrayList<Reservation>();
				}
				this.reservations.addAll(reservations);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return reservations == null ? 0 : reservations.size();
		}
		  
		@Override
		public Object getItem(int position) {
			return reservations == null ? null : reservations.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so text, listeners and button visibility are all set on every
			// bind rather than only when the view is first inflated.
			View view = convertView;
			ViewHolder holder;	
			if (view == null) {
				view = inflater.inflate(R.layout.myreservationlistitem, null);
				holder = new ViewHolder();
				holder.myResHospitalView = (TextView) view.findViewById(R.id.myResHospitalView);
				holder.myResOfficesView = (TextView) view.findViewById(R.id.myResOfficesView);
				holder.myResExpertView = (TextView) view.findViewById(R.id.myResExpertView);
				holder.myResDateView = (TextView) view.findViewById(R.id.myResDateView);
				holder.myResTimeView = (TextView) view.findViewById(R.id.myResTimeView);
				holder.myResStateView = (TextView) view.findViewById(R.id.myResStateView);
				holder.myResAddbuttonView = (Button) view.findViewById(R.id.myResAddbuttonView);
				holder.myResCancelbuttonView = (Button) view.findViewById(R.id.myResCancelbuttonView);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			
			final Reservation reservation = (Reservation)getItem(position);
			// Times arrive as milliseconds and are passed to TimeConversion as strings; the time
			// range shown is start-end of the resource template.
			final String date = TimeConversion.getDateStr(reservation.getSubmitTimeMills() + "");
			final String startTime = TimeConversion.getTimeStr(reservation.getResourceTemplate().getTimeStartMills() + "");
			final String endTime = TimeConversion.getTimeStr(reservation.getResourceTemplate().getTimeEndMills() + "");
			holder.myResHospitalView.setText(context_.getString(R.string.reserve_hospital) + reservation.getResourceTemplate().getHospital().getHospitalName());
			holder.myResOfficesView.setText(context_.getString(R.string.reserve_dep) + reservation.getResourceTemplate().getDeptL1().getDeptName());
			holder.myResExpertView.setText(context_.getString(R.string.reserve_doc) + reservation.getResourceTemplate().getDoctor().getDoctorName());
			holder.myResDateView.setText(context_.getString(R.string.reserve_date) + date);
			holder.myResTimeView.setText(context_.getString(R.string.reserve_time) + startTime + "-" + endTime);
			holder.myResStateView.setText(context_.getString(R.string.reserve_status) + reservation.getStatus());
			// Only cancellable reservations get the reminder and cancel buttons; INVISIBLE keeps
			// their space in the row layout so rows keep the same height.
			if(reservation.isCancellable()){
				holder.myResAddbuttonView.setText(R.string.add_remind);
				holder.myResCancelbuttonView.setText(R.string.cancel_reservation);
				holder.myResAddbuttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        // Opens the details screen with the already formatted display strings
                        // rather than the Reservation object.
                        Intent intent = new Intent(context_,
                                                   MyReservationDetailsActivity.class);
                        intent.putExtra(GlobalData.HOSPITAL_NAME, reservation.getResourceTemplate().getHospital().getHospitalName());
                        intent.putExtra(GlobalData.DEPARTMENT_NAME,reservation.getResourceTemplate().getDeptL1().getDeptName());
                        intent.putExtra(GlobalData.EXPERET_NAME,reservation.getResourceTemplate().getDoctor().getDoctorName());
                        intent.putExtra(GlobalData.DATE_TIMEMILL, date);
                        intent.putExtra(GlobalData.TIME_TIMEMILL, startTime + "-" + endTime);
                        intent.putExtra(GlobalData.STATUS, reservation.getStatus());
                        MyReservationActivity.this.context_.startActivity(intent);
					}
				});
				holder.myResCancelbuttonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is remembered before the request starts so the cancel task's
						// onPostExecute knows which reservation to mark as cancelled.
						currReservation = (Reservation)getItem(position);
						doCancelReservation(reservation.getResourceTemplate().getHospital().getHospitalId(), reservation.getResourceId());
					}
				});
				holder.myResAddbuttonView.setVisibility(View.VISIBLE);
				holder.myResCancelbuttonView.setVisibility(View.VISIBLE);
			}else{
				holder.myResAddbuttonView.setVisibility(View.INVISIBLE);
				holder.myResCancelbuttonView.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}
		
		class ViewHolder {
			TextView myResHospitalView;
			TextView myResOfficesView;
			TextView myResExpertView;
			TextView myResDateView;
			TextView myResTimeView;
			TextView myResStateView;
			Button myResAddbuttonView;
			Button myResCancelbuttonView;
		}
	}
    
    class RemindSetAdapter extends BaseAdapter {
		List<RemindSetItem> reminds;
		LayoutInflater inflater; 
		
		public RemindSetAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Receives the list read from StoreRemindSetList; null shows zero rows.
		 */
		public void setItems(List<RemindSetItem> reminds) {
			this.reminds = reminds;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return reminds == null ? 0 : reminds.size();
		}

		@Override
		public Object getItem(int position) {
			return reminds == null ? null : reminds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;	
			if (view == null) {
				view = inflater.inflate(R.layout.remindsetlistitem, null);
				holder = new ViewHolder();
				holder.setHospitalView = (TextView) view.findViewById(R.id.setHospitalView);
				holder.setDepartmentView = (TextView) view.findViewById(R.id.setDepartmentView);
				holder.setExpertView = (TextView) view.findViewById(R.id.setExpertView);
				holder.setDateView = (TextView) view.findViewById(R.id.setDateView);
				holder.setTimeView = (TextView) view.findViewById(R.id.setTimeView);
				holder.setRemindDateView = (TextView) view.findViewById(R.id.setRemindDateView);
				holder.setRemindTimeView = (TextView) view.findViewById(R.id.setRemindTimeView);
				holder.setCancelbuttonView = (Button) view.findViewById(R.id.setCancelbuttonView);
				view.setTag(holder);
			}
			holder = (ViewHolder) view.getTag();
			
			final RemindSetItem remind = (RemindSetItem) getItem(position);
			holder.setHospitalView.setText(remind.getHospitalName());
			holder.setDepartmentView.setText(remind.getDepartmentName());
			holder.setExpertView.setText(remind.getExperetName());
			holder.setDateView.setText(remind.getDate());
			holder.setTimeView.setText(remind.getTime());
			holder.setRemindDateView.setText(context_.getString(R.string.remind_date) + remind.getRemindDate());
			holder.setRemindTimeView.setText(context_.getString(R.string.remind_time) + remind.getRemindTime());
			holder.setCancelbuttonView.setText(context_.getString(R.string.cancel_remind));
			holder.setCancelbuttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the reminder from storage and then rebuilds the whole tab, which
					// creates a new ListView and adapter and reloads from storage.
					StoreRemindSetList srsl = new StoreRemindSetList(context_);
					srsl.removeRemindSetItemFromList(remind);
					go2SelectTab(REMINDSET);
				}
			});
			
			return view;
		}
		
		class ViewHolder {
			TextView setHospitalView;
			TextView setDepartmentView;
			TextView setExpertView; 
			TextView setDateView; 
			TextView setTimeView; 
			TextView setRemindDateView; 
			TextView setRemindTimeView; 
			Button setCancelbuttonView;
		}
	}
    
    /**
     * Fetches one page of the user's reservations and feeds it to MyReservationAdapter, updating
     * the paging state.
     */
    class RequestMyReservationAsyncTask extends AsyncTask<String, Integer, List<Reservation>> {
		private HttpGet httpGet;
		private boolean isCancelled;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the guard is in place before
			// any network call starts.
			isRequesting = true;
		}

		@Override
		protected List<Reservation> doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			// Kept in a field so cancel() can abort the request while execute is blocked; cleared
			// once the response returns.
			httpGet = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				httpGet = null;
				// A non-200 status or any exception in the parse ends in a null result.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + response);
					ObjectMapper objectMapper = new ObjectMapper();
					// Fields the Reservation model lacks are skipped instead of failing the whole
					// parse.
					objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JsonNode rootNode = objectMapper.readTree(response);
					// The reservation array is read from the "root" field of the response object.
					List<Reservation> reservations = objectMapper.readValue(rootNode.path("root"), 
		            		new TypeReference<List<Reservation>>(){});
					return reservations;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Reservation> reservations) {
			isRequesting = false;
			setStatus(false);
			reservationList_ = reservations;
			// A null result counts as an empty page. Example with PAGE_SIZE 20: a page of 20 sets
			// hasMore and moves pageIndex from 1 to 2; a following page of 7 clears hasMore and
			// leaves pageIndex at 2.
			int size = reservations == null ? 0 : reservations.size();
			// a full page means there may be further pages to load
			boolean hasMore = size == PAGE_SIZE;
			listView.hasMore(hasMore);
			if(hasMore) pageIndex++;
			listView.onRefreshComplete();
			// After a refresh the page replaces the list, so a null result empties it; after
			// load-more it is appended.
			if(!isLoadingMore){
				myResAdapter.setReservations(reservations);
			}else{
				myResAdapter.addReservations(reservations);
			}
			isLoadingMore = false;
		}
		
		/**
		 * Own method, not AsyncTask.cancel(boolean): it clears the request guard and aborts the
		 * HTTP call if it is still running.
		 */
		public void cancel(){
			isRequesting = false;
			isCancelled = true;
			if(httpGet != null){
				httpGet.abort();
			}
		}
	}
    
    /**
     * Fetches the user's profile and passes it to createUserInfo when one is parsed.
     */
    class GetUserInfoAsyncTask extends AsyncTask<String, Integer, User> {
		private HttpGet httpGet;
		private boolean isCancelled;

		@Override
		protected void onPreExecute() {
			setStatus(true);
		}

		@Override
		protected User doInBackground(String... params) {
			User userInfo = null;
			HttpClient httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				httpGet = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + response);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		            // The whole response body is mapped to User, unlike the reservation list,
		            // which sits under "root".
		            userInfo = objectMapper.readValue(response, User.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userInfo;
		}

		@Override
		protected void onPostExecute(User userInfo) {
			// The progress view is hidden even when the fetch failed; in that case the list stays
			// as it was.
			setStatus(false);
			if(userInfo != null){
				MyReservationActivity.this.createUserInfo(userInfo);
			}
		}
		
		public void cancel(){
			isCancelled = true;
			if(httpGet != null){
				httpGet.abort();
			}
		}
	}
    
    /**
     * Sends the cancel request for currReservation, showing the shared progress dialog while it
     * runs.
     */
    class CancelReservationAsyncTask extends BaseAsyncTask<Void> {
		
		public CancelReservationAsyncTask(BaseActivity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			activity.showDialog(BaseActivity.DIALOG_PROGRESS);
		}

		@Override
		protected ResultData<Void> doInBackground(String... params) {
			ActionResult actionResult = null;
			HttpClient httpClient = new DefaultHttpClient();
			// httpRequest and activity are fields of BaseAsyncTask; the request is stored there
			// and cleared after execute returns.
			httpRequest = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				httpRequest = null;
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
					System.out.println("response: " + response);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					actionResult = objectMapper.readValue(response, ActionResult.class);
				} else {
					// A non-200 status is turned into a failed ActionResult carrying the network
					// error text instead of a null result.
					actionResult = new ActionResult();
					actionResult.setErrorMessage(activity.getResources().getString(R.string.network_error));
					actionResult.setIsSuccess(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception also becomes a failed ActionResult with the exception's message,
				// so onPostExecute always receives an ActionResult.
				actionResult = new ActionResult();
				actionResult.setErrorMessage(e.getLocalizedMessage());
				actionResult.setIsSuccess(false);
			}
			ResultData<Void> result = new ResultData<Void>();
			result.setActionResult(actionResult);
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultData<Void> result) {
			// The dialog is dismissed before the base class handling and the success check, so it
			// closes on failure as well.
			activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
			super.onPostExecute(result);
			// isCancelled is the base class's flag; when it is set the result is not applied.
			if (!isCancelled) {
				if (result.getActionResult().isSuccess()) {
					// Changes the cached Reservation in place; notifyDataSetChanged re-binds its
					// row, which shows the new status and hides both buttons because it is no
					// longer cancellable.
					currReservation.setStatus(context_.getString(R.string.cancel_success));
					currReservation.setCancellable(false);
					myResAdapter.notifyDataSetChanged();
				} 
			} 
		}
		
	}
}
