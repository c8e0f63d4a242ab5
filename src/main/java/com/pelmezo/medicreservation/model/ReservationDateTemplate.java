/*
 * Holds one dated entry for a doctor: the date both as a Date and as millisTime, plus hospital,
 * two departments, disease type, fee and total resource count. Registration type and status are
 * each wrapped in the nested Value class. Every member is a get/set pair with no logic.
 */
package com.pelmezo.medicreservation.model;

import java.util.Date;

public class ReservationDateTemplate {
	Date date;

	Department deptL1;

	Department deptL2;

	String diseaseType;

	Expert doctor;

	Hospital hospital;

	/**
	 * Same day in epoch milliseconds; nothing here keeps it in step with date, so each must be set
	 * on its own.
	 */
	long millisTime;

	/**
	 * The fee is kept as text rather than as a number.
	 */
	String registerFee;

	Value registerType;

	Value status;

	int totalResourceNumber;

	public Value getStatus() {
		return status;
	}

	public void setStatus(Value status) {
		this.status = status;
	}

	public Date getDate() {
		return date;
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

	public long getMillisTime() {
		return millisTime;
	}

	public String getRegisterFee() {
		return registerFee;
	}

	public Value getRegisterType() {
		return registerType;
	}

	public int getTotalResourceNumber() {
		return totalResourceNumber;
	}

	public void setDate(Date date) {
		this.date = date;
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

	public void setMillisTime(long millisTime) {
		this.millisTime = millisTime;
	}

	public void setRegisterFee(String registerFee) {
		this.registerFee = registerFee;
	}

	public void setRegisterType(Value registerType) {
		this.registerType = registerType;
	}

	public void setTotalResourceNumber(int totalResourceNumber) {
		this.totalResourceNumber = totalResourceNumber;
	}

	/**
	 * Wrapper holding a single string, used for registerType and status.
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
