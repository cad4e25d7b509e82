/*
 * Keeps counters and alarm state in SharedPreferences and raises warning dialogs from the sensor
 * readings that LogicUtil passes in. Motion is summed over 30-second windows and logged through
 * Dao as awake or sleep. Humidity is checked against a stored baseline and against the value
 * recorded at the last confirmed change. Acceleration is checked against a stored reference.
 * Warnings go through showDialog, which keeps one static WarningDialog and posts to handler; every
 * close path resets it to null, and the diaper dialog also writes the next check time and BV1 that
 * upChangeCountRecord reads.
 */
package tw.com.telnorio.gloryknit.plusmd.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import java.util.Date;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.WarningDialog;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.setting.SettingNotifyTimeActivity;

public class SpToCount {

	private static SharedPreferences settings;
	/**
	 * Preferences file for the motion window; the humidity and G state live in the separate CHANGE
	 * and G files.
	 */
	private static final String countPrefsName = "tw.com.telnorio.gloryknit.plusmd.Count";
	private static final String countSum = "COUNTSUM";
	private static final String endTime = "ENDTIME";

	public static final String changeEndTime = "CHANGE_ENDTIME";
	private static final String changeHumidityValue = "CHANGE_HUMIDITY_VALUE";
	public static final String CHANGE = "CHANGE";

	/**
	 * Humidity recorded when a change was confirmed in the diaper dialog; 0 means none.
	 */
	private static final String BV1 = "BV1";

	public static final String G = "G";
	public static final String XG = "XG";
	public static final String YG = "YG";
	public static final String ZG = "ZG";
	/**
	 * Any axis at or above this value, after LogicUtil divides by 1000, counts as a jolt.
	 */
	private static final double gInit = 3.5;

	/**
	 * In seconds: 30 for a motion window and 120 before the first humidity check.
	 */
	private static final int upTime = 30;
	private static final int upLTime = 30 * 4;
	/**
	 * Percent humidity that warns at once when no baseline is stored.
	 */
	private static final int oneHumidity = 80;

	/**
	 * Shared Dao, created on first use by each entry point and by the change handlers.
	 */
	public static Dao dao;

	/**
	 * Cached on first use and reused by every later call, including the dialog handlers.
	 */
	private static UserArchiveObj userArchive;


	/**
	 * Counts motion in 30-second windows. The first call opens a window seeded with motion. When a
	 * window has ended, more than 2 counts records awake and otherwise sleep, then a new window
	 * starts, seeded with the motion passed on that closing call.
	 */
	public static void upMotionCountRecord(Context context, int motion) {

		if (dao == null)
			dao = new Dao(context);

		if (userArchive == null)
			userArchive = new UserArchiveObj(context);

		Date nowDateTime = new Date();

		settings = context.getSharedPreferences(countPrefsName, 0);
		long endDateTime = settings.getLong(endTime, 0);  
		// Candidate end of a new window, 30000 ms from now. It is stored only when a window starts
		// or restarts.
		long new_endDateTime = new Date(nowDateTime.getTime() + 1000 * upTime).getTime();

		if (endDateTime == 0) {
			settings.edit().putLong(endTime, new_endDateTime).commit();
			settings.edit().putInt(countSum, motion).commit();
		} else {

			// True once the current time, compared to the second, has reached the stored end.
			boolean open = DateUtil.compare(nowDateTime, new Date(endDateTime));

			int countSum_int = settings.getInt(countSum, 0);
			if (open) {
				// For example, motions of 1, 0 and 2 during a window sum to 3, so the closing call
				// logs awake; a sum of 2 logs sleep. The record carries the closing call's time.
				if (countSum_int > 2) {// 醒來
					dao.upAwakeCount(Dao.sdf.format(nowDateTime));
				} else {// 睡覺
					dao.upSleepCount(Dao.sdf.format(nowDateTime));
				}	
				settings.edit().putLong(endTime, new_endDateTime).commit();
				settings.edit().putInt(countSum, motion).commit();
			} else {// 累積
				// Inside a window, motion only adds to the sum.
				settings.edit().putInt(countSum, countSum_int + motion).commit();
			}	 
		}
	}

	public static void upChangeCountRecord(Context context, String receiveData) {

		if (dao == null)
			dao = new Dao(context);

		if (userArchive == null)
			userArchive = new UserArchiveObj(context);

		// A percent sign is dropped. Other text that is not numeric throws NumberFormatException.
		Float humidityValue = Float.valueOf(receiveData.replace("%", ""));

		Date nowDateTime = new Date();

		long endDateTime = context.getSharedPreferences(CHANGE, 0).getLong(changeEndTime, 0);
		long new_endDateTime = new Date(nowDateTime.getTime() + 1000 * upLTime).getTime();

		// The first call only arms the timer for 120 s from now and performs no check.
		if (endDateTime == 0) {
			context.getSharedPreferences(CHANGE, 0).edit().putLong(changeEndTime, new_endDateTime).commit();
			return;
		}

		// This method never moves changeEndTime once it has passed, so every later reading is
		// checked until a dialog handler writes a new end time.
		boolean ready = DateUtil.compare(nowDateTime, new Date(endDateTime));

		if (!ready)
			return;

		float humidityValueSpec = context.getSharedPreferences(CHANGE, 0).getFloat(changeHumidityValue, 0);

		// A stored baseline is raised by the user's humidity remind margin, while 0 stays 0 and
		// means no baseline yet. For example, a baseline of 60 with a margin of 10 gives 70, so a
		// reading of 72 warns and 70 does not.
		if (humidityValueSpec != 0)
			humidityValueSpec = humidityValueSpec + userArchive.getHumidityRemind();

		if (humidityValueSpec == 0) {
			// Without a baseline, a reading of 80 or more warns at once. A lower reading becomes
			// the baseline, and because humidityValueSpec stays 0 in this call, the check further
			// below cannot fire on it.
			if (humidityValue >= oneHumidity) {
				showDialog(context, WarningDialog.WARNING_DIAPER, humidityValue);
				return;
			}
			context.getSharedPreferences(CHANGE, 0).edit().putFloat(changeHumidityValue, humidityValue).commit();
		}

		float valueBV1 = context.getSharedPreferences(CHANGE, 0).getFloat(BV1, 0);

		// After a confirmed change, humidity at or above the value recorded then warns again. A
		// lower reading clears both the baseline and BV1, so the next check stores a fresh
		// baseline.
		if (valueBV1 != 0) {
			if (humidityValue >= valueBV1)
				showDialog(context, WarningDialog.WARNING_DIAPER, humidityValue);
			else {
				context.getSharedPreferences(CHANGE, 0).edit().putFloat(changeHumidityValue, 0).commit();
				context.getSharedPreferences(CHANGE, 0).edit().putFloat(BV1, 0).commit();
			}
		} else if (humidityValueSpec != 0 && humidityValue > humidityValueSpec) {
			showDialog(context, WarningDialog.WARNING_DIAPER, humidityValue);
		}

	}

	public static void gValue(Context context, Double x, Double y, Double z) {

		if (userArchive == null)
			userArchive = new UserArchiveObj(context);

		// Runs only when the user has turned on sleep sensing.
		if (!userArchive.isSleepToSense()) {
			return;
		}

		// The reference axes are stored as strings, with "0" meaning unset.
		Double xg = Double.valueOf(context.getSharedPreferences(G, 0).getString(XG, "0"));
		Double yg = Double.valueOf(context.getSharedPreferences(G, 0).getString(YG, "0"));
		Double zg = Double.valueOf(context.getSharedPreferences(G, 0).getString(ZG, "0"));

		// Readings with every axis below 3.5 are ignored. If any reference axis is unset, the
		// reading becomes the new reference. Otherwise any axis that differs from its reference
		// raises the G warning, and an identical repeat does nothing.
		if ( x >= gInit || y >= gInit || z >= gInit) { 
			if (xg == 0 || yg == 0 || zg == 0) {
				context.getSharedPreferences(G, 0).edit().putString(XG, String.valueOf(x)).commit();
				context.getSharedPreferences(G, 0).edit().putString(YG, String.valueOf(y)).commit();
				context.getSharedPreferences(G, 0).edit().putString(ZG, String.valueOf(z)).commit();
			} else { 
				if (!DateUtil.Double_equals(xg ,x) || !DateUtil.Double_equals(yg ,y) || !DateUtil.Double_equals(zg ,z)) { 	
					showDialog(context, WarningDialog.WARNING_G_VALUE);
				}
			}
		}
	}

	/**
	 * Sets the change timer, baseline, BV1 and G reference to 0. The next humidity call then
	 * re-arms its timer, and the next strong reading becomes the G reference.
	 */
	public static void re(Context context) {
		context.getSharedPreferences(CHANGE, 0).edit().putLong(changeEndTime, 0).commit();
		context.getSharedPreferences(CHANGE, 0).edit().putFloat(changeHumidityValue, 0).commit();
		context.getSharedPreferences(CHANGE, 0).edit().putFloat(BV1, 0).commit();
		context.getSharedPreferences(G, 0).edit().putString(XG, String.valueOf(0)).commit();
		context.getSharedPreferences(G, 0).edit().putString(YG, String.valueOf(0)).commit();
		context.getSharedPreferences(G, 0).edit().putString(ZG, String.valueOf(0)).commit();
	}

	/**
	 * Built when the class is first loaded, on that thread's Looper, so the class must be first
	 * used on a looper thread. arg1 selects the dialog by its WarningDialog.WARNING_ type: a change, a
	 * disconnect, SOS or a manual change. obj carries the Context.
	 */
	static Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Both showDialog overloads put the Context in obj.
			final Context mContext = (Context) msg.obj;

			// Taken when the message is handled, so the times that the buttons set count from when
			// the dialog appeared, not from the click.
			final Date nowDateTime = new Date();
			final Bundle data = msg.getData();

			// A new UserArchiveObj for each message supplies the name in the disconnect and SOS
			// texts; the change text and timer use the cached userArchive.
			UserArchiveObj muserArchive = new UserArchiveObj(mContext);
			if (userArchive == null)
				userArchive = new UserArchiveObj(mContext);

			int windowMode;

			// SDK 24 and below use a TYPE_TOAST window and later ones TYPE_PHONE; the type is
			// passed to WarningDialog.show.
			if (Build.VERSION.SDK_INT <= 24) {
				windowMode = WindowManager.LayoutParams.TYPE_TOAST;
			} else {
				windowMode = WindowManager.LayoutParams.TYPE_PHONE;
			}

			if (msg.arg1 == WarningDialog.WARNING_DIAPER) {


				String changeText = userArchive.getUserName() + mContext.getResources().getString(R.string.dialog_diaper_msg);

				warningDialog.setChangeView(
						changeText,
						new View.OnClickListener() {
							public void onClick(View arg0) { 

								// Humidity from the Bundle built in the three-argument showDialog.
								float humidityValue = data.getFloat("humidityFl");

								// The next humidity check waits the number of seconds derived from
								// the user's notify-time setting.
								int timeSec = SettingNotifyTimeActivity.userNotifyToTime(userArchive.getTimeNotify());  

								long new_endDateTime = new Date(nowDateTime.getTime() + 1000 * timeSec).getTime();

								mContext.getSharedPreferences(CHANGE, 0).edit().putLong(changeEndTime, new_endDateTime).commit();
								// BV1 holds the humidity at this change, and the following checks
								// compare against it.
								mContext.getSharedPreferences(CHANGE, 0).edit().putFloat(BV1, humidityValue).commit();

								if (dao == null)
									dao = new Dao(mContext);

								dao.upChangeCount(Dao.sdf.format(nowDateTime));

								MDService.systemActionBroadcast(mContext, MDService.ACTION_GATT_CONNECTED);

								warningDialog.dismiss();
								// Clearing the field lets showDialog create a dialog again; every
								// close path below does the same.
								warningDialog = null;
							}
						},
						new View.OnClickListener() {
							public void onClick(View v) { 

								int timeSec = SettingNotifyTimeActivity.userNotifyToTime(userArchive.getTimeNotify());   

								long new_endDateTime = new Date(nowDateTime.getTime() + 1000 * timeSec).getTime();

								// Later only postpones the next check and leaves the baseline and
								// BV1 untouched.
								mContext.getSharedPreferences(CHANGE, 0).edit().putLong(changeEndTime, new_endDateTime).commit();

								warningDialog.dismiss();
								warningDialog = null;
							}
						});

				// Cancelling behaves like Later.
				warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						int timeSec = SettingNotifyTimeActivity.userNotifyToTime(userArchive.getTimeNotify());  
						long new_endDateTime = new Date(nowDateTime.getTime() + 1000 * timeSec).getTime();
						mContext.getSharedPreferences(CHANGE, 0).edit().putLong(changeEndTime, new_endDateTime).commit();

						warningDialog.dismiss();
						warningDialog = null;
					}
				});

				warningDialog.show(windowMode);

				RemindUtil.sendNotification(mContext, mContext.getResources().getString(R.string.dialog_change_title), changeText);

			} else if (msg.arg1 == WarningDialog.WARNING_DISCONNECTED) {

				String disconnectedText = mContext.getResources().getString(R.string.dialog_disconnected_msg_l1) + muserArchive.getUserName()
						+ mContext.getResources().getString(R.string.dialog_disconnected_msg_l2);


				warningDialog.setHintView(disconnectedText,
						new View.OnClickListener() {
					public void onClick(View v) { 

						warningDialog.dismiss();
						warningDialog = null;
					} 
				});

				warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						warningDialog.dismiss();
						warningDialog = null;
					}
				});

				warningDialog.show(windowMode);
				RemindUtil.sendNotification(mContext, mContext.getResources().getString(R.string.dialog_hint_title), disconnectedText);

			} else if (msg.arg1 == WarningDialog.WARNING_G_VALUE) {

				String warningText = mContext.getResources().getString(R.string.dialog_sos_msg_l1) + muserArchive.getUserName()
						+ mContext.getResources().getString(R.string.dialog_sos_msg_l2);

				warningDialog.setGWarningView(warningText,
						new View.OnClickListener() {
					public void onClick(View v) { 
						// The button and cancel both send ACTION_SET_CHARACTERISTIC as a
						// broadcast.
						Intent sos = new Intent(MDService.ACTION_SET_CHARACTERISTIC);
						mContext.sendBroadcast(sos);
						warningDialog.dismiss();
						warningDialog = null;
					} 
				});

				warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						Intent sos = new Intent(MDService.ACTION_SET_CHARACTERISTIC);
						mContext.sendBroadcast(sos);
						warningDialog.dismiss();
						warningDialog = null;
					}
				});

				warningDialog.show(windowMode);

				// The G reference is cleared as soon as the dialog is shown, so gValue takes the
				// next strong reading as a new reference.
				mContext.getSharedPreferences(G, 0).edit().putString(XG, String.valueOf(0)).commit();
				mContext.getSharedPreferences(G, 0).edit().putString(YG, String.valueOf(0)).commit();
				mContext.getSharedPreferences(G, 0).edit().putString(ZG, String.valueOf(0)).commit();

				RemindUtil.sendNotification(mContext, mContext.getResources().getString(R.string.dialog_sos_title), warningText);
			} else if (msg.arg1 == WarningDialog.WARNING_USER_DIAPER) {

				warningDialog.setUserChangeView(
						new View.OnClickListener() {
							public void onClick(View arg0) { 

								if (dao == null)
									dao = new Dao(mContext);

								// Logs a change stamped with the time the message was handled.
								dao.upChangeCount(Dao.sdf.format(nowDateTime));

								warningDialog.dismiss();
								warningDialog = null;


								// 單機更換沒有排程變更更換時間
								MDService.systemActionBroadcast(mContext, MDService.ACTION_GATT_CONNECTED);
							}
						},
						new View.OnClickListener() {
							public void onClick(View v) { 
								warningDialog.dismiss();
								warningDialog = null;
							}
						});

				warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						warningDialog.dismiss();
						warningDialog = null;
					}
				});

				warningDialog.show(windowMode);
				RemindUtil.sendNotification(mContext, mContext.getResources().getString(R.string.dialog_change), "");
			}

			// Returning false lets the Handler also run its own handleMessage after this callback.
			return false;
		}
	});

	/**
	 * Non-null from the moment showDialog is called until the dialog is closed; while it is set,
	 * further showDialog calls do nothing.
	 */
	public static WarningDialog warningDialog;

	/**
	 * The dialog is created on the caller's thread, and a short-lived thread then sends the
	 * message so the dialog is filled in and shown on the handler's looper. humidityFl must not be
	 * null, because putFloat unboxes it.
	 */
	public static void showDialog(final Context mContext, final int position, final Float humidityFl) {

		if (warningDialog == null) {
			warningDialog = new WarningDialog(mContext);
			final Bundle data = new Bundle();
			data.putFloat("humidityFl", humidityFl);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = position;
					msg.setData(data);
					msg.obj = mContext;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Same as above for warnings that carry no humidity, such as the G warning; the handler then
	 * sees an empty Bundle.
	 */
	public static void showDialog(final Context mContext, final int position) {

		if (warningDialog == null) {
			warningDialog = new WarningDialog(mContext);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = position;
					msg.obj = mContext;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
