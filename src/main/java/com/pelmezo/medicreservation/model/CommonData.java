package com.pelmezo.medicreservation.model;

/**
 * The server's common answer: whether the call succeeded, and its message.
 */
public class CommonData {
	private boolean isSuccess;
	private String errorMessage;

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
