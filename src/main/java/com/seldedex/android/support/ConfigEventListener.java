/*
 * Callback that receives the current PartnerConfig whenever ConfigManager notifies listeners.
 */
package com.seldedex.android.support;

public interface ConfigEventListener {
	void onConfigChange(PartnerConfig config);
}
