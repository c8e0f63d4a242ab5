/*
 * Describes one time slot, as parsed from the "root" array in ReservationTimeListActivity: doctor,
 * hospital, departments, fee, location, resource number, template id, and start and end both as
 * Dates and as epoch milliseconds. Every member is a plain get/set pair. The activity reads the
 * doctor, hospital and department names, the fee and the template id when a slot is tapped.
 */
package com.pelmezo.medicreservation.model;

import java.util.Date;

public class ReservationTimeTemplate {
	Department deptL1;

	Department deptL2;

	String diseaseType;

	Expert doctor;

	Hospital hospital;

	Value registerType;

	/**
	 * Kept as text and passed on unchanged as the FEE_ID extra.
	 */
	String registerFee;

	String registerLocation;

	int resourceNumber;

	/**
	 * Passed on as the TEMPLATE_ID extra when the user picks this slot.
	 */
	String templateId;

	Value time;

	Date timeEnd;

	/**
	 * The activity formats only timeStartMills and timeEndMills for display. The Date fields are
	 * stored alongside them, and nothing here keeps the two pairs in step.
	 */
	long timeEndMills;

	Date timeStart;

	long timeStartMills;

	public String getRegisterFee() {
		return registerFee;
	}

	public String getRegisterLocation() {
		return registerLocation;
	}

	public void setRegisterFee(String registerFee) {
		this.registerFee = registerFee;
	}

	public void setRegisterLocation(String registerLocation) {
		this.registerLocation = registerLocation;
	}

	public Department getDeptL1() {
		return deptL1;
	}

	public Department getDeptL2() {
		return deptL2;
	}

	public String getDiseaseType() {
		return diseaseType;
	}

	public Expert getDoctor() {
		return doctor;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public Value getRegisterType() {
		return registerType;
	}

	public int getResourceNumber() {
		return resourceNumber;
	}

	public String getTemplateId() {
		return templateId;
	}

	public Value getTime() {
		return time;
	}

	public Date getTimeEnd() {
		return timeEnd;
	}

	public Date getTimeStart() {
		return timeStart;
	}

	public long getTimeEndMills() {
		return timeEndMills;
	}

	public long getTimeStartMills() {
		return timeStartMills;
	}

	public void setDeptL1(Department deptL1) {
		this.deptL1 = deptL1;
	}

	public void setDeptL2(Department deptL2) {
		this.deptL2 = deptL2;
	}

	public void setDiseaseType(String diseaseType) {
		this.diseaseType = diseaseType;
	}

	public void setDoctor(Expert doctor) {
		this.doctor = doctor;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public void setRegisterType(Value registerType) {
		this.registerType = registerType;
	}

	public void setResourceNumber(int resourceNumber) {
		this.resourceNumber = resourceNumber;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setTime(Value time) {
		this.time = time;
	}

	public void setTimeEnd(Date timeEnd) {
		this.timeEnd = timeEnd;
	}

	public void setTimeStart(Date timeStart) {
		this.timeStart = timeStart;
	}

	public void setTimeEndMills(long timeEndMills) {
		this.timeEndMills = timeEndMills;
	}

	public void setTimeStartMills(long timeStartMills) {
		this.timeStartMills = timeStartMills;
	}

	/**
	 * Single-string wrapper for registerType and time; each model class that needs this shape
	 * declares its own copy.
	 */
	static class Value {
		String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
