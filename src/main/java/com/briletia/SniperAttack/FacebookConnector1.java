/*
 * Keeps one Facebook session for an activity. login authorizes with the stored permissions only
 * when no session is valid, and postNow posts a message to the user's feed, first waiting for a
 * successful sign-in when needed. The auth result comes through SessionEvents listeners, which
 * postNow adds and removes.
 */
package com.briletia.SniperAttack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;

/**
 * Holds the Facebook session of a screen: signs in with the screen's permissions and posts to the
 * signed-in user's wall.
 */
public class FacebookConnector1 {
	private Facebook facebook;
	private Activity activity;
	private String[] permissions;
	/** Set to 1 once a post made by postNow went out. */
	int update = 0;

	public FacebookConnector1(String appId, Activity activity, Context context, String[] permissions) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.permissions = permissions;
	}

	public Facebook getFacebook() {
		return facebook;
	}

	// The SessionEvents auth listeners hear how the sign-in went.
	public void login() {
		if (!facebook.isSessionValid()) {
			facebook.authorize(activity, permissions);
		}
	}

	/**
	 * Errors from the request propagate to the caller; post catches them and leaves update at 0.
	 */
	public void postMessageOnWall(String msg) throws Exception {
		Bundle parameters = new Bundle();
		parameters.putString("message", msg);
		facebook.request("me/feed", parameters, "POST");
	}

	/**
	 * Posts the message, signing in first when there is no session.
	 */
	public void postNow(final String msg) {
		if (facebook.isSessionValid()) {
			post(msg);
		} else {
			// The listener removes itself on success and on failure alike, so a later sign-in
			// never posts this message again.
			SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
				public void onAuthSucceed() {
					SessionEvents.removeAuthListener(this);
					post(msg);
				}

				public void onAuthFail(String error) {
					SessionEvents.removeAuthListener(this);
				}
			});
			login();
		}
	}

	private void post(String msg) {
		try {
			postMessageOnWall(msg);
			// Reached only when the request returned without throwing.
			update = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
