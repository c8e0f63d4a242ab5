/*
 * Keeps the user's appointment reminders as one string in the "user" shared preferences under the
 * "remindset" key. Each record is eight "/"-separated fields closed by a comma, and records run in
 * ascending timeInMillis. getStringItem builds a record and getList parses the whole string back
 * into RemindSetItem objects. The add, remove and pop methods rewrite the string and arm or cancel
 * the AlarmReceiver alarm so it follows the earliest record. Methods that read the first record
 * rely on that ordering, which addStringToList keeps; saveList stores the list in whatever order
 * it is given.
 */
package com.pelmezo.medicreservation;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmezo.medicreservation.activity.myreversation.RemindSetItem;

import java.util.ArrayList;
import java.util.List;

public class StoreRemindSetList {
	private SharedPreferences spf;
	/**
	 * Kept for the AlarmReceiver calls made when the earliest reminder changes.
	 */
	private Context context_;
	private static  String REMINDSET = "remindset";
	
	public StoreRemindSetList(Context context) {
		this.context_ = context;
		spf = context.getSharedPreferences("user", 0);
	}
	
	/**
	 * Replaces the whole store with the given list in its own order and leaves the alarm alone; an
	 * empty list stores the empty string, which getList reports as null.
	 */
	public void saveList(List<RemindSetItem> list) {
		String userinfos = "";
		for (RemindSetItem item : list) {
			String timeInMillis = item.getTimeInMillis() + "" ;
			String hospitalName = item.getHospitalName();
			String departmentName = item.getDepartmentName();
			String experetName = item.getExperetName();
			String date = item.getDate();
			String time = item.getTime();
			String remindDate = item.getRemindDate();
			String remindTime = item.getRemindTime();
			String userinfo = getStringItem(timeInMillis, hospitalName, departmentName, 
					experetName, date, time, remindDate, remindTime);
			userinfos = userinfos + userinfo;
		}
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(REMINDSET, userinfos);
		editor.commit();
	}
	
	public List<RemindSetItem> getList(){
		RemindSetItem item = null;
		// Returns null rather than an empty list when nothing is stored; getFirstRemindSetItem and
		// addStringToList use that null to detect an empty store.
		String userinfos = spf.getString(REMINDSET, "");
		if(userinfos!=null && !userinfos.equals("")){
			List<RemindSetItem> list = new ArrayList<RemindSetItem>();
			// Every record written by getStringItem ends with a comma, and split drops the
			// trailing empty piece, so "100/a/b/c/d/e/f/g," yields one record; the other branch
			// only handles a string with no comma at all.
			if (userinfos.contains(",")) {
				String[] userinfoArr = userinfos.split(",");
				for (String user : userinfoArr) {
					item = new RemindSetItem();
					// Fields must not contain "/" or ",", because each record is cut into exactly
					// eight positional parts.
					String[] str = user.split("/");
					item.setTimeInMillis(Long.parseLong(str[0]));
					item.setHospitalName(str[1]+"");
					item.setDepartmentName(str[2]+"");
					item.setExperetName(str[3]+"");
					item.setDate(str[4]+"");
					item.setTime(str[5]+"");
					item.setRemindDate(str[6]+"");
					item.setRemindTime(str[7]+"");
					
					list.add(item);
				}
				return list;
			} else {
				item = new RemindSetItem();
				String[] str = userinfos.split("/");
				item.setTimeInMillis(Long.parseLong(str[0]));
				item.setHospitalName(str[1]+"");
				item.setDepartmentName(str[2]+"");
				item.setExperetName(str[3]+"");
				item.setDate(str[4]+"");
				item.setTime(str[5]+"");
				item.setRemindDate(str[6]+"");
				item.setRemindTime(str[7]+"");
				list.add(item);
				return list;
			}
		}
		return null;
	}
	
	public long getFirstRemindSetItemTimeInMillis() {
		long time = 0;
		String userinfos = spf.getString(REMINDSET, "");
		// The first record's timestamp is the text before the first "/"; an empty store or
		// unparsable text gives 0.
		int index = userinfos.indexOf("/");
		if(index==-1)
			return time;
		String timeString = userinfos.substring(0, index);
		try {
			time = Long.parseLong(timeString);
		} catch (Exception e) {
		}
		return time;
	}
	
	/**
	 * Drops the first record and returns the timestamp of the new first one, or 0 when none
	 * remains. For "100/...,300/...," it stores "300/...," and returns 300; for a single record it
	 * stores the empty string and returns 0.
	 */
	public long popFirstRemindSetItemTimeInMillis(){
		long time = 0;
		String userinfos = spf.getString(REMINDSET, "");
		if(userinfos!=null && userinfos.length()>0){
			int index = userinfos.indexOf(",");
			// With no comma, nothing is removed and 0 is returned.
			if (index == -1) {
				return time;
			}
			userinfos = userinfos.substring(index+1);
			if(userinfos.length()>0){
				SharedPreferences.Editor editor = spf.edit();
				editor.putString(REMINDSET, userinfos);
				editor.commit();
				index = userinfos.indexOf("/");
				String timeStr = userinfos.substring(0, index);
				try {
					time = Long.parseLong(timeStr);
				} catch (Exception e) {
					return time;
				}
			}else{
				SharedPreferences.Editor editor = spf.edit();
				editor.putString(REMINDSET, "");
				editor.commit();
			}
		}
		return time;
	}
	
	public RemindSetItem getFirstRemindSetItem(){
		RemindSetItem item = null;
		List<RemindSetItem> list = getList();
		if (list != null)
			item = list.get(0);
		return item;
	}
	
	/**
	 * Inserts a prepared record string before the first stored record with a strictly larger time,
	 * so records with equal times stay in insertion order. With stored times 100 and 300, adding
	 * 200 gives 100,200,300 and leaves the alarm alone. Adding 50 lands at index 0 and re-arms the
	 * alarm for 50. Adding 400 matches nothing and is appended after the loop.
	 */
	public void addStringToList(long timeInMillis, String str) {
		List<RemindSetItem> temp = getList();
		String userinfos = "";
		if(temp!=null){
			if (temp.size() > 0) {
				for (int i = 0; i<temp.size(); i++){
					RemindSetItem item = temp.get(i);
					if (timeInMillis < item.getTimeInMillis() && timeInMillis!=0) {
						userinfos = userinfos + str;
						// only a new first reminder takes the alarm from the one armed now
						if (i == 0)
							AlarmReceiver.setAlarm(context_,timeInMillis);
						// Zero marks the record as already inserted, so later iterations and the
						// tail append skip it.
						timeInMillis = 0;
					}
					userinfos = userinfos + getStringItem(item.getTimeInMillis()+"", item.getHospitalName(),
									item.getDepartmentName(), item.getExperetName(), item.getDate(), item.getTime(),
									item.getRemindDate(), item.getRemindTime());
				}
				if(timeInMillis != 0){
					userinfos = userinfos + str; 
				}
				
			}
		}else{
			// An empty store means the new record is the earliest, so it always takes the alarm.
			AlarmReceiver.setAlarm(context_,timeInMillis);
			userinfos = str;
		}
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(REMINDSET, userinfos);
		editor.commit();
	}
	
	
	public void addRemindSetItemToList(RemindSetItem remindSetItem){
		addStringToList(remindSetItem.getTimeInMillis(), getStringItem(remindSetItem.getTimeInMillis() + "",
				remindSetItem.getHospitalName(), remindSetItem.getDepartmentName(), remindSetItem.getExperetName(),
				remindSetItem.getDate(), remindSetItem.getTime(), remindSetItem.getRemindDate(),
				remindSetItem.getRemindTime()));
	}
	
	/**
	 * Looks up the record by its exact serialized text, trailing comma included, so every field
	 * must match the stored copy. The earliest record goes through
	 * popFirstRemindSetItemTimeInMillis, which moves the alarm to the next reminder. Any other
	 * record is cut out of the string and the alarm stays as it is.
	 */
	public void removeRemindSetItemFromList(RemindSetItem remindSetItem){
		String removeItem = getStringItem(remindSetItem.getTimeInMillis() + "", remindSetItem.getHospitalName(), 
				remindSetItem.getDepartmentName(), remindSetItem.getExperetName(), remindSetItem.getDate(), 
				remindSetItem.getTime(), remindSetItem.getRemindDate(), remindSetItem.getRemindTime());
		String userinfos = spf.getString(REMINDSET, "");
		int index = userinfos.indexOf(removeItem);
		if(index!=-1){
			if (getFirstRemindSetItemTimeInMillis() == remindSetItem.getTimeInMillis()) {
				long time = popFirstRemindSetItemTimeInMillis();
				if (time != 0)
					// 获取新的闹钟
					AlarmReceiver.setAlarm(context_, time);
				else
					// no reminder is left, so none stays armed
					AlarmReceiver.cancelAlarm(context_);
			} else {
				// Slicing across the full length of removeItem removes its comma too, so the
				// neighbouring records stay well formed.
				userinfos = userinfos.substring(0, index)
						+ userinfos.substring(index + removeItem.length(),
								userinfos.length());
				SharedPreferences.Editor editor = spf.edit();
				editor.putString(REMINDSET, userinfos);
				editor.commit();
			}
		}
		
	}
	
	/**
	 * Example: ("100","H","D","E","d","t","rd","rt") gives "100/H/D/E/d/t/rd/rt,"; a null field is
	 * written as the text null.
	 */
	public String getStringItem(String timeInMillis, String hospitalName, String departmentName, 
			String experetName, String date, String time, String remindDate, String remindTime){
		StringBuilder str = new StringBuilder();
		str.append(timeInMillis + "");
		str.append("/");
		str.append(hospitalName);
		str.append("/");
		str.append(departmentName);
		str.append("/");
		str.append(experetName);
		str.append("/");
		str.append(date);
		str.append("/");
		str.append(time);
		str.append("/");
		str.append(remindDate);
		str.append("/");
		str.append(remindTime);
		str.append(",");
		return str.toString();
	}

}
