/*
 * Shows user alerts: system notifications whose sound and vibration follow the user's stored
 * settings, a bare notification for a foreground service, and two alert dialogs. sendNotification
 * relies on getNotification to apply the UserArchiveObj ring and vibrate choices. The OK button of
 * the disconnect dialog tells MDService to report the error and drop the connection.
 */
package tw.com.telnorio.gloryknit.plusmd.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import java.util.Random;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;

public class RemindUtil { 

	public static void sendNotification(Context context, String title, String content) {


		// Title and content are joined with a colon and used only as the content title.
		Notification notification = getNotification(context, title + ":" + content); 

		Random ran = new Random();
		// The id falls between 5 and 100000003, so each call normally posts a new notification
		// instead of replacing an earlier one.
		int notificationid = ran.nextInt(99999999) + 5;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationid, notification);

	}

	public static Notification getStartForegroundNotification(Context context ){
		Notification notification;
		// build() is used from Jelly Bean on; older releases fall back to getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context);  
			// No icon, title or text is set on this builder.
			notification = builder.build();
		} else {
			Notification.Builder builder = new Notification.Builder(context);  
			notification = builder.getNotification();
		}
		return notification;
	}



	/**
	 * A ring choice of 1 plays the default sound, 2 plays the sound at the stored URI, and any
	 * other value adds no sound.
	 */
	private static Notification getNotification(Context context, String title) {
		UserArchiveObj userArchive = new UserArchiveObj(context);
		if (userArchive == null)
			userArchive = new UserArchiveObj(context);

		int ringtoneChoice = userArchive.getRing(); 

		Notification notification;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.mipmap.ic_launcher);

			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
			builder.setLargeIcon(bm);

			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);
			builder.setContentTitle(title);

			if (userArchive.isVibrate())
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			// setDefaults replaces the flags set on the line above, so the vibrate flag is added
			// again here when vibration is on.
			if (ringtoneChoice != 0 && ringtoneChoice == 1)
				builder.setDefaults(Notification.DEFAULT_SOUND | (userArchive.isVibrate() ? Notification.DEFAULT_VIBRATE : 0));
			else if (ringtoneChoice != 0 && ringtoneChoice == 2) {
				String ringtoneString = userArchive.getRingUri();
				Uri uri = Uri.parse(ringtoneString);
				builder.setSound(uri);
			}

			notification = builder.build();
		} else {
			// This branch sets no large icon and no auto-cancel, unlike the branch above.
			Notification.Builder builder = new Notification.Builder(context).setContentTitle(title).setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis());
			if (userArchive.isVibrate())
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			if (ringtoneChoice != 0 && ringtoneChoice == 1)
				builder.setDefaults(Notification.DEFAULT_SOUND | (userArchive.isVibrate() ? Notification.DEFAULT_VIBRATE : 0));
			else if (ringtoneChoice != 0 && ringtoneChoice == 2) {
				String ringtoneString = userArchive.getRingUri();
				Uri uri = Uri.parse(ringtoneString);
				builder.setSound(uri);
			}
			notification = builder.getNotification();
		}

		return notification;
	}

	public static void showOkDialog(final Context context, String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
		.setPositiveButton(context.getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss();
			}
		}).show();
	}

	public static void showDisconnectDialog(final Context mContext,String title,String msg) {


		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(mContext.getResources().getString(R.string.ok),new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) { 

				dialog.dismiss();
				// The error broadcast goes out before the disconnect request. The disconnect is
				// skipped when MDService.mService holds no instance.
				MDService.systemActionBroadcast(mContext, MDService.ACTION_CONNECTED_ERROR);  

				if (MDService.mService != null) { 
					MDService.mService.disconnect();
				}
			} 
		})
		.setNegativeButton(
				mContext.getResources().getString(R.string.dialog_cancel_name),new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					} 
				}).show();
	} 
}
