/*
 * Mutable data holder for one account: user name and password, identity and medical card numbers,
 * contact and home details, and three coded fields held as UserDetail.Value. Every field is
 * private and starts as null. Each is read and written only through its plain getter and setter,
 * which store or return the given reference with no check, copy or trimming. It carries the same
 * profile fields as UserDetail plus userName and password, and both types share the Value wrapper.
 */
package com.pelmezo.medicreservation.model;

import com.pelmezo.medicreservation.model.UserDetail.Value;

public class User {

	/**
	 * userName and password exist here but not in UserDetail; the setters keep both strings
	 * exactly as given.
	 */
	private String userName;

	private String password;

	private String userId;

	private String contacter;

	/**
	 * Value is UserDetail's public nested type, shared with the other models.
	 */
	private Value assountStatusType;

	/**
	 * identityCardType, medicineCardType and assountStatusType hold a Value rather than a String,
	 * so their text is read through getValue. A null field and a Value whose text is null are two
	 * different cases a caller must check separately.
	 */
	private Value identityCardType;

	private String contacterTelephoneNumber;

	private Value medicineCardType;

	private String homeAddress;

	private String homeTelephoneNumber;

	private String hospitalId;

	private String identityCardNo;

	private String medicineCardNo;

	private String mobileNumber;

	private String homeZip;

	private String name;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContacter() {
		return contacter;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	public String getContacterTelephoneNumber() {
		return contacterTelephoneNumber;
	}

	public void setContacterTelephoneNumber(String contacterTelephoneNumber) {
		this.contacterTelephoneNumber = contacterTelephoneNumber;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getHomeTelephoneNumber() {
		return homeTelephoneNumber;
	}

	public void setHomeTelephoneNumber(String homeTelephoneNumber) {
		this.homeTelephoneNumber = homeTelephoneNumber;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getIdentityCardNo() {
		return identityCardNo;
	}

	public void setIdentityCardNo(String identityCardNo) {
		this.identityCardNo = identityCardNo;
	}

	public String getMedicineCardNo() {
		return medicineCardNo;
	}

	public void setMedicineCardNo(String medicineCardNo) {
		this.medicineCardNo = medicineCardNo;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getHomeZip() {
		return homeZip;
	}

	public void setHomeZip(String homeZip) {
		this.homeZip = homeZip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored Value itself, so calling setValue on the result changes what this User
	 * holds.
	 */
	public Value getAssountStatusType() {
		return assountStatusType;
	}

	public void setAssountStatusType(Value assountStatusType) {
		this.assountStatusType = assountStatusType;
	}

	public Value getIdentityCardType() {
		return identityCardType;
	}

	public void setIdentityCardType(Value identityCardType) {
		this.identityCardType = identityCardType;
	}

	public Value getMedicineCardType() {
		return medicineCardType;
	}

	public void setMedicineCardType(Value medicineCardType) {
		this.medicineCardType = medicineCardType;
	}
}
