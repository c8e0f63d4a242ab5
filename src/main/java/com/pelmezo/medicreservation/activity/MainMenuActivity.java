/*
 * Main screen hosting four tab activities, with a bar of radio buttons standing in for tab
 * selection. Checking a button switches the TabHost to the matching tag; unchecked events are
 * ignored. An intent whose ACTION_TYPE is GO_TO_MY_RESERVATION, at creation or through
 * onNewIntent, checks the reservation button. That check in turn switches the tab through
 * onCheckedChanged.
 */
package com.pelmezo.medicreservation.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.about.AboutActivity;
import com.pelmezo.medicreservation.activity.myexpert.MyExpertActivity;
import com.pelmezo.medicreservation.activity.myreversation.MyReservationActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ReserveExpertActivity;

@SuppressWarnings("deprecation")
public class MainMenuActivity extends TabActivity  implements CompoundButton.OnCheckedChangeListener {

	private static final String TAB_MY_ERESERVATION = "TAB_MY_ERESERVATION";
	private static final String TAB_MY_EXPERT = "TAB_MY_EXPERT";
	private static final String TAB_RESERVE_EXPERT = "TAB_RESERVE_EXPERT";
	private static final String TAB_ABOUT_US = "TAB_ABOUT_US";
	
	public static final String ACTION_TYPE = "ACTION_TYPE";
	public static final int GO_TO_MY_RESERVATION = 0x1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		
		setupTabHost();
		// The tabs and listeners must exist before checkTab runs, since checking a button switches
		// tabs only through those listeners.
		checkTab(this.getIntent());
	}
	
	private void checkTab(Intent intent) {
		// A missing extra reads as 0 and leaves the current tab as it is.
		int actionType = intent.getIntExtra(ACTION_TYPE, 0);
		RadioGroup group = (RadioGroup)this.findViewById(R.id.menubar_RG);
		if (actionType == GO_TO_MY_RESERVATION) {
			group.check(R.id.menu_my_reservation);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Lets an instance that is already running be moved to the reservations tab by a new
		// intent.
		checkTab(intent);
		Log.d("medicreservation","onNewIntent: " + this);
	}
	
	private void setupTabHost() {

		TabHost tabHost = getTabHost();

		// My-expert is added first, so it is the tab shown before any button is checked.
		Intent intent = new Intent(this, MyExpertActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_MY_EXPERT)
				.setIndicator(TAB_MY_EXPERT).setContent(intent));

		intent = new Intent(this, ReserveExpertActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_RESERVE_EXPERT)
				.setIndicator(TAB_RESERVE_EXPERT).setContent(intent));

		intent = new Intent(this, MyReservationActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_MY_ERESERVATION)
				.setIndicator(TAB_MY_ERESERVATION).setContent(intent));

		intent = new Intent(this, AboutActivity.class);
		tabHost.addTab(tabHost.newTabSpec(TAB_ABOUT_US)
				.setIndicator(TAB_ABOUT_US).setContent(intent));

		setupTappedListener();
	}

	/**
	 * Each of the four buttons reports to onCheckedChanged.
	 */
	private void setupTappedListener() {
		initRadioListener((RadioButton)this.findViewById(R.id.menu_my_expert));
		initRadioListener((RadioButton)this.findViewById(R.id.menu_my_reservation));
		initRadioListener((RadioButton)this.findViewById(R.id.menu_reserve_expert));
		initRadioListener((RadioButton)this.findViewById(R.id.menu_about));
		
	}
	
	private void initRadioListener(RadioButton radioButton) {
		radioButton.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The listener fires both for the button losing the check and for the one gaining it; only
		// the one gaining it switches tabs.
		if (isChecked) {
			TabHost tabHost = getTabHost();
			switch (buttonView.getId()) {
			case R.id.menu_my_expert:
				tabHost.setCurrentTabByTag(TAB_MY_EXPERT);
				break;
			case R.id.menu_reserve_expert:
				tabHost.setCurrentTabByTag(TAB_RESERVE_EXPERT);
				break;
			case R.id.menu_my_reservation:
				tabHost.setCurrentTabByTag(TAB_MY_ERESERVATION);
				break;
			case R.id.menu_about:
				tabHost.setCurrentTabByTag(TAB_ABOUT_US);
				break;
			}
		}
		
	}

}
