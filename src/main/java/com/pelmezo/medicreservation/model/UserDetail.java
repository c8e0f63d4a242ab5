/*
 * Profile record for one patient account: contact, home, hospital, identity card and medical card
 * details, with the account status and both card types held as Value. The fields have no access
 * modifier, so classes in this package can read and write them directly, bypassing the getters and
 * setters. The getters and setters only return or store the given reference.
 */
package com.pelmezo.medicreservation.model;

/**
 * Has no constructor and no equals or hashCode of its own, so two records with the same data are
 * still different objects, and every field starts null.
 */
public class UserDetail {
	/**
	 * 账号状态
	 */

	Value assountStatusType;

	/**
	 * Single-string wrapper used for the status and card type fields. It is public, so code
	 * outside this package, such as MyReservationActivity, can read it.
	 */
	public static class Value {
		/**
		 * Package-private, so code outside this package reaches the text only through getValue and
		 * setValue; a fresh Value holds null.
		 */
		String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * 联系人
	 */
	String contacter;

	/**
	 * 联系人电话
	 */

	String contacterTelephoneNumber;

	/**
	 * 住址
	 */

	String homeAddress;

	/**
	 * 用户电话
	 */

	String homeTelephoneNumber;

	/**
	 * 用户ID
	 */

	String userId;

	/**
	 * 所在医院的编号
	 */

	String hospitalId;
	/**
	 * 证件类型
	 */

	Value identityCardType;

	/**
	 * 证件号码
	 */

	String identityCardNo;

	/**
	 * 卡类型
	 */

	Value medicineCardType;

	/**
	 * 卡号
	 */

	String medicineCardNo;

	/**
	 * 手机号
	 */

	String mobileNumber;

	/**
	 * 家庭住址邮编
	 */

	String homeZip;

	/**
	 * 名字
	 */
	String name;

	/**
	 * Each getter returns the field as stored, or null when it was never set.
	 */
	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getMedicineCardNo() {
		return medicineCardNo;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public String getHomeTelephoneNumber() {
		return homeTelephoneNumber;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public String getContacterTelephoneNumber() {
		return contacterTelephoneNumber;
	}

	public String getContacter() {
		return contacter;
	}

	/**
	 * Returns the shared Value instance, not a copy, so setValue on it changes this record.
	 */
	public Value getAssountStatusType() {
		return assountStatusType;
	}

	public String getHomeZip() {
		return homeZip;
	}

	public String getIdentityCardNo() {
		return identityCardNo;
	}

	public Value getMedicineCardType() {
		return medicineCardType;
	}
	
	public Value getIdentityCardType() {
		return identityCardType;
	}
	
	
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setMedicineCardNo(String medicineCardNo) {
		this.medicineCardNo = medicineCardNo;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public void setHomeTelephoneNumber(String homeTelephoneNumber) {
		this.homeTelephoneNumber = homeTelephoneNumber;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public void setContacterTelephoneNumber(String contacterTelephoneNumber) {
		this.contacterTelephoneNumber = contacterTelephoneNumber;
	}

	public void setContacter(String contacter) {
		this.contacter = contacter;
	}

	/**
	 * Stores the reference itself; one Value passed to several records or fields is shared by all
	 * of them.
	 */
	public void setAssountStatusType(Value assountStatusType) {
		this.assountStatusType = assountStatusType;
	}

	public void setHomeZip(String homeZip) {
		this.homeZip = homeZip;
	}

	public void setIdentityCardNo(String identityCardNo) {
		this.identityCardNo = identityCardNo;
	}

	public void setMedicineCardType(Value medicineCardType) {
		this.medicineCardType = medicineCardType;
	}
	
	public void setIdentityCardType(Value identityCardType) {
		this.identityCardType = identityCardType;
	}
}
