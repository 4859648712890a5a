// Stand-in for the Facebook SDK 3 Session, with only the members the game calls. No sign-in
// service is reached from here, so there is never an active session.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state = SessionState.CREATED;

	public static Session getActiveSession() {
		return null;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
