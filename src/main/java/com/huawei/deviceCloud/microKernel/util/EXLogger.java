package com.huawei.deviceCloud.microKernel.util;

import android.util.Log;

/**
 * The plugin kernel's log: each call joins its parts into one message under one tag, and a
 * Throwable among the parts is logged with its stack trace.
 */
public final class EXLogger {

    public static final String TAG = "MicroKernel";

    private static final EXLogger instance = new EXLogger();

    private EXLogger() {
    }

    public static EXLogger getInstance() {
        return instance;
    }

    public void d(Object... parts) {
        // A null throwable logs just the message.
        Log.d(TAG, message(parts), throwable(parts));
    }

    public void i(Object... parts) {
        Log.i(TAG, message(parts), throwable(parts));
    }

    public void w(Object... parts) {
        Log.w(TAG, message(parts), throwable(parts));
    }

    public void e(Object... parts) {
        Log.e(TAG, message(parts), throwable(parts));
    }

    private static String message(Object[] parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // Throwables stay out of the text; they go to the log as the stack trace.
            if (!(part instanceof Throwable)) {
                // Parts are joined with no separator, and null reads as "null"; e.g. ("Fail to
                // open ", file) gives "Fail to open /x".
                builder.append(part);
            }
        }
        return builder.toString();
    }

    private static Throwable throwable(Object[] parts) {
        for (Object part : parts) {
            if (part instanceof Throwable) {
                // Only the first Throwable is logged; later ones are dropped.
                return (Throwable) part;
            }
        }
        return null;
    }
}
