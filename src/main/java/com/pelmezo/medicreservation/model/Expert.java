/*
 * Carries one doctor's data: id, name, description, grade, work time, specialties, photo bytes,
 * two departments and a hospital, each behind a get/set pair. Two accessors differ from plain
 * storage: getDoctorId trims, and the doctorName pair aliases name.
 */
package com.pelmezo.medicreservation.model;

public class Expert {
	private String doctorId;
	
	private String name;
	private String description;
	
	private String professionalGrade;
	private String workTime;
	
	private String[] specialties;
	
	private byte[] photo;
	
	Department deptL1;
	
	Department deptL2;
	
	/**
	 * Whitespace around the id is removed on read, so " 12 " comes back as "12"; null is returned
	 * as null.
	 */
	public String getDoctorId() {
		return doctorId == null ? doctorId : doctorId.trim();
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getProfessionalGrade() {
		return professionalGrade;
	}

	public String getWorkTime() {
		return workTime;
	}

	public String[] getSpecialties() {
		return specialties;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public Department getDeptL1() {
		return deptL1;
	}

	public Department getDeptL2() {
		return deptL2;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setProfessionalGrade(String professionalGrade) {
		this.professionalGrade = professionalGrade;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public void setSpecialties(String[] specialties) {
		this.specialties = specialties;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}

	public void setDeptL1(Department deptL1) {
		this.deptL1 = deptL1;
	}

	public void setDeptL2(Department deptL2) {
		this.deptL2 = deptL2;
	}
	
	Hospital hospital;

	public Hospital getHospital() {
		return hospital;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}
	/**
	 * Reads and writes the same name field as getName and setName, so data set through either pair
	 * ends up in one place.
	 */
	public String getDoctorName() {
		return name;
	}

	public void setDoctorName(String doctorName) {
		this.name = doctorName;
	}
}
