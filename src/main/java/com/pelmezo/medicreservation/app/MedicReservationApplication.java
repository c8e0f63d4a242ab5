/*
 * Loads the saved user into GlobalData once, when the application process starts.
 */
package com.pelmezo.medicreservation.app;

import android.app.Application;

import com.pelmezo.medicreservation.GlobalData;

public class MedicReservationApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalData.loadUser(getApplicationContext());
	}
}
