/*
 * Handles each scheduled alarm broadcast: it takes the next stored reminder time, schedules itself
 * again for that time, then posts a notification that opens MainMenuActivity on the reservation
 * screen. setAlarm and cancelAlarm build the same broadcast PendingIntent (request code 0, this
 * receiver), so a cancel matches what a set scheduled, and a new set replaces the earlier alarm.
 * onReceive assigns nm before calling showNotification, which needs it.
 */
package com.pelmezo.medicreservation;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.medicreservation.activity.MainMenuActivity;

public class AlarmReceiver extends BroadcastReceiver{
	NotificationManager nm;
	/**
	 * A fixed id means each new notification replaces the one still shown instead of adding
	 * another.
	 */
	int notification_id = 19172439;
	@Override
	public void onReceive(Context context, Intent intent) {
		//查看已存的闹铃表
		StoreRemindSetList srsl = new StoreRemindSetList(context);
		// A result of 0 is read as no further reminder, so the alarm chain stops here.
		long timeInMillis = srsl.popFirstRemindSetItemTimeInMillis();
		//如果有，就重新设置
		if(timeInMillis != 0){
			setAlarm(context,timeInMillis);
		}

		nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE);
		showNotification(R.drawable.icon, context.getString(R.string.alarm_msg),context.getString(R.string.alarm_title),context.getString(R.string.alarm_text), context);	
	}

	public static void setAlarm(Context context,long timeInMillis){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context,AlarmReceiver.class); 
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0); 
		// RTC_WAKEUP takes wall-clock epoch milliseconds and wakes the device when the alarm
		// fires.
		am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);	
	}
	public static void cancelAlarm(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context,AlarmReceiver.class), 0));
	}
	public void showNotification(int icon, String tickertext, String title, String content, Context context) {
		// 创建通知
		Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_ALL; // 使用系统默认的声音，闪光以及震动提醒
		notification.audioStreamType = Notification.STREAM_DEFAULT;//使用默认的音频流
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击的时候，自动取消
		notification.flags |= Notification.FLAG_INSISTENT; // 持续提醒，直到通知被查看或取消


		// If the activity class cannot be found, no notification is posted at all.
		try {
			Intent notificationIntent = new Intent(
					context.getApplicationContext(), Class
					.forName("com.pelmezo.medicreservation.activity.MainMenuActivity"));
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			notificationIntent.putExtra(MainMenuActivity.ACTION_TYPE, MainMenuActivity.GO_TO_MY_RESERVATION);
			// FLAG_UPDATE_CURRENT lets a reused PendingIntent carry this intent's current extras.
			PendingIntent pt = PendingIntent.getActivity(context, 0,
					notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, title, content, pt);
			nm.notify(notification_id, notification);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
