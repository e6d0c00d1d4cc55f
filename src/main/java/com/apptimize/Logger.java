/*
 * Wraps android.util.Log in static helpers with several aliases per level, so callers can use any
 * of the names. The message, with an optional throwable, goes to the log under the caller's tag at
 * the matching priority. No method filters or formats anything.
 */
package com.apptimize;

import android.util.Log;

/** The SDK's log: every level goes to android.util.Log under the caller's tag. */
final class Logger {

    static int counter;

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private Logger() {
    }

    /**
     * Verbose priority: verbose, trace and logVerbose all call Log.v.
     */
    static void verbose(String tag, String msg) { Log.v(tag, msg); }
    static void verbose(String tag, String msg, Throwable t) { Log.v(tag, msg, t); }
    static void trace(String tag, String msg) { Log.v(tag, msg); }
    static void trace(String tag, String msg, Throwable t) { Log.v(tag, msg, t); }
    static void logVerbose(String tag, String msg) { Log.v(tag, msg); }

    /**
     * Debug priority: debug, detail, log and logDebug all call Log.d.
     */
    static void debug(String tag, String msg) { Log.d(tag, msg); }
    static void debug(String tag, String msg, Throwable t) { Log.d(tag, msg, t); }
    static void detail(String tag, String msg) { Log.d(tag, msg); }
    static void log(String tag, String msg) { Log.d(tag, msg); }
    static void logDebug(String tag, String msg) { Log.d(tag, msg); }

    /**
     * Info priority: info, notice, logInfo and logNotice all call Log.i.
     */
    static void info(String tag, String msg) { Log.i(tag, msg); }
    static void info(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    static void notice(String tag, String msg) { Log.i(tag, msg); }
    static void notice(String tag, String msg, Throwable t) { Log.i(tag, msg, t); }
    static void logInfo(String tag, String msg) { Log.i(tag, msg); }
    static void logNotice(String tag, String msg) { Log.i(tag, msg); }

    /**
     * Warn priority: warn, warning, alert, warnWithException and logWarning all call Log.w. The
     * throwable forms pass it on, so its stack trace is logged too.
     */
    static void warn(String tag, String msg) { Log.w(tag, msg); }
    static void warn(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    static void warning(String tag, String msg) { Log.w(tag, msg); }
    static void warning(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    static void alert(String tag, String msg) { Log.w(tag, msg); }
    static void warnWithException(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    static void logWarning(String tag, String msg) { Log.w(tag, msg); }
    static void logWarning(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }

    /**
     * Error priority: every method from here to the end calls Log.e, and the throwable forms log
     * its stack trace after the message.
     */
    static void error(String tag, String msg) { Log.e(tag, msg); }
    static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void severe(String tag, String msg) { Log.e(tag, msg); }
    static void severe(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void exception(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void errorWithException(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void logError(String tag, String msg) { Log.e(tag, msg); }
    static void logError(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void logSevere(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void logException(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
    static void logFailure(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
