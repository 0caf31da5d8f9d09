// Stand-in for the Facebook SDK's LoginButton: a press opens a local Session and hands a
// fixed test user to the UserInfoChangedCallback; a press while signed in closes the
// session and hands on null. No Facebook server is asked.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

public class LoginButton extends Button {
	private static String userId = "100001";
	private static String userName = "Facebook User";
	private static String userEmail = "fb.user@example.com";
	private UserInfoChangedCallback userInfoChangedCallback;

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
	}

	/** Sets the user that the next sign-in hands on (for tests). */
	public static void setStandInUser(String id, String name, String email) {
		userId = id;
		userName = name;
		userEmail = email;
	}

	public void setReadPermissions(List<String> permissions) {
		// The stand-in user grants every permission asked for.
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		GraphUser user = null;
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
			setText("Log in with Facebook");
		} else {
			session = new Session();
			Session.setActiveSession(session);
			session.open();
			user = new GraphUser(userId, userName, userEmail);
			setText("Log out");
		}
		if (userInfoChangedCallback != null) {
			userInfoChangedCallback.onUserInfoFetched(user);
		}
		return super.performClick();
	}
}
