/*
 * Pairs one Expert with a success flag, a message and an isCollect flag, each behind a getter and
 * setter; setIsCollect and isCollect share one boolean.
 */
package com.pelmezo.medicreservation.model;

public class ExpertDetail {
	private Expert data;
	
	private boolean isCollect;
	
	private boolean success;
	
	private String message;
	
	public String getMessage() {
		return message;
	}

	public Expert getData() {
		return data;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(Expert data) {
		this.data = data;
	}

	public void setIsCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
