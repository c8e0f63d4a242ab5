/*
 * Groups a username, password and captcha with a nested RegisterAccountInfo for the remaining
 * details, each exposed by a plain getter and setter with no checks or conversion.
 */
package com.pelmezo.medicreservation.model;

public class RegisterAccount {
	private String username;
	
	private String password;

	private RegisterAccountInfo userInfo;

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public RegisterAccountInfo getUserInfo() {
		return userInfo;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserInfo(RegisterAccountInfo userInfo) {
		this.userInfo = userInfo;
	}
	
	private String captcha;

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
