package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK. Maven Central serves it (com.umeng.umsdk), but its
 * obfuscated classes fail the Java 17 verifier under Robolectric. HomeActivity reports its pause,
 * resume and exit through these three calls; the stand-in records nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
