/*
 * Holds a hospital's id and name with no checks; toString returns the name, so an ArrayAdapter
 * listing Hospital objects shows it, or null before it is set.
 */
package com.pelmezo.medicreservation.model;

public class Hospital {
	private String hospitalId;
	private String hospitalName;

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	/**
	 * The register screen's spinner shows each hospital by this text.
	 */
	@Override
	public String toString() {
		return hospitalName;
	}
}
