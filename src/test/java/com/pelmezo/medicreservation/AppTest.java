package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.hospitalserver.HospitalServer;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app against the server's stand-in, which runs on the port that the build's
 * medicreservation.host setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static HospitalServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null)
			server = new HospitalServer(URI.create(GlobalData.HOST).getPort());
		server.reset();
		GlobalData.setUser(null);
	}

	/** Runs the main looper until the condition holds, while requests go on in the background. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity that the given one asked for, and waits for its first request. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a hint dialog to show and returns its message; the dialog stays. */
	protected static String hint() {
		waitFor(() -> hintDialog() != null);
		String message = shadowOf(hintDialog()).getMessage().toString();
		ShadowDialog.reset();
		return message;
	}

	protected static AlertDialog hintDialog() {
		AlertDialog hint = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
				hint = (AlertDialog) dialog;
		return hint;
	}

	protected static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}
}
