/*
 * Shows the reserve-expert menu as a list built from the reserveexpert_items array and starts the
 * screen for the tapped row. searchTabpped instead starts ExpertListActivity, flagged as a search
 * and carrying the keyword, when the search text is not blank.
 */
package com.pelmezo.medicreservation.activity.reserveexpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.activity.BaseActivity;

/**
 * 预约专家: choose experts by hospital, by department or by disease, or search them by keyword.
 */
public class ReserveExpertActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Indexed by the tapped row's position, so its order must match R.array.reserveexpert_items:
	 * row 0 opens HospitalListActivity, row 1 DepartmentListActivity, row 2 ByDeseaseListActivity.
	 */
	private static final Class<?>[] ITEM_ACTIVITIES = { HospitalListActivity.class,
			DepartmentListActivity.class, ByDeseaseListActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservationactivity);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(ArrayAdapter.createFromResource(this, R.array.reserveexpert_items,
				R.layout.simple_list_item));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, ITEM_ACTIVITIES[position]));
	}

	public void searchTabpped(View view) {
		String key = ((TextView) findViewById(R.id.search_text)).getText().toString().trim();
		// The text is trimmed first, so a keyword of only spaces starts nothing.
		if (key.length() > 0) {
			Intent intent = new Intent(this, ExpertListActivity.class);
			intent.putExtra(GlobalData.IS_FROM_SEARCH, true);
			intent.putExtra(GlobalData.SEARCH_KEYWORD, key);
			startActivity(intent);
		}
	}
}
