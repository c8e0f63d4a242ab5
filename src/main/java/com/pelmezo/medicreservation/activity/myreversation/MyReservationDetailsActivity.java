/*
 * Shows one reservation passed in through the launching Intent and lets the user pick a reminder
 * date and time for it. onCreate reads five string extras, shows each after a localized label and
 * wires the confirm button. A click turns the picker values into display strings and a Calendar,
 * has StoreRemindSetList build and append a reminder entry, then closes the screen. A missing
 * extra shows as "null" after its label, because concatenating a null String yields "null".
 */
package com.pelmezo.medicreservation.activity.myreversation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.StoreRemindSetList;
import com.pelmezo.medicreservation.activity.BaseActivity;

import java.util.Calendar;

public class MyReservationDetailsActivity extends BaseActivity {
	
	private Context context_;
	// intent get
	private String hospitalName_;
	private String departmentName_;
	private String experetName_;
	private String date_;
	private String time_;
	
	/**
	 * Reminder date and time as shown to the user; both stay null until the confirm button is
	 * clicked.
	 */
	private String setDate_;
	private String setTime_;
	Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myreservation_detail_activity);
		context_ = this;
		// === INIT ====
		TextView resHospitalView = (TextView) findViewById(R.id.resHospitalView);
		TextView resDepartmentView = (TextView) findViewById(R.id.resDepartmentView);
		TextView resExpertView = (TextView) findViewById(R.id.resExpertView);
		TextView resDateView = (TextView) findViewById(R.id.resDateView);
		TextView resTimeView = (TextView) findViewById(R.id.resTimeView);
		final DatePicker datePicker_ = (DatePicker) findViewById(R.id.DatePicker01);
		final TimePicker timePicker_ = (TimePicker) findViewById(R.id.TimePicker01);
		// 24-hour view makes getCurrentHour return 0 to 23, the same range as Calendar.HOUR_OF_DAY
		// set on click.
		timePicker_.setIs24HourView(true);
		Button resOkbuttonView = (Button) findViewById(R.id.resOkbuttonView);
		calendar = Calendar.getInstance();
		// === init intent values ===
		hospitalName_ = getIntent().getStringExtra(GlobalData.HOSPITAL_NAME);
		departmentName_ = getIntent().getStringExtra(GlobalData.DEPARTMENT_NAME);
		experetName_ = getIntent().getStringExtra(GlobalData.EXPERET_NAME);
		// date_ and time_ are only displayed and passed on to the reminder entry; they are never
		// parsed here.
		date_ = getIntent().getStringExtra(GlobalData.DATE_TIMEMILL);
		time_ = getIntent().getStringExtra(GlobalData.TIME_TIMEMILL);
		
		resHospitalView.setText(getString(R.string.hospital) + hospitalName_);
		resDepartmentView.setText(getString(R.string.department) + departmentName_);
		resExpertView.setText(getString(R.string.doctor) + experetName_);
		resDateView.setText(getString(R.string.date) + date_);
		resTimeView.setText(getString(R.string.time) + time_);
		resOkbuttonView.setText(getString(R.string.confirm));
		// === button event ====
		final Calendar c = Calendar.getInstance();
		resOkbuttonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Raw picker values with no zero padding. 9:05 becomes "9:5"; the picker's 0-based
				// month is written 1-based, so March is written as 3.
				setDate_ = datePicker_.getYear() + "-" + (datePicker_.getMonth() + 1) + "-" + datePicker_.getDayOfMonth();
				setTime_ = timePicker_.getCurrentHour() + ":" + timePicker_.getCurrentMinute();
				
				// DatePicker and Calendar both count months from 0, so the month goes in unchanged
				// here: March is 2 in c but 3 in setDate_.
				c.set(Calendar.YEAR, datePicker_.getYear());
				c.set(Calendar.MONTH, datePicker_.getMonth());
				c.set(Calendar.DAY_OF_MONTH, datePicker_.getDayOfMonth());
                c.set(Calendar.HOUR_OF_DAY, timePicker_.getCurrentHour());
                c.set(Calendar.MINUTE, timePicker_.getCurrentMinute());
                c.set(Calendar.SECOND, 0);
                // Both calls below read the same c, so the entry's key string and the list key
                // hold the same millisecond value.
                StoreRemindSetList srsl = new StoreRemindSetList(context_);
                // reminder entry keyed by the chosen time in millis
                String userInfoStr = srsl.getStringItem(c.getTimeInMillis() + "", 
						hospitalName_, departmentName_, experetName_, date_, time_, setDate_, setTime_);
                srsl.addStringToList(c.getTimeInMillis(), userInfoStr);
                
					
				// The screen closes right after the entry is stored, with no confirmation shown.
				finish();
			}
		});
	}
}
