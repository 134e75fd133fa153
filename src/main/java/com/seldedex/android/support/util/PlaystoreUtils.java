package com.seldedex.android.support.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 *A helper class to check if device has Play Store installed 
 * and the app is installed from the Play Store
 * 
 */
public class PlaystoreUtils {
	/**
	 * Former package name of the Play Store (Android Market)
	 */
	public static final String GOOGLE_MARKET = "com.google.market";
	public static final String GOOGLE_PLAY = "com.android.vending";

	/**
	 * Checks whether the app was installed by the Google Play Store
	 * (or the former Market package).
	 * @param context
	 * @return true if the installer is the Google Play Store
	 */
	public static boolean isAppInstallFromGooglePlayStore(Context context) {


		// The installer name is null when no installer is recorded, and then neither comparison
		// matches.
		String installer=context.getPackageManager().getInstallerPackageName(context.getPackageName());

		if(  GOOGLE_PLAY.equals(installer)
			||  GOOGLE_MARKET.equals(installer)){
				return true;
		}
		return false;
	}
	
	/**
	 * Checks to see if Google Play store is installed
	 * @param context
	 * @return true if Google Play Store is available and installed
	 */
	public static boolean isGooglePlayInstalled(Context context){
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try 
		{
			PackageInfo info = pm.getPackageInfo(GOOGLE_PLAY, PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(pm);
			boolean isEnabled = info.applicationInfo.enabled;
			// The label must equal "Google Play Store" exactly and the package must be enabled, so
			// a disabled Play Store counts as not installed.
			app_installed = ( label != null && label.equals("Google Play Store") && isEnabled);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			app_installed = false;
		}
		
		return app_installed;
				
	}
}
