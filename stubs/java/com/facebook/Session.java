// Stand-in for the Facebook SDK's Session: a local sign-in session that the LoginButton
// opens; no Facebook server is asked. Status changes go to the callbacks of the
// UiLifecycleHelpers that are live.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Session {
	static final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private static Session activeSession;
	private SessionState state = SessionState.CLOSED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public void open() {
		setState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
