/*
 * Drives the reserve tab through its three ways of picking an expert and through its keyword
 * search, checking each list's rows against the data the test server holds after reset. Each test
 * starts from mainMenu() and moves between screens with tapRow and next, which read the intent the
 * previous screen started. Because of that, the screen being checked is always the one the tapped
 * row asked for.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelmezo.medicreservation.activity.reserveexpert.ByDeseaseListActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.DepartmentListActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ExpertListActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.HospitalListActivity;
import com.pelmezo.widget.Pull2RefreshView;

import java.util.Arrays;

import org.junit.Test;

public class BrowseTest extends AppTest {

	/**
	 * Opens the main menu with the saved demo user and switches it to the reserve tab.
	 */
	private static Activity reserveTab() {
		return tab(mainMenu(), R.id.menu_reserve_expert);
	}

	@Test
	public void reserveTabOpensEachWayAndSearches() {
		Activity reserve = reserveTab();
		assertEquals(Arrays.asList("按医院预约", "按科室预约", "按疾病预约"), rows(reserve));
		tapRow(reserve, 0, HospitalListActivity.class);
		tapRow(reserve, 1, DepartmentListActivity.class);
		tapRow(reserve, 2, ByDeseaseListActivity.class);

		// A blank keyword must start nothing, so getNextStartedActivity stays null; a
		// one-character keyword then starts a flagged search.
		type(reserve, R.id.search_text, "  ");
		click(reserve, R.id.imageButton1);
		assertNull(shadowOf(reserve).getNextStartedActivity());
		type(reserve, R.id.search_text, "韩");
		click(reserve, R.id.imageButton1);
		// peek leaves the intent queued, so next() below can still start the search screen from
		// it.
		Intent search = shadowOf(reserve).peekNextStartedActivity();
		assertTrue(search.getBooleanExtra(GlobalData.IS_FROM_SEARCH, false));
		assertEquals(Arrays.asList("韩雪"), experts(next(reserve, ExpertListActivity.class)));
	}

	@Test
	public void byHospitalThenDepartment() {
		HospitalListActivity hospitals = tapRow(reserveTab(), 0, HospitalListActivity.class);
		assertEquals(Arrays.asList("第一人民医院", "中医医院", "儿童医院"), rows(hospitals));
		DepartmentListActivity departments = tapRow(hospitals, 0, DepartmentListActivity.class);
		assertEquals(Arrays.asList("内科", "外科"), rows(departments));
		ExpertListActivity experts = tapRow(departments, 1, ExpertListActivity.class);
		assertEquals(Arrays.asList("宋立新", "唐建国"), experts(experts));
	}

	@Test
	public void byDepartmentThenHospital() {
		DepartmentListActivity departments = tapRow(reserveTab(), 1, DepartmentListActivity.class);
		assertEquals(Arrays.asList("内科", "外科", "儿科", "眼科"), rows(departments));
		HospitalListActivity hospitals = tapRow(departments, 2, HospitalListActivity.class);
		assertEquals(Arrays.asList("儿童医院"), rows(hospitals));
		assertEquals(Arrays.asList("韩雪", "冯晓"), experts(tapRow(hospitals, 0, ExpertListActivity.class)));

		// The fourth department has no hospital in the server's data, so its list shows the empty
		// view instead of rows.
		HospitalListActivity none = tapRow(departments, 3, HospitalListActivity.class);
		waitFor(() -> visible(none, R.id.emptyView));
	}

	@Test
	public void byDisease() {
		ByDeseaseListActivity diseases = tapRow(reserveTab(), 2, ByDeseaseListActivity.class);
		assertEquals("骨折--第一人民医院(外科)", rows(diseases).get(2));
		assertEquals(Arrays.asList("宋立新", "唐建国"), experts(tapRow(diseases, 2, ExpertListActivity.class)));
	}

	@Test
	public void expertListLoadsMorePagesAndSearchesAfresh() {
		Activity reserve = reserveTab();
		type(reserve, R.id.search_text, "内科");
		click(reserve, R.id.imageButton1);
		ExpertListActivity list = next(reserve, ExpertListActivity.class);
		// The first page holds 20 experts. Clicking the last adapter row, the load-more footer,
		// fetches the rest up to 23 and then removes the footer.
		assertEquals(20, experts(list).size());

		ListView rows = ((Pull2RefreshView) list.findViewById(R.id.pullToRefreshListView)).getListView();
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		waitFor(() -> experts(list).size() == 23);
		assertEquals(0, rows.getFooterViewsCount());

		// A new search on the same screen replaces the list rather than appending to it, so the
		// count drops below 23 before the rows are checked.
		type(list, R.id.search_text, "外科");
		click(list, R.id.imageButton1);
		waitFor(() -> experts(list).size() < 23);
		assertEquals(Arrays.asList("宋立新", "唐建国"), experts(list));
	}
}
