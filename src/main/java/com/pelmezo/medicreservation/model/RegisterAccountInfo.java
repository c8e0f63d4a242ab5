/*
 * Plain holder for a hospital id, a name, a mobile number and two card type and number pairs, with
 * getters and setters that store and return values unchanged.
 */
package com.pelmezo.medicreservation.model;

public class RegisterAccountInfo {
	String hospitalId;
	
	/**
	 * Any int is accepted for either card type; this class keeps no mapping from the numbers to
	 * card kinds.
	 */
	int MedicineCardType;

	String MedicineCardNo;
	
	int IdentityCardType;

	String IdentityCardNo;
	
	String name;
	
	String MobileNumber;
	
	
	public String getHospitalId() {
		return hospitalId;
	}

	public int getMedicineCardType() {
		return MedicineCardType;
	}

	public String getMedicineCardNo() {
		return MedicineCardNo;
	}

	public int getIdentityCardType() {
		return IdentityCardType;
	}

	public String getIdentityCardNo() {
		return IdentityCardNo;
	}

	public String getName() {
		return name;
	}

	public String getMobileNumber() {
		return MobileNumber;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setMedicineCardType(int medicineCardType) {
		MedicineCardType = medicineCardType;
	}

	public void setMedicineCardNo(String medicineCardNo) {
		MedicineCardNo = medicineCardNo;
	}

	public void setIdentityCardType(int identityCardType) {
		IdentityCardType = identityCardType;
	}

	public void setIdentityCardNo(String identityCardNo) {
		IdentityCardNo = identityCardNo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	
}
