package com.seldedex.android.support.util;

/**
 * Simple Retry Logic Helper class to back off on failed URL requests
 * has some basic locking for thread safe operations
 * 
 */
public class ULRetryLogicManager {

	private static final long RETRY_BACKOFF_MAX = 360 * 60 * 1000; // 6 hours
	private long baseRetryPeriod;
	private long nextFlushTime = 0;
	private int numOfFailedFlushes = 0;
	private static final String TAG = "ULRetryLogicManager";

	public ULRetryLogicManager(long baseRetryPeriod) {
		this.baseRetryPeriod = baseRetryPeriod;
	}

	/**
	 * If status is success, set numOfFailedFlushes to 0.
	 * Will backoff suppressing for an exponential retry period if it was not
	 * already suppressing
	 * 
	 * @param status
	 */
	public void notifyNetworkCallSuccess(boolean status) {
		// A failure counts only once the current backoff has expired. Several batches failing in
		// the same window raise the count once.
		synchronized (this) {
			if (status) {
				// reset backoff
				nextFlushTime = 0;
				numOfFailedFlushes = 0;
			} else if (System.currentTimeMillis() > nextFlushTime) { // if
																		// already
																		// setting
																		// backoff
																		// from
																		// another
																		// thread
																		// dont
																		// change
																		// nextflushtime
				numOfFailedFlushes++;

				// increase delay
				long retryPeriod = Math.min(
						RETRY_BACKOFF_MAX,
						baseRetryPeriod
								* 1000
								* ((int) Math
										.pow(2.0, numOfFailedFlushes - 1)));

				nextFlushTime = System.currentTimeMillis() + retryPeriod;
			}
		}
	}

	/**
	 * Check if flushing is suppressed
	 * @return true if flushing is suppressed
	 */
	public boolean isFlushSuppressed() {
		synchronized (this) {
			// After a success nextFlushTime is 0, so flushing is never suppressed.
			return System.currentTimeMillis() < nextFlushTime;
		}
	}
	
	/**
	 * Get Remainion time that flush is suppressed for
	 * @return time left that is suppressed as millis
	 */
	public long getFlushSuppressRemainingTime(){
		// Zero or negative once the suppression period is over.
		synchronized (this) {
			return nextFlushTime -System.currentTimeMillis();	
		}
	}
	
}
