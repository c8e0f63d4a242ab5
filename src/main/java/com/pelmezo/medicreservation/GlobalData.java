package com.pelmezo.medicreservation;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmezo.medicreservation.model.User;

/**
 * Holds the logged-in user for the whole process in a static field, backed by one private
 * SharedPreferences file.
 */
public class GlobalData {
	/**
	 * The server's address. The system property medicreservation.host points it elsewhere, for
	 * example at a server on this machine.
	 */
	public static final String HOST = System.getProperty("medicreservation.host",
			"http://203.0.113.10:8080/HospitalServer");
	private static User user;

	private static final String KEY_PREF_USERNAME = "KEY_PREF_USERNAME";
	private static final String KEY_PREF_PASSWORD = "KEY_PREF_PASSWORD";
	private static final String KEY_PREF_USERID = "KEY_PREF_USERID";
	private static final String KEY_PREF_USERINFO = "PREF_USERINFO";

	public static void setUser(User user) {
		GlobalData.user = user;
	}

	public static User getUser() {
		return user;
	}

	/**
	 * This method retrieves User information from internal storage and load
	 * them to membor variable <code>user</code>.
	 */
	public static void loadUser(Context ctx) {
		SharedPreferences sa = ctx.getSharedPreferences(KEY_PREF_USERINFO,
				Context.MODE_PRIVATE);
		String userName = sa.getString(KEY_PREF_USERNAME, "");
		String userId = sa.getString(KEY_PREF_USERID, "");

		// The user is set only when the stored name and id are present and non-empty. Otherwise
		// the current user is left as it was, which may be null. After logout the keys are gone,
		// so the defaults are empty and nothing is loaded.
		if (isValid(userName) && isValid(userId)) {
			User user = new User();
			user.setUserName(userName);
			user.setUserId(userId);
			GlobalData.setUser(user);
		}
	}

	/**
	 * Null and empty both count as missing.
	 */
	private static boolean isValid(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * A user must already be set through setUser or loadUser. A null user throws here.
	 */
	public static void saveUser(Context ctx) {
		SharedPreferences sa = ctx.getSharedPreferences(KEY_PREF_USERINFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sa.edit();
		editor.putString(KEY_PREF_USERNAME, user.getUserName());
		// the password is not kept on the device; the saved name and id keep the user logged in
		editor.remove(KEY_PREF_PASSWORD);
		editor.putString(KEY_PREF_USERID, user.getUserId());
		// commit writes synchronously, so a loadUser right after this sees the new values.
		editor.commit();
	}

	public static void logout(Context ctx) {
		SharedPreferences sa = ctx.getSharedPreferences(KEY_PREF_USERINFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sa.edit();
		editor.remove(KEY_PREF_USERNAME);
		editor.remove(KEY_PREF_PASSWORD);
		editor.remove(KEY_PREF_USERID);
		editor.commit();
		// The in-memory user is also cleared, so getUser returns null until the next login.
		user = null;
	}

	public final static String DEPARTMENT_ID = "DEPARTMENT_ID";
	public final static String WORK_DATE_ID = "WORK_DATE_ID";
	public final static String WORK_TIME_ID = "WORK_TIME_ID";
	public final static String FEE_ID = "FEE_ID";
	public final static String TEMPLATE_ID = "TEMPLATE_ID";
	public final static String DATE_TIMEMILL = "DATE_TIMEMILL";
	public final static String TIME_TIMEMILL = "TIME_TIMEMILL";
	public final static String HOSPITAL_ID = "HOSPITAL_ID";
	public final static String EXPERET_ID = "EXPERET_ID";
	public final static String HOSPITAL_NAME = "HOSPITAL_NAME";
	public final static String DEPARTMENT_NAME = "DEPARTMENT_NAME";
	public final static String EXPERET_NAME = "EXPERET_NAME";
	public final static String SEARCH_KEYWORD = "SEARCH_KEYWORD";
	public final static String IS_FROM_SEARCH = "IS_FROM_SEARCH";
	public final static String STATUS = "STATUS";
	public final static String RESERVATION_TIME_ID = "RESERVATION_TIME_ID";
	public final static String HOSPITAL_NAME_ID = "HOSPITAL_NAME_ID";
	public final static String DEPARTMENT_NAME_ID = "DEPARTMENT_NAME_ID";
	public final static String EXPERT_NAME_ID = "EXPERT_NAME_ID";
}
