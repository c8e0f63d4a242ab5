/*
 * Holds one reservation as mutable properties: the reservation, resource and user ids, the user
 * name, queue number, status, operation, a cancellable flag, the submit time as text and as a
 * long, and a ReservationTimeTemplate.
 */
package com.pelmezo.medicreservation.model;

public class Reservation {
	/**
	 * The fields have package access, so other classes in the model package can read or write them
	 * directly and bypass the accessors.
	 */
	boolean cancellable;

	String operation;

	String queueNumber;

	String reservationId;

	String resourceId;

	/**
	 * Held by reference: the getter returns the very object that was set, so a change to that
	 * object also shows through this reservation.
	 */
	ReservationTimeTemplate resourceTemplate;
	
	String status;

	/**
	 * Set separately from submitTimeMills; nothing here derives one from the other or keeps the
	 * two in step.
	 */
	String submitTime;

	long submitTimeMills;

	String userName;

	String userId;

	public boolean isCancellable() {
		return cancellable;
	}

	public String getOperation() {
		return operation;
	}

	public String getQueueNumber() {
		return queueNumber;
	}

	public String getReservationId() {
		return reservationId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public ReservationTimeTemplate getResourceTemplate() {
		return resourceTemplate;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setQueueNumber(String queueNumber) {
		this.queueNumber = queueNumber;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceTemplate(
			ReservationTimeTemplate resourceTemplate) {
		this.resourceTemplate = resourceTemplate;
	}
	
	public String getStatus() {
		return status;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public long getSubmitTimeMills() {
		return submitTimeMills;
	}

	public String getUserName() {
		return userName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setSubmitTimeMills(long submitTimeMills) {
		this.submitTimeMills = submitTimeMills;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
