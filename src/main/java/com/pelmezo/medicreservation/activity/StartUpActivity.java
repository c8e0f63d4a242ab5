/*
 * Forwards to the login screen both when created and whenever it receives a new intent, and does
 * not finish itself.
 */
package com.pelmezo.medicreservation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartUpActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startUp();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		startUp();
	}
	
	private void startUp() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	
}
