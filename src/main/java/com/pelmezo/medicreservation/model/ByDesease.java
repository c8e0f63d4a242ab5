/*
 * Holds a diseaseTypeName together with a hospital and two departments, deptL1 and deptL2, as
 * plain get/set pairs that store and return values unchanged.
 */
package com.pelmezo.medicreservation.model;

public class ByDesease {
	String diseaseTypeName;

	Department deptL1;

	Department deptL2;

	Hospital hospital;

	public Department getDeptL1() {
		return deptL1;
	}

	public Department getDeptL2() {
		return deptL2;
	}

	public String getDiseaseTypeName() {
		return diseaseTypeName;
	}

	public Hospital getHospital() {
		return hospital;
	}

	public void setDeptL1(Department deptL1) {
		this.deptL1 = deptL1;
	}

	public void setDeptL2(Department deptL2) {
		this.deptL2 = deptL2;
	}

	public void setDiseaseTypeName(String diseaseTypeName) {
		this.diseaseTypeName = diseaseTypeName;
	}

	public void setHospital(Hospital hospital) {
		this.hospital = hospital;
	}
}
