// Stand-in for the host's delivery of a result to startIntentSenderForResult (the Play store's
// purchase screen opened by a BUY_INTENT): the system starts the screen the intent sender opens and,
// once it finishes, hands what it set back to the caller's onActivityResult; Robolectric only
// records the request (listed in robolectric.properties).
package com.alrorix.myambrogio.host;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

@Implements(Activity.class)
public class IntentSenderResultShadow extends ShadowActivity {

	@Implementation
	@Override
	public void startIntentSenderForResult(IntentSender sender, final int requestCode, Intent fillInIntent, int flagsMask,
			int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		super.startIntentSenderForResult(sender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
		// The result arrives only when the main looper runs this post, and it is taken from the
		// next activity the app asked to start (via Host.next()), whereas Android returns what the
		// sender's own activity set.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Activity screen = Host.next();
					callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
