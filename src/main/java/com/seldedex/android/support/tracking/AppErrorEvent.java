/*
 * Represents an error event whose fields live in the inherited commonEventMap under "errorMessage"
 * and an optional "errorCode". The originating exception is kept in a separate field, not in the
 * map.
 */
package com.seldedex.android.support.tracking;

import android.content.Context;

import com.seldedex.android.support.CommonMobileEvent;

/**
 * This class represents the App Error event.
 */
public class AppErrorEvent extends CommonMobileEvent{
    private static final String LOG_TAG = AppErrorEvent.class.getSimpleName();

    public static final String EVENT_NAME = "Error";
    private Exception theExceptionCause;

    /**
     * Initializer of the app error. Assign params using corresponding setters.
     */
    public AppErrorEvent(Context context, String errorMessage) {
        super(context, EVENT_NAME);
        setErrorMessage(errorMessage);
    }

    /**
     * The message comes from exception.getMessage(), so a null exception throws
     * NullPointerException, and an exception without a message stores a null errorMessage.
     */
    public AppErrorEvent(Context context, String exceptionTag, Exception exception) {
        super(context, EVENT_NAME);
        setTheExceptionCause(exception);
        setErrorMessage(exception.getMessage());
    }
    

	public Exception getTheExceptionCause() {
		return theExceptionCause;
	}
	

	public void setTheExceptionCause(Exception theExceptionCause) {
		this.theExceptionCause = theExceptionCause;
	}
	
    public void setErrorCode(String errorCode) {
        commonEventMap.put("errorCode", errorCode);
    }
    
    public void setErrorMessage(String errorMessage) {
        commonEventMap.put("errorMessage", errorMessage);
    }
    
    
    
    @Override
	public AppErrorEvent clone() throws CloneNotSupportedException {
		AppErrorEvent event = new AppErrorEvent(this.context, commonEventMap.get("errorMessage"));
		event.setTheExceptionCause(theExceptionCause);
		if (commonEventMap.containsKey("errorCode")) {
			event.setErrorCode(commonEventMap.get("errorCode"));
		}
		return event;
	}
}
