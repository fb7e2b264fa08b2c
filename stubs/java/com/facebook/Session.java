// Stand-in for the Facebook SDK's Session, not served by any registry. Nobody is signed in until a
// test's or try's own call Session.signIn(me, friends); Session.signOut() ends it. The stand-in has
// no sign-in screen, so no activity result is ever its own.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static final Session active = new Session();

	private volatile GraphUser user;
	private volatile List<GraphUser> friends;

	/**
	 * Always the same object and never null, unlike the SDK, which gives null while no session is
	 * active.
	 */
	public static Session getActiveSession() {
		return active;
	}

	/** Stand-in only: signs a profile in, with its friends (null: none). */
	public static synchronized void signIn(GraphUser me, List<GraphUser> friends) {
		active.friends = friends == null ? new ArrayList<GraphUser>() : new ArrayList<GraphUser>(friends);
		active.user = me;
	}

	/** Stand-in only: nobody signed in. */
	public static synchronized void signOut() {
		active.user = null;
		active.friends = null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return user != null;
	}

	public GraphUser getUser() {
		return user;
	}

	public List<GraphUser> getFriends() {
		return user == null ? null : friends;
	}
}
