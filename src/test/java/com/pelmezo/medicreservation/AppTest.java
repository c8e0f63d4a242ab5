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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.hospitalserver.HospitalServer;
import com.pelmezo.medicreservation.activity.LoginActivity;
import com.pelmezo.medicreservation.activity.MainMenuActivity;
import com.pelmezo.medicreservation.activity.StartUpActivity;
import com.pelmezo.medicreservation.model.Expert;
import com.pelmezo.medicreservation.model.User;
import com.pelmezo.widget.Pull2RefreshView;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** Starts the app with the demo user saved, as after an earlier login: it goes to the main menu. */
	protected static MainMenuActivity mainMenu() {
		User user = new User();
		user.setUserName("demo");
		user.setPassword("123456");
		user.setUserId("U1");
		GlobalData.setUser(user);
		GlobalData.saveUser(RuntimeEnvironment.getApplication());
		GlobalData.setUser(null);
		GlobalData.loadUser(RuntimeEnvironment.getApplication());
		LoginActivity login = next(Robolectric.setupActivity(StartUpActivity.class), LoginActivity.class);
		assertTrue(login.isFinishing());
		MainMenuActivity menu = next(login, MainMenuActivity.class);
		waitFor(() -> tab(menu).findViewById(R.id.progressBarContainer).getVisibility() != View.VISIBLE);
		return menu;
	}

	/** The activity of the main menu's current tab. */
	protected static Activity tab(MainMenuActivity menu) {
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	/** Checks one of the main menu's bottom radio buttons, as a tap does. */
	protected static Activity tab(MainMenuActivity menu, int radio) {
		click(menu, radio);
		return tab(menu);
	}

	/** Waits until the screen's list has rows, and returns the text of each. */
	protected static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i).toString());
		return rows;
	}

	/** The experts that a screen's pull-to-refresh list shows, once its request is done. */
	protected static List<String> experts(Activity screen) {
		ListView list = ((Pull2RefreshView) screen.findViewById(R.id.pullToRefreshListView)).getListView();
		waitFor(() -> screen.findViewById(R.id.progressBarContainer).getVisibility() != View.VISIBLE);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof Expert)
				names.add(((Expert) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** Taps a row of the screen's list and starts the activity that it asks for. */
	protected static <T extends Activity> T tapRow(Activity activity, int position, Class<T> next) {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		list.performItemClick(null, position, position);
		return next(activity, next);
	}

	/** The first view of that type in the tree, depth first. */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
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

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(android.R.id.content), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a hint dialog to show and returns its message; the dialog stays. */
	protected static String hint() {
		return shadowOf(hintDialog()).getMessage().toString();
	}

	/** Waits for a hint dialog to show and returns it; the next call waits for the next one. */
	protected static AlertDialog hintDialog() {
		AlertDialog[] hint = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing())
					hint[0] = (AlertDialog) dialog;
			return hint[0] != null;
		});
		ShadowDialog.reset();
		return hint[0];
	}

	protected static boolean visible(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}
}
