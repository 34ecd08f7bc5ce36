/*
 * Writes tagged messages to the Android log, filtered by a static bitmask level that starts at
 * FLAG_NONE, so nothing prints until setLevel enables bits. Each level method checks its bit and
 * calls log, which finds the first stack frame outside this class. That frame's simple class name
 * becomes the tag, and its line and method start the message. The class also times events against
 * startTime and throttles TraceError analytics reports.
 */
package com.tormelin.reader.utils;

import android.util.Log;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.lib.util.LogUtil;

import java.lang.reflect.Array;

public class DebugLog {

	/**
	 * The flags are bits 1, 2, 4, 8 and 16; FLAG_ALL is their union, 31.
	 */
	public static final int FLAG_VERBOSE = 1;
	public static final int FLAG_DEBUG = 1 << 1;
	public static final int FLAG_INFO = 1 << 2;
	public static final int FLAG_WARN = 1 << 3;
	public static final int FLAG_ERROR = 1 << 4;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_ALL = FLAG_VERBOSE | FLAG_DEBUG | FLAG_INFO | FLAG_WARN | FLAG_ERROR;

	private DebugLog() {
	}

	public static void debug() {
		debug(null);
	}

	public static void debug(Object debug) {
		if ((level & FLAG_DEBUG) != 0) {
			log(Log.DEBUG, debug);
		}
	}

	public static void error() {
		error(null);
	}

	public static void error(Object error) {
		if ((level & FLAG_ERROR) != 0) {
			log(Log.ERROR, error);
		}
	}

	private static String[] getCallerInfo() {
		StackTraceElement[] traces = new Throwable().getStackTrace();
		// Frames 0 to 2 are this method, log and the level method; frames from 3 that still belong
		// to DebugLog, such as a no-argument overload or logElapsedTime, are skipped.
		for (int i = 3; i < traces.length; i++) {
			String className = traces[i].getClassName();
			if (!LOG_CLASS_NAME.equals(className)) {
				className = className.substring(className.lastIndexOf('.') + 1);
				// Example: a caller class com.x.Foo$1 becomes Foo, so code in inner and anonymous
				// classes is tagged with its outer class.
				return new String[]{className.indexOf('$') > 0 ? className.substring(0, className.indexOf('$')) : className
						, traces[i].getMethodName(), String.valueOf(traces[i].getLineNumber())};
			}
		}

		// Reached only if every frame from 3 on belongs to DebugLog; the tag then reads [null].
		return new String[]{null, null, null};
	}

	public static void info() {
		info(null);
	}

	public static void info(Object info) {
		if ((level & FLAG_INFO) != 0) {
			log(Log.INFO, info);
		}
	}

	private static void log(int priority, Object arg) {
		String[] CallerInfo = getCallerInfo();
		String className = "[" + CallerInfo[0] + "]";
		String message = CallerInfo[2] + "[" + CallerInfo[1] + "]";
		// A null argument logs only the location; a Throwable appends its full stack trace.
		if (arg == null || arg instanceof Throwable) {
			if (arg != null)
				message += "\n" + Log.getStackTraceString((Throwable) arg);
		} else if (arg.getClass().isArray()) {
			int length = Array.getLength(arg);
			String typeStr = arg.getClass().getSimpleName();
			// Example: an int array of length 3 has simple name int[], which becomes int[3]; the
			// first element, if not null, follows after a colon.
			typeStr = typeStr.substring(0, typeStr.length() - 1) + length + "]";
			message += typeStr;
			if (length > 0) {
				Object obejct = Array.get(arg, 0);
				if (obejct != null)
					message += ": " + obejct.toString();
			}
		} else
			message += arg;

		printLog(priority, className, message, null);
	}

	private static void printLog(int priority, String className, String msg, Throwable tr) {
		Log.println(priority, className, msg);
	}

	public static void logMultiple(final Object... args) {
		if (level == 0)
			return;

		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			if (i != 0) {
				stringBuilder.append(", ");
			}
			stringBuilder.append(args[i]);
		}

	}

	private static String LOG_CLASS_NAME = DebugLog.class.getName();

	public static void logStackTrace() {
		// Unlike the level methods, this method and logException run for any non-zero level,
		// whatever its bits.
		if (level == 0)
			return;

		final int n = 100;
		StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
		StringBuilder stringBuilder = new StringBuilder();
		final int length = Math.min(n, stackTraceElements.length);
		// Frame 0 is logStackTrace itself; frame 1, the caller, is logged at INFO and later frames
		// up to 99 at VERBOSE, each tagged with its own simple class name.
		for (int i = 1; i < length; i++) {
			stringBuilder.setLength(0);
			// skip i = 0
			stringBuilder.append(i).append("@");
			stringBuilder.append(stackTraceElements[i].getMethodName());
			stringBuilder.append('\t').append(stackTraceElements[i].getLineNumber());
			final String tag = stackTraceElements[i].getClassName();
			Log.println(i == 1 ? Log.INFO : Log.VERBOSE, tag.substring(tag.lastIndexOf('.') + 1), stringBuilder.toString());
		}
	}

	public static void logException(Throwable e) {
		if (level == 0)
			return;

		LogUtil.logThrowable(e);
	}

	/**
	 * Starts at FLAG_NONE, so every level method prints nothing until setLevel is called.
	 */
	private static int level = DebugLog.FLAG_NONE;

	public static void setLevel(int level) {
		// Bits outside FLAG_ALL are dropped; for example setLevel(0xFF) stores 31.
		DebugLog.level = level & DebugLog.FLAG_ALL;
	}

	private static long startTime;

	public static void logElapsedTime() {
		final long now = System.currentTimeMillis();
		// A call made while startTime is 0 sets it to now and logs 0; later calls log the
		// milliseconds since then through debug.
		if (startTime == 0)
			startTime = now;

		debug(now - startTime);
	}

	public static void setStartTime(long startTime) {
		DebugLog.startTime = startTime;
		// Logs an empty debug line marking where the timer was reset.
		debug();
	}

	private static long lastErrorTime;

	public static void reportTraceError(Throwable throwable, String stackInfo, int errorCnt) {
		long currentTime = System.currentTimeMillis();

		// lastErrorTime starts at 0, so the first error is always reported; it is updated even if
		// reporting throws, so a failed report also starts a new minute.
		if (currentTime - lastErrorTime > 60 * 1000) {// report at most once a minute
			try {
				AnalyticsReporter.reportBizEvent("TraceError", throwable.getMessage(), stackInfo, String.valueOf(errorCnt), "", null);
			} catch (Throwable ignored) {
			}
			lastErrorTime = currentTime;
		}
	}

	public static void verbose() {
		verbose(null);
	}

	public static void verbose(Object verbose) {
		if ((level & FLAG_VERBOSE) != 0) {
			log(Log.VERBOSE, verbose);
		}
	}

	public static void warn() {
		warn(null);
	}

	public static void warn(Object warn) {
		if ((level & FLAG_WARN) != 0) {
			log(Log.WARN, warn);
		}
	}

}
