/*
 * Holds one reminder as plain mutable properties: hospitalName, departmentName, experetName, date,
 * time, remindDate and remindTime as strings, plus timeInMillis as a long. No setter checks or
 * converts its value, and each getter returns what was last set, or null (0 for timeInMillis)
 * before that.
 */
package com.pelmezo.medicreservation.activity.myreversation;

/**
 * One stored reminder, as StoreRemindSetList reads and writes it.
 */
public class RemindSetItem {
	/**
	 * Set on its own: nothing here ties it to date, time, remindDate or remindTime, so callers
	 * must keep them in step.
	 */
	private long timeInMillis;
	private String hospitalName;
	private String departmentName;
	private String experetName;
	private String date;
	private String time;
	private String remindDate;
	private String remindTime;

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getExperetName() {
		return experetName;
	}

	public void setExperetName(String experetName) {
		this.experetName = experetName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemindDate() {
		return remindDate;
	}

	public void setRemindDate(String remindDate) {
		this.remindDate = remindDate;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}
}
