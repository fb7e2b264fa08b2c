/*
 * Fetches the active session's friend list and delivers it through a Handler bound to the
 * activity's main looper, after any messages already queued.
 */
package it.ap.baseproject.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class FacebookUtils {

	/**
	 * Hands the signed-in user's friends (List<GraphUser>, null when nobody is signed in) to the
	 * callback as Message.obj, on the activity's main thread.
	 */
	public static void getFriends(Handler.Callback callback, Activity activity) {
		List<GraphUser> friends = Session.getActiveSession().getFriends();
		// Message.obtain takes a message from the pool. what stays 0, so the callback can tell
		// this message only by its obj.
		Message msg = Message.obtain();
		msg.obj = friends;
		new Handler(activity.getMainLooper(), callback).sendMessage(msg);
	}
}
