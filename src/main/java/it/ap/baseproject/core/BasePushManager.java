/*
 * Builds and posts a local notification through chained setters for intent, sound, text and title.
 * The setters and launch all use mBuilder, which this class never creates, so a subclass must
 * assign it before any of them run.
 */
package it.ap.baseproject.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import it.ap.baseproject.BasePushRegistration;

public abstract class BasePushManager extends BasePushRegistration
{
	protected NotificationCompat.Builder mBuilder;
	protected PendingIntent mContentIntent;
	protected boolean mAutoClose = true;
	
	public BasePushManager(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one PendingIntent and
	 * replace its extras.
	 */
	public BasePushManager setIntent(Intent intent)
	{
		mContentIntent =
				PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		return this;
	}
	
	public BasePushManager launch()
	{
		// setIntent must come first for a tap action. The id is always 1, so each launch replaces
		// the previous notification.
		mBuilder.setContentIntent(mContentIntent);
		// Clear the notification when it is pressed
		mBuilder.setAutoCancel(mAutoClose);
		mBuilder.setLights(Color.BLUE, 500, 500);
		long[] ls = {500,500,500, 500, 500, 500, 500, 500, 500};
		
		// Sets an ID for the notification
		int mNotificationId = 1;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = 
		        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
		return this;
	}
	
	public BasePushManager setSound(int resourceId)
	{
		// A positive id plays that resource through an android.resource URI; zero or less uses the
		// default notification sound.
		if (resourceId > 0)
		{
			mBuilder.setSound(Uri.parse("android.resource://"
		            + mContext.getPackageName() + "/" + resourceId));
		}
		else
		{
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		}
		return this;
	}
	
	public BasePushManager setText(String text)
	{
		mBuilder.setContentText(text);
		// BigTextStyle shows the full text when the notification is expanded; the content text is
		// the collapsed line.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
		
		return this;
	}
	
	public BasePushManager setTitle(String title)
	{
		mBuilder.setContentTitle(title);
		
		return this;
	}
}
