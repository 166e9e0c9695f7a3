package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK, which no registry here serves. HomeActivity reports its
 * pause, resume and exit through these three calls; the stand-in records nothing.
 */
public class b {

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}

	public static void c(Context context) {
	}
}
