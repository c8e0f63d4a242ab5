/*
 * Checks the reminder store and what depends on it. The store keeps reminders sorted by trigger
 * time, keeps a single alarm armed for the earliest one and rearms it when a reminder is removed
 * or the alarm fires. It drops the list once it is empty. The file also checks the reminders tab
 * under my reservations, and the notification posted when an alarm fires, whose intent opens the
 * main menu at my reservations. setUp gives each test a new store and alarm shadow.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.pelmezo.medicreservation.activity.MainMenuActivity;
import com.pelmezo.medicreservation.activity.myreversation.RemindSetItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTest {
	private Context app;
	private StoreRemindSetList store;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// The store and the alarm shadow both use the application context, so the test sees the
		// alarms the store schedules.
		app = RuntimeEnvironment.getApplication();
		store = new StoreRemindSetList(app);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Only the time and the expert vary, and the name E plus the time tells rows apart. The tests
	 * remove reminders by passing a newly built item with equal fields.
	 */
	private static RemindSetItem item(long time, String expert) {
		RemindSetItem item = new RemindSetItem();
		item.setTimeInMillis(time);
		item.setHospitalName("儿童医院");
		item.setDepartmentName("儿科");
		item.setExperetName(expert);
		item.setDate("2030-01-01");
		item.setTime("08:00-09:00");
		item.setRemindDate("2029-12-31");
		item.setRemindTime("20:0");
		return item;
	}

	private void add(long... times) {
		for (long time : times)
			store.addRemindSetItemToList(item(time, "E" + time));
	}

	private List<Long> stored() {
		List<Long> times = new ArrayList<>();
		// getList gives null once nothing is stored, which reads here as an empty list.
		if (store.getList() != null)
			for (RemindSetItem item : store.getList())
				times.add(item.getTimeInMillis());
		return times;
	}

	/** The one alarm armed, for the next reminder. */
	private long armed() {
		// Fails unless exactly one alarm is scheduled, so arming a new earliest reminder must
		// replace the previous alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.peekNextScheduledAlarm().triggerAtTime;
	}

	@Test
	public void addingKeepsTimeOrderAndArmsTheEarliest() {
		add(3000);
		assertEquals(3000, armed());
		// Later times leave the alarm at 3000; adding 1000 then moves both the list head and the
		// alarm.
		add(5000, 4000);
		assertEquals(3000, armed());
		add(1000);
		assertEquals(1000, armed());
		assertEquals(Arrays.asList(1000L, 3000L, 4000L, 5000L), stored());
		assertEquals("E1000", store.getFirstRemindSetItem().getExperetName());
	}

	@Test
	public void removingTheFirstArmsTheNext() {
		add(1000, 2000, 3000);
		// Removing a middle item keeps the alarm at 1000, removing 1000 moves it to 3000, and
		// removing the last item clears the list, the first item and the alarm.
		store.removeRemindSetItemFromList(item(2000, "E2000"));
		assertEquals(Arrays.asList(1000L, 3000L), stored());
		assertEquals(1000, armed());
		store.removeRemindSetItemFromList(item(1000, "E1000"));
		assertEquals(Arrays.asList(3000L), stored());
		assertEquals(3000, armed());
		store.removeRemindSetItemFromList(item(3000, "E3000"));
		assertNull(store.getList());
		assertNull(store.getFirstRemindSetItem());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void savingAnEmptyListLeavesNoReminders() {
		add(1000, 2000);
		// An empty list is stored as no list at all.
		store.saveList(new ArrayList<>());
		assertNull(store.getList());
	}

	@Test
	public void remindersTabListsThemInOrderAndCancels() {
		// Added out of order, the two reminders still show 1000 first in the tab.
		add(2000, 1000);
		Activity mine = ReservationsTest.myReservations();
		ListView reminders = ReservationsTest.selectTab(mine, 2);
		assertEquals(2, reminders.getAdapter().getCount());
		assertEquals("E1000", text(reminders.getAdapter().getView(0, null, reminders), R.id.setExpertView));

		// Cancelling the first row rebuilds the list, so the ListView is found again, and the
		// alarm moves to the remaining 2000.
		reminders.getAdapter().getView(0, null, reminders).findViewById(R.id.setCancelbuttonView).performClick();
		ListView left = find(mine.getWindow().getDecorView(), ListView.class);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("E2000", text(left.getAdapter().getView(0, null, left), R.id.setExpertView));
		assertEquals(2000, armed());
	}

	@Test
	public void alarmArmsTheNextAndNotifies() {
		add(1000, 2000);
		// Firing the earliest alarm removes that reminder off the test thread, hence the wait. It
		// then arms the next reminder and posts a notification.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		waitFor(() -> stored().size() == 1);
		assertEquals(2000, armed());

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(MainMenuActivity.GO_TO_MY_RESERVATION, open.getIntExtra(MainMenuActivity.ACTION_TYPE, 0));
	}
}
