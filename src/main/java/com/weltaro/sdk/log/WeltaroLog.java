/*
 * Logs under the tag "weltaro", gated by a static currentLevel. Each method writes to
 * android.util.Log only when the message is non-null and the number of currentLevel reaches that
 * method's threshold.
 */
package com.weltaro.sdk.log;

import android.util.Log;

public final class WeltaroLog {
	/**
	 * Levels are ordered by their number, from NON at 0 up to PROTO at 6, and a higher current
	 * level lets more methods through.
	 */
	public enum LogLevel {
		NON(0), VERBOSE(1), DEBUG(2), INFO(3), WARNING(4), ERROR(5), PROTO(6);
		
		int level = 0;
		
		private LogLevel(int pri) {
			level = pri;
		}
		
		public int getLevel() {
			return this.level;
		}
	}

	private final static String tag = "weltaro";
	
	private static LogLevel defaultLevel = LogLevel.NON;
	private static LogLevel currentLevel = defaultLevel;

	/**
	 * Returns false, so resetLogLevel and updateLogLevel both leave currentLevel at NON, and every
	 * log method here stays silent.
	 */
	private static boolean isDebugMode() {
	    return false;
	}
	
	public static void resetLogLevel() {
		if (isDebugMode()) {
    		currentLevel = LogLevel.PROTO;
		} else {
			currentLevel = defaultLevel;
		}
	}
	
	public static void updateLogLevel() {
		if (isDebugMode()) {
			currentLevel = LogLevel.PROTO;
		} else {
			currentLevel = LogLevel.NON;
		}
	}
	
	public static void logInfo(String log) {
		if (currentLevel.getLevel() >= LogLevel.INFO.getLevel() && log != null) {
			Log.i(tag, log);
		}
	}
	
	public static void logWarning(String log) {
		// Uses the INFO threshold, the same as logInfo, but writes through Log.w.
		if (currentLevel.getLevel() >= LogLevel.INFO.getLevel() && log != null) {
			Log.w(tag, log);
		}
	}

	public static void logError(String log) {
		if (currentLevel.getLevel() >= LogLevel.ERROR.getLevel() && log != null) {
			Log.e(tag, log);
		}
	}

	public static void logProto(String log) {
		if (currentLevel.getLevel() >= LogLevel.PROTO.getLevel() && log != null) {
			Log.i(tag, log);
		}
	}
}
