/*
 * Routes java.util.logging records to Android logcat, tagging each with at most the last 30
 * characters of its logger name and mapping its level to a logcat priority. close and flush have
 * nothing to release or buffer.
 */
package app.irc.receiver;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public final class LogcatHandler extends Handler {
    public void close() {
    }

    public void flush() {
    }

    public void publish(LogRecord logRecord) {
        if (isLoggable(logRecord)) {
            String name = logRecord.getLoggerName();
            // Keeps the tail of long names; a 40-character logger name loses its first 10
            // characters.
            if (name.length() > 30) {
                name = name.substring(name.length() - 30);
            }
            try {
                // SEVERE (1000) maps to ERROR, WARNING (900) to WARN, INFO (800) to INFO, and
                // lower levels such as FINE to DEBUG.
                int level = logRecord.getLevel().intValue();
                int priority = Log.DEBUG;
                if (level >= 1000) {
                    priority = Log.ERROR;
                } else if (level >= 900) {
                    priority = Log.WARN;
                } else if (level >= 800) {
                    priority = Log.INFO;
                }
                Log.println(priority, name, logRecord.getMessage());
                // A thrown exception is logged as a second entry at the same priority.
                if (logRecord.getThrown() != null) {
                    Log.println(priority, name, Log.getStackTraceString(logRecord.getThrown()));
                }
            } catch (RuntimeException e) {
                // A failure while logging is reported under a fixed tag rather than thrown back to
                // the caller.
                Log.e("AndroidLoggingHandler", "Error logging message.", e);
            }
        }
    }
}
