/*
 * Adds one Reservation to the success flag and error message that CommonData carries, plus a
 * nested single-string Value holder.
 */
package com.pelmezo.medicreservation.model;

public class ReservationData extends CommonData {
	Reservation reservation;

	public Reservation getReservation() {
		return reservation;
	}

	public void setReservation(Reservation reservation) {
		this.reservation = reservation;
	}

	static class Value {
		String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
