/*
 * Holds the same kind of slot data as ReservationTimeTemplate but with different types.
 * resourceNumber, timeStart and timeEnd are strings, and time and registerType use the imported
 * UserDetail.Value rather than a nested class. Start and end are also kept as epoch-millisecond
 * longs beside the string forms, and every member is a plain get/set pair.
 */
package com.pelmezo.medicreservation.model;

import com.pelmezo.medicreservation.model.UserDetail.Value;

public class ResourceTemplate {
	

    private Department deptL1;
    
    private Department deptL2;
    
    private Hospital hospital;
	
	private String templateId;
	
	/**
	 * A String here, whereas ReservationTimeTemplate keeps an int, so values move between the two
	 * only through parsing or formatting.
	 */
	private String resourceNumber;
	
	private long timeStartMills;
	
	private long timeEndMills;
	
	private String diseaseType;
	
	private String registerFee;
	
	private String registerLocation;
	
	/**
	 * This Value comes from UserDetail through the import, so it is a different type from the
	 * nested Value classes in the other templates.
	 */
	private Value time;
	
	/**
	 * Stored as given; it is not derived from timeStartMills, and nothing keeps the two in step.
	 */
	private String timeStart;
	
	private String timeEnd;
	
	private Value registerType;
	
	private Expert doctor;

	public Department getDeptL1() {
		return deptL1;
	}

	public void setDeptL1(Department deptL1) {
		this.deptL1 = deptL1;
	}

	public Department getDeptL2() {
		return deptL2;
	}

	public void setDeptL2(Department deptL2) {
		this.deptL2 = deptL2;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getResourceNumber() {
		return resourceNumber;
	}

	public void setResourceNumber(String resourceNumber) {
		this.resourceNumber = resourceNumber;
	}

	public long getTimeStartMills() {
		return timeStartMills;
	}

	public void setTimeStartMills(long timeStartMills) {
		this.timeStartMills = timeStartMills;
	}

	public long getTimeEndMills() {
		return timeEndMills;
	}

	public void setTimeEndMills(long timeEndMills) {
		this.timeEndMills = timeEndMills;
	}

	public String getDiseaseType() {
		return diseaseType;
	}

	public void setDiseaseType(String diseaseType) {
		this.diseaseType = diseaseType;
	}

	public String getRegisterFee() {
		return registerFee;
	}

	public void setRegisterFee(String registerFee) {
		this.registerFee = registerFee;
	}

	public String getRegisterLocation() {
		return registerLocation;
	}

	public void setRegisterLocation(String registerLocation) {
		this.registerLocation = registerLocation;
	}

	public Value getTime() {
		return time;
	}

	public void setTime(Value time) {
		this.time = time;
	}

	public String getTimeStart() {
		return timeStart;
	}

	public void setTimeStart(String timeStart) {
		this.timeStart = timeStart;
	}

	public String getTimeEnd() {
		return timeEnd;
	}

	public void setTimeEnd(String timeEnd) {
		this.timeEnd = timeEnd;
	}

	public Value getRegisterType() {
		return registerType;
	}

	public void setRegisterType(Value registerType) {
		this.registerType = registerType;
	}

	public Expert getDoctor() {
		return doctor;
	}

	public void setDoctor(Expert doctor) {
		this.doctor = doctor;
	}
}
