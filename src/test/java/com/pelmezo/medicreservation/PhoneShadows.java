/*
 * Robolectric shadow classes that send the activity's managed-dialog calls to the framework's own
 * implementation, and that replace the local activity manager behind tab hosts with one that
 * builds, pauses and resumes a real activity per tab. The shadows for TabActivity, TabHost and
 * TabSpec declare no @Implementation methods, so registering them displaces the stock shadows and
 * lets the framework code run.
 */
package com.pelmezo.medicreservation;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's stock shadows fake the managed dialogs and the tab host; these let the
 * platform's own code run instead, so the app's hint dialogs show and its tabs start their
 * activities, as on a phone.
 */
public class PhoneShadows {

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void showDialog(int id);

		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}

	/**
	 * Each override hands the call unchanged to the real method, so onCreateDialog and the
	 * platform's dialog bookkeeping run as on a device.
	 */
	@Implements(Activity.class)
	public static class HintDialogActivity extends ShadowActivity {
		@RealObject
		Activity activity;

		@Implementation
		protected void showDialog(int id) {
			reflector(ActivityReflector.class, activity).showDialog(id);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(ActivityReflector.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(ActivityReflector.class, activity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(ActivityReflector.class, activity).removeDialog(id);
		}
	}

	/**
	 * Extends the dialog shadow so activities hosting tabs keep the real dialog behaviour too.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends HintDialogActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Starts each tab's activity, and pauses and resumes them as the tabs switch. */
	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		/**
		 * One controller per tab id, so switching back to a tab reuses its activity instead of
		 * building a new one.
		 */
		private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<>();
		private ActivityController<? extends Activity> current;
		/**
		 * Whether the current tab's activity is paused; dispatchPause and dispatchResume check it
		 * so neither lifecycle call is repeated.
		 */
		private boolean paused;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A different or new tab pauses the previous activity, builds the new one on first use
			// and marks it paused so the dispatchResume below resumes it; reopening the current
			// tab only resumes it if paused. Example with tabs A, B, A: A is built and resumed, A
			// is paused while B is built and resumed, then B is paused and the same A controller
			// is resumed.
			ActivityController<? extends Activity> tab = tabs.get(id);
			if (tab == null || tab != current) {
				dispatchPause(false);
				if (tab == null) {
					// The class comes from the intent's component, so the tab intent must name an
					// explicit activity class.
					Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
							.asSubclass(Activity.class);
					// Create, start and postCreate stop just short of resume, which dispatchResume
					// then performs.
					tab = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
					tabs.put(id, tab);
				}
				current = tab;
				paused = true;
			}
			dispatchResume();
			return tab.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// An id that was never started gives null.
			return tabs.containsKey(id) ? tabs.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && paused) {
				current.resume();
				paused = false;
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && !paused) {
				current.pause();
				paused = true;
			}
		}
	}
}
