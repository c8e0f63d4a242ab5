/*
 * Base for the app's screens. It supplies a progress dialog and a one-button hint dialog through
 * Android's managed-dialog API, toggles an optional in-layout progress bar, and offers a logout
 * menu item. Subclasses hook in through cancelProgress, which both the progress dialog's cancel
 * button and onDestroy call. They also hook in through dialogBtnClicked, which the hint dialog's
 * confirm button calls. Hint text reaches the dialog through the Bundle passed to showDialog,
 * under KEY_HINT_TITLE and KEY_HINT_MESSAGE.
 */
package com.pelmezo.medicreservation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;

public class BaseActivity extends Activity {
	public static final int DIALOG_BASE_ID = 1;
	public static final int DIALOG_PROGRESS = 2;
	/**
	 * These ids resolve to 3 and 4; only DIALOG_PROGRESS and DIALOG_YES_HINT_MESSAGE_WITH_TITLE
	 * are built in onCreateDialog.
	 */
	public static final int DIALOG_YES_HINT_MESSAGE_WITH_TITLE = DIALOG_BASE_ID + 2;
	public static final int DIALOG_YES_HINT_MESSAGE_WITHOUT_TITLE = DIALOG_BASE_ID + 3;

	public static final String KEY_HINT_TITLE = "KEY_HINT_TITLE";
	public static final String KEY_HINT_MESSAGE = "KEY_HINT_MESSAGE";

	protected void dialogBtnClicked(int which) {
	}

	public final static int MENU_NONE = 0x00;
	public final static int MENU_LOGOUT = 0x01;
	private final static int MENU_MASK = 0xff;

	private View progressBarContainer;
	/**
	 * Defaults to showing the logout item; LoginActivity switches it off with MENU_NONE.
	 */
	private int menuFilter = MENU_LOGOUT;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_YES_HINT_MESSAGE_WITH_TITLE:
			if (args.getString(KEY_HINT_MESSAGE) != null) {
				((AlertDialog) dialog).setMessage(args.getString(KEY_HINT_MESSAGE));
				System.out.println("error: "+ args.getString(KEY_HINT_MESSAGE));
			}
			if (args.getString(KEY_HINT_TITLE) != null) {
				((AlertDialog) dialog).setTitle(args.getString(KEY_HINT_TITLE));
			}
			break;

		default:
			break;
		}
	}

	public void setProgressBarVisible(boolean visible) {
		// Looked up lazily because the view exists only after the subclass sets its layout; for
		// layouts without it, this method does nothing.
		if (progressBarContainer == null) {
			progressBarContainer = findViewById(R.id.progressBarContainer);
		}
		if (progressBarContainer != null) {
			if (visible)
				progressBarContainer.setVisibility(View.VISIBLE);
			else
				progressBarContainer.setVisibility(View.GONE);
		}
	}

	protected void cancelProgress() {
		
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getResources().getString(R.string.loading));
			progress.setIndeterminate(true);
			progress.setButton(Dialog.BUTTON_NEGATIVE,
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							cancelProgress();
						}
					});
			dialog = progress;
			break;
		case DIALOG_YES_HINT_MESSAGE_WITH_TITLE:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.hint)
					.setMessage("")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									BaseActivity.this.dialogBtnClicked(whichButton);
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_LOGOUT:
			logout();
			break;
		}

		return true;
	}

	private void logout() {
		GlobalData.logout(this);
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing LoginActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void setMenuFilter(int menu) {
		menuFilter = menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Any nonzero value in the low byte adds the logout item; MENU_NONE adds nothing.
		if ((menuFilter & MENU_MASK) != MENU_NONE) {
			menu.add(Menu.NONE, BaseActivity.MENU_LOGOUT, 0, R.string.logout);
		}
		
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When this screen is hosted as a tab inside MainMenuActivity, the parent's title is set
		// to this screen's title.
		if ((getParent() != null) && (this.getTitle() != null)) {
			getParent().setTitle(this.getTitle());
		}
	}

	@Override
	protected void onDestroy() {
		cancelProgress();

		super.onDestroy();
	}

}
