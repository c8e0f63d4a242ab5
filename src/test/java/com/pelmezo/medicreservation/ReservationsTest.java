/*
 * Exercises the my-reservations screen against the test server. Slots are reserved with plain HTTP
 * calls, as a second client would make them, and the tests then check the list, cancellation,
 * paging, the user info tab and adding a reminder. The static helpers are package-wide so
 * ReminderTest can reach the same tab through them.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.pelmezo.medicreservation.activity.myreversation.MyReservationDetailsActivity;
import com.pelmezo.medicreservation.activity.myreversation.RemindSetItem;
import com.pelmezo.widget.Pull2RefreshView;
import com.pelmezo.widget.TabView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReservationsTest extends AppTest {

	/** Reserves a slot of the expert 韩雪 tomorrow for the demo user, as another phone would. */
	static String reserve(int slot) throws Exception {
		return reserve("E26", 1, slot);
	}

	/** Reserves a slot of that expert, that many days from today, for the demo user. */
	static String reserve(String expert, int day, int slot) throws Exception {
		// The template id joins expert, ISO date and slot index with underscores, which is the
		// form the server splits to find the slot. An example is E26, then tomorrow's date in
		// yyyy-MM-dd, then 1.
		String url = GlobalData.HOST + "/doReserve.do?operator=reserve&userId=U1&hospitalId=H3&templateId=" + expert
				+ "_" + LocalDate.now().plusDays(day) + "_" + slot;
		// The call goes straight to the server, outside the app, so the result is the raw JSON
		// answer.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The my-reservations tab, once its list is in. */
	static Activity myReservations() {
		Activity mine = tab(mainMenu(), R.id.menu_my_reservation);
		// The progress container hides once the first page of reservations has loaded.
		waitFor(() -> mine.findViewById(R.id.resProgressBarContainer).getVisibility() != View.VISIBLE);
		return mine;
	}

	static View row(Activity mine, int position) {
		// The adapter builds a fresh view on each call, so a row must be fetched again after the
		// list changes.
		ListView list = find(mine.getWindow().getDecorView(), Pull2RefreshView.class).getListView();
		return list.getAdapter().getView(position, null, list);
	}

	static ListView selectTab(Activity mine, int index) {
		TabView tabs = find(mine.getWindow().getDecorView(), TabView.class);
		// The tabs react to a touch-down, so one ACTION_DOWN selects a tab, whose content is then
		// the ListView in the window.
		tabs.getChildAt(index).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return find(mine.getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void reservationsListAndCancelGivesThePlaceBack() throws Exception {
		reserve(1);
		Activity mine = myReservations();
		View row = row(mine, 0);
		assertEquals("医院：儿童医院", text(row, R.id.myResHospitalView));
		assertEquals("科室：儿科", text(row, R.id.myResOfficesView));
		assertEquals("专家：韩雪", text(row, R.id.myResExpertView));
		assertEquals("日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row, R.id.myResDateView));
		assertEquals("时间：09:00-10:00", text(row, R.id.myResTimeView));
		assertEquals("状态：已预约", text(row, R.id.myResStateView));
		// The slot is now full, so the server refuses a second reservation of it.
		assertTrue(reserve(1).contains("该时段已约满"));

		row.findViewById(R.id.myResCancelbuttonView).performClick();
		// The row shows the cancel-success state once the server's answer arrives, and both of its
		// buttons are then hidden.
		waitFor(() -> text(row(mine, 0), R.id.myResStateView).equals("状态：" + mine.getString(R.string.cancel_success)));
		assertEquals(View.INVISIBLE, row(mine, 0).findViewById(R.id.myResCancelbuttonView).getVisibility());
		assertEquals(View.INVISIBLE, row(mine, 0).findViewById(R.id.myResAddbuttonView).getVisibility());
		// Cancelling gave the place back, so the same slot can be reserved again.
		assertTrue(reserve(1).contains("\"isSuccess\":true"));
	}

	@Test
	public void reservationsLoadPageAfterPageFromTheFooter() throws Exception {
		// This makes 5 experts times 3 days times 3 reservations, 45 in all, with slot 0 booked
		// twice each time.
		for (int expert = 1; expert <= 5; expert++)
			for (int day = 1; day <= 3; day++)
				for (int slot : new int[] {0, 0, 1})
					reserve("E0" + expert, day, slot);
		Activity mine = myReservations();
		ListView list = find(mine.getWindow().getDecorView(), Pull2RefreshView.class).getListView();
		// The last row is the footer, and clicking it loads the next page. The rows other than the
		// footer grow to 40 and then to 45, and after the final page the footer is removed.
		for (int rows : new int[] {40, 45}) {
			row(mine, list.getCount() - 1).performClick();
			waitFor(() -> list.getCount() - list.getFooterViewsCount() == rows);
		}
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void userInfoTabShowsTheUsersDetails() {
		ListView info = selectTab(myReservations(), 1);
		// The info rows arrive from the server after the tab opens, so the test waits for all six.
		waitFor(() -> info.getAdapter().getCount() == 6);
		String[] rows = new String[6];
		for (int i = 0; i < 6; i++)
			rows[i] = (String) info.getAdapter().getItem(i);
		assertEquals(Arrays.asList("用户名：demo", "姓名：张三", "证件类型：身份证", "证件号码：110101199001011234",
				"医疗卡号：M0001", "手机号：13800000000"), Arrays.asList(rows));
	}

	@Test
	public void addReminderStoresThePickedTimeAndArmsTheAlarm() throws Exception {
		reserve(0);
		Activity mine = myReservations();
		row(mine, 0).findViewById(R.id.myResAddbuttonView).performClick();
		MyReservationDetailsActivity details = next(mine, MyReservationDetailsActivity.class);
		assertEquals("专家：韩雪", text(details, R.id.resExpertView));
		assertEquals("时间：08:00-09:00", text(details, R.id.resTimeView));

		((DatePicker) details.findViewById(R.id.DatePicker01)).updateDate(2030, 2, 5);
		TimePicker time = (TimePicker) details.findViewById(R.id.TimePicker01);
		time.setCurrentHour(21);
		time.setCurrentMinute(5);
		click(details, R.id.resOkbuttonView);
		assertTrue(details.isFinishing());

		// A new store on the same context reads what the details screen saved.
		RemindSetItem stored = new StoreRemindSetList(details).getFirstRemindSetItem();
		assertEquals("2030-3-5", stored.getRemindDate());
		assertEquals("21:5", stored.getRemindTime());
		assertEquals("韩雪", stored.getExperetName());
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(stored.getTimeInMillis());
		assertEquals(Arrays.asList(2030, Calendar.MARCH, 5, 21, 5), Arrays.asList(picked.get(Calendar.YEAR),
				picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH), picked.get(Calendar.HOUR_OF_DAY),
				picked.get(Calendar.MINUTE)));
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The alarm armed is set for the reminder's own trigger time.
		assertEquals(stored.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}
}
