// Stand-in for the Facebook SDK: no account and no network. Signing in succeeds at once and tells
// the auth listeners; a wall post is kept in posts and logged as posted.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class Facebook {
	public static final List<String> posts = new ArrayList<String>();
	private boolean sessionValid;

	public Facebook(String appId) {}

	/**
	 * Signs in at once with no dialog, unlike the SDK, which asks the user to sign in first.
	 */
	public void authorize(Activity activity, String[] permissions) {
		sessionValid = true;
		SessionEvents.onLoginSuccess();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public String logout(Context context) throws MalformedURLException, IOException {
		sessionValid = false;
		return "true";
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		if (!sessionValid) {
			throw new IOException("not signed in");
		}
		posts.add(parameters.getString("message"));
		Log.i("Facebook", "posted to " + graphPath + ": " + parameters.getString("message"));
		return "{\"id\":\"" + posts.size() + "\"}";
	}
}
