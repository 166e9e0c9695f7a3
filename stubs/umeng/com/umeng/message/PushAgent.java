package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for the Umeng push SDK. Maven Central serves a later one (com.umeng.umsdk:push), which
 * lacks the no-argument enable() the app calls. It holds only the calls the app makes; no push
 * ever arrives, so the device has no registration id.
 */
public class PushAgent {

	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public String getRegistrationId() {
		return "";
	}
}
