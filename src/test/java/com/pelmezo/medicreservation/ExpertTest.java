/*
 * Exercises the expert detail screen, reached by searching a name from the reserve tab. It covers
 * the screen's fields and photo, its buttons before the detail arrives, collecting and
 * uncollecting as seen on the My experts tab, pull-to-refresh on that tab, and reserving from date
 * to time to confirmation. Two tests hold the server object's monitor so a screen can be checked
 * while its request is still pending.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.medicreservation.activity.MainMenuActivity;
import com.pelmezo.medicreservation.activity.myreversation.MyReservationActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ExpertDetailActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ExpertListActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ReservationConfirmActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ReservationDateListActivity;
import com.pelmezo.medicreservation.activity.reserveexpert.ReservationTimeListActivity;
import com.pelmezo.widget.Pull2RefreshView;

import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ExpertTest extends AppTest {

	/** Searches the expert from the reserve tab and opens the detail of the first found. */
	private static ExpertDetailActivity detail(MainMenuActivity menu, String name) {
		return opened(search(menu, name));
	}

	/** Searches the expert from the reserve tab and taps the first found. */
	private static ExpertListActivity search(MainMenuActivity menu, String name) {
		Activity reserve = tab(menu, R.id.menu_reserve_expert);
		type(reserve, R.id.search_text, name);
		click(reserve, R.id.imageButton1);
		ExpertListActivity list = next(reserve, ExpertListActivity.class);
		assertEquals(Arrays.asList(name), experts(list));
		((Pull2RefreshView) list.findViewById(R.id.pullToRefreshListView)).getListView().performItemClick(null, 0, 0);
		return list;
	}

	/** Drags the view down by that distance from near its top and lets go; 0 is a tap. */
	private static void drag(View view, int distance) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Moves go in steps of 20 pixels from y 30 up to 10 + distance. So drag(view, 300) sends
		// 15 moves ending at y 310, while drag(view, 0) sends none, only a down and an up at y 10.
		for (int y = 30; y <= 10 + distance; y += 20)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}

	/**
	 * Starts the detail screen the previous one asked for and waits until its name field is
	 * non-empty, which these tests take as the sign that the detail has loaded.
	 */
	private static ExpertDetailActivity opened(Activity from) {
		ExpertDetailActivity detail = next(from, ExpertDetailActivity.class);
		waitFor(() -> text(detail, R.id.nameView).length() > 0);
		return detail;
	}

	/** Taps the collect button and confirms the server's message, which is returned. */
	private static String collect(ExpertDetailActivity detail) {
		click(detail, R.id.collectBtn);
		AlertDialog message = hintDialog();
		// The message is read only after the dialog has closed, since the shadow still holds it.
		message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !message.isShowing());
		return shadowOf(message).getMessage().toString();
	}

	@Test
	public void detailShowsEveryFieldAndThePhoto() {
		ExpertDetailActivity detail = detail(mainMenu(), "韩雪");
		assertEquals("韩雪", text(detail, R.id.nameView));
		assertEquals("儿童医院", text(detail, R.id.hospitalView));
		assertEquals("儿科", text(detail, R.id.departmentView));
		assertEquals("主任医师", text(detail, R.id.expertLevelView));
		assertEquals("周四上午", text(detail, R.id.workTimeView));
		assertEquals("擅长小儿呼吸系统疾病。", text(detail, R.id.expertResume));
		ImageView photo = (ImageView) detail.findViewById(R.id.expertPhoto);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
		// Waiting for a BitmapDrawable and checking its width of 90 shows that a downloaded bitmap
		// reached the view.
		assertEquals(90, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void buttonsWaitForTheDetail() {
		ExpertListActivity list = search(mainMenu(), "韩雪");
		ExpertDetailActivity detail;
		synchronized (server) { // the detail is answered only after this block
			detail = next(list, ExpertDetailActivity.class);
			click(detail, R.id.collectBtn);
			click(detail, R.id.reserveBtn);
		}
		// Both taps fell while the detail was unanswered. No started activity shows the reserve
		// button did nothing, and the name filling in afterwards shows the request still finished.
		assertNull(shadowOf(detail).getNextStartedActivity());
		waitFor(() -> text(detail, R.id.nameView).equals("韩雪"));
	}

	@Test
	public void collectingTogglesAndMyExpertsFollows() {
		MainMenuActivity menu = mainMenu();
		// The first tab after login is My experts, which is empty for the demo user after the
		// server reset.
		assertEquals(Collections.emptyList(), experts(tab(menu)));
		ExpertDetailActivity detail = detail(menu, "韩雪");
		assertEquals(detail.getString(R.string.collect), text(detail, R.id.collectBtn));

		assertEquals("收藏成功", collect(detail));
		assertEquals(detail.getString(R.string.cancel_collection), text(detail, R.id.collectBtn));
		assertEquals(Arrays.asList("韩雪"), experts(tab(menu, R.id.menu_my_expert)));

		// Reopened from a new search, so the second toggle starts from a freshly loaded screen,
		// and the same tap now uncollects.
		detail = detail(menu, "韩雪");
		assertEquals("已取消收藏", collect(detail));
		assertEquals(detail.getString(R.string.collect), text(detail, R.id.collectBtn));
		assertEquals(Collections.emptyList(), experts(tab(menu, R.id.menu_my_expert)));
	}

	@Test
	public void myExpertsRefreshesOpensTheDetailAndTakesUncollectedBack() throws Exception {
		Activity mine = tab(mainMenu());
		// Collects an expert directly by URL, outside the app, so the tab can only show it after a
		// refresh.
		new URL(GlobalData.HOST + "/doUser.do?operator=collectExpert&userId=U1&hospitalId=H3&doctorId=E27")
				.openStream().close();
		Pull2RefreshView pull = (Pull2RefreshView) mine.findViewById(R.id.pullToRefreshListView);
		synchronized (server) { // the refresh is answered only after this block
			drag(pull, 300);
			String refreshing = mine.getString(R.string.pull_to_refresh_refreshing_label);
			waitFor(() -> text(pull, R.id.pull_to_refresh_text).equals(refreshing));
			// A tap during the refresh, followed by 300 ms of waiting, must leave the pull view's
			// first child at top 0.
			drag(pull, 0);
			long end = System.currentTimeMillis() + 300;
			waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(0, pull.getChildAt(0).getTop());
		}
		// Once the block ends the refresh is answered, and the list holds only the expert
		// collected by URL.
		waitFor(() -> experts(mine).equals(Arrays.asList("冯晓")));

		((Pull2RefreshView) mine.findViewById(R.id.pullToRefreshListView)).getListView().performItemClick(null, 0, 0);
		ExpertDetailActivity detail = opened(mine);
		assertEquals("冯晓", text(detail, R.id.nameView));
		assertEquals("已取消收藏", collect(detail));
		// Uncollecting from My experts also finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void reservingASlotEndsOnMyReservations() {
		ExpertDetailActivity detail = detail(mainMenu(), "韩雪");
		click(detail, R.id.reserveBtn);
		ReservationDateListActivity dates = next(detail, ReservationDateListActivity.class);
		// Three dates are offered for this expert, and the first date has two time rows; the
		// second of those is reserved.
		assertEquals(3, rows(dates).size());
		ReservationTimeListActivity times = tapRow(dates, 0, ReservationTimeListActivity.class);
		assertEquals(2, rows(times).size());

		ReservationConfirmActivity confirm = tapRow(times, 1, ReservationConfirmActivity.class);
		assertEquals("儿童医院", text(confirm, R.id.reserve_hospital));
		assertEquals("儿科", text(confirm, R.id.reserve_department));
		assertEquals("韩雪", text(confirm, R.id.reserve_doc));
		assertEquals("14元", text(confirm, R.id.reserve_fee));
		// Name, phone and card are filled after a request, so the name is awaited before the other
		// two are read.
		waitFor(() -> text(confirm, R.id.reserve_name).equals("张三"));
		assertEquals("13800000000", text(confirm, R.id.reserve_phone));
		assertEquals("M0001", text(confirm, R.id.reserve_medic_card));

		// The first Button in the confirm screen's view tree is taken as its submit button.
		find(confirm.getWindow().getDecorView(), Button.class).performClick();
		AlertDialog success = hintDialog();
		assertEquals(confirm.getString(R.string.reserve_success), shadowOf(success).getMessage());
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(confirm::isFinishing);
		// Confirming the success dialog starts the main menu on My reservations, which must then
		// list exactly the one booked slot.
		Activity mine = tab(next(confirm, MainMenuActivity.class));
		assertEquals(MyReservationActivity.class, mine.getClass());
		ListView list = find(mine.getWindow().getDecorView(), Pull2RefreshView.class).getListView();
		waitFor(() -> mine.findViewById(R.id.resProgressBarContainer).getVisibility() != View.VISIBLE);
		assertEquals(1, list.getAdapter().getCount());
		TextView doctor = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.myResExpertView);
		assertEquals(mine.getString(R.string.reserve_doc) + "韩雪", doctor.getText().toString());

		// Booking the same slot again from the still-open time list gets the server's fully-booked
		// message.
		ReservationConfirmActivity again = tapRow(times, 1, ReservationConfirmActivity.class);
		find(again.getWindow().getDecorView(), Button.class).performClick();
		assertEquals("该时段已约满", hint());
	}
}
