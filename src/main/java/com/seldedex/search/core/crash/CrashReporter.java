/*
 * Reports uncaught exceptions whose stack trace mentions the app's package name as Error analytics
 * events, through the shared AnalyticsLogger. Every exception, reported or not, is then passed on
 * to the handler that was the default when this reporter was constructed. Because that handler is
 * read in the constructor, a handler installed later is not chained.
 */
package com.seldedex.search.core.crash;

import android.content.Context;

import com.seldedex.android.support.event.EventType;
import com.seldedex.search.core.analytics.AnalyticsLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private AnalyticsLogger analytics;
    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        analytics = AnalyticsLogger.getInstance(context);
    }

    @SuppressWarnings("boxing")
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // This is a plain substring test on the whole printed trace, so the package name may match
        // in a frame, a message or a cause. A crash whose trace never names the package is not
        // logged, but it still reaches the previous handler.
        boolean isFromSearch = getStackTrace(throwable).contains(context.getPackageName());

        if (isFromSearch) {
            Map<String, String> data = new HashMap<String, String>();

            String errorCode = throwable.getClass().getSimpleName();
            // The full printed trace, causes included, is sent as the message, while errorCode
            // holds only the simple class name, e.g. NullPointerException.
            String errorMessage = getStackTrace(throwable);

            data.put("errorCode", errorCode);
            data.put("errorMessage", errorMessage);

            analytics.logEvent(context, EventType.Error, data);
        }

        // Call default uncaught exception handler
        defaultHandler.uncaughtException(thread, throwable);
    }

    /**
     * printStackTrace writes into a PrintWriter that wraps a StringWriter. The flush pushes any
     * buffered text through to the StringWriter before toString reads it.
     */
    private static String getStackTrace(Throwable throwable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        printWriter.flush();

        return result.toString();
    }

}
