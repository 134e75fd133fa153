/*
 * Captures the current default uncaught-exception handler when constructed. For a crash whose
 * stack trace mentions this app's package or "com.seldedex", it logs an Error event, then passes
 * the throwable on to the captured handler.
 */
package com.seldedex.android.support.reporting;

import android.content.Context;
import android.util.Log;

import com.seldedex.android.support.UnifiedLogger;
import com.seldedex.android.support.event.EventType;

import java.util.HashMap;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	/** The Context the mContext is running in. */
	private final Context mContext;

	private final UnifiedLogger mLogger;
	private final String mPackageName;
	private static final String COMPANY_NAME = "com.seldedex";
	/** The previously installed default uncaught exception handler */
	private final Thread.UncaughtExceptionHandler mPreviousUncaughtExceptionHandler;

	public ExceptionHandler(Context context) {
		this.mContext = context;
		// Read at construction, so this must happen before the instance is installed as the
		// default, or it would capture itself.
		this.mPreviousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mPackageName = mContext.getPackageName();
		mLogger = UnifiedLogger.getLogger(mContext);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		String errorMsg = Log.getStackTraceString(t);
		// Traces naming neither the package nor "com.seldedex" are passed on without a report.
		if ((errorMsg.contains(mPackageName) || errorMsg.contains(COMPANY_NAME))) {
			HashMap<String, String> reportingParams = new HashMap<String, String>();
			// For example, "NullPointerException", while errorMessage carries the full stack trace
			// text.
			reportingParams.put("errorCode", t.getClass().getSimpleName());
			reportingParams.put("errorMessage", errorMsg);

			mLogger.log(mContext, EventType.Error, reportingParams);
		}

		mPreviousUncaughtExceptionHandler.uncaughtException(thread, t);
	}

}
