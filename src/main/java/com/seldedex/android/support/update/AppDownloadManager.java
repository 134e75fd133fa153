/*
 * Checks a server for a newer app version and installs updates. checkForUpdates starts a
 * background request. appUpdateReceiver, registered for PROCESS_UPDATE_RESPONSE, parses a JSON
 * reply into the shared mAppUpdateResponse and notifies the listener when the latest version code
 * is higher than the installed one. startApkDownload either opens the Play Store page or runs
 * DownloadAPKTask, which saves the APK, shows progress in one shared dialog, and starts the
 * installer only when the file's MD5 matches the response.
 */
package com.seldedex.android.support.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Button;

import com.seldedex.android.support.ConfigManager;
import com.seldedex.android.support.R;
import com.seldedex.android.support.util.ChecksumUtils;
import com.seldedex.android.support.util.HostingAppUtils;
import com.seldedex.android.support.util.LocalBroadcastManager;
import com.seldedex.android.support.util.NetworkUtils;
import com.seldedex.android.support.util.PlaystoreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDownloadManager {

	public static final String PROCESS_UPDATE_RESPONSE = "com.seldedex.search.app.intent.action.PROCESS_APP_UPDATE_RESPONSE";

	static final String LOG_TAG = AppDownloadManager.class.getSimpleName();

	/**
	 * Shared by the receiver, startApnApkDownload and DownloadAPKTask. It is null until
	 * checkForUpdates runs with Leanplum off, or until a response is passed to startApkDownload.
	 */
	AppUpdateResponse mAppUpdateResponse;
	AppUpdateListener mAppUpdateListener;

	private Context mContext;
	/**
	 * One dialog is reused by every download run: it is shown in onPreExecute, switched to a 0–100
	 * bar on the first progress update, and dismissed in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;

	private static final String KEY_APP_ON_GOOGLE_PLAY = "isAppPublishedOnGooglePlay";
	
	/**
	 * Read once from the theme's colorAccent, falling back to white, and applied to the retry
	 * dialog's buttons.
	 */
	private int mAccentColor;
	/**
	 * Read once at construction, so a later partner config change does not affect this instance.
	 */
	private final boolean mUseLeanplumUpdate;

	public interface AppUpdateListener {
		public void showUpdateAvailable();
	}

	public interface AppDownloadCompleteListener {
		public void appUpdateComplete();
	}

	public AppDownloadManager(Context context, AppUpdateListener listener) {
		mContext = context;
		mAppUpdateListener = listener;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(context.getResources().getString(R.string.downloading_file));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		
		int[] attrs = {R.attr.colorAccent};
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs);
        mAccentColor = a.getColor(0, Color.WHITE);
        a.recycle();
        
        mUseLeanplumUpdate = ConfigManager.getInstance(context).getPartnerConfig().isLeanplumEnabled();
	}

	/**
	 * With Leanplum updates on, this does nothing. Otherwise it replaces mAppUpdateResponse with
	 * an empty one and starts the request only when the device is online and that response's
	 * expiry is earlier than now. appUpdateReceiver handles replies only after registerForUpdates
	 * has been called.
	 */
	public void checkForUpdates(String appUpdateCheckUrl) {
		if (!mUseLeanplumUpdate){
			mAppUpdateResponse = new AppUpdateResponse(0, null, null, 0);
			if (NetworkUtils.isInternetConnected(mContext)
					&& mAppUpdateResponse.getAppUpdateCheckExpires() < System
							.currentTimeMillis()) {
				new AppDownloadResponseTask(mContext).execute(appUpdateCheckUrl);
			}
		}
	}

	public void unregisterForUpdates() {
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
				appUpdateReceiver);
	}

	public void registerForUpdates() {
		IntentFilter updateIntentFilter = new IntentFilter(PROCESS_UPDATE_RESPONSE);
		updateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(mContext).registerReceiver(
				appUpdateReceiver, updateIntentFilter);
	}

	public void startApkDownload(AppDownloadCompleteListener listener) {
		startApkDownload(listener, null);
	}

	/**
	 * A non-null response replaces the shared one; null keeps the current one, which must already
	 * hold a download URL for the direct path. For example, an app installed from the store on a
	 * device without Google Play goes to the direct download.
	 */
	public void startApkDownload(AppDownloadCompleteListener listener,
			AppUpdateResponse appUpdateResponse) {
		if (appUpdateResponse != null) {
			mAppUpdateResponse = appUpdateResponse;
		}
		String appPackageName = mContext.getPackageName();
		boolean isAppInstalledFromStore = PlaystoreUtils
				.isAppInstallFromGooglePlayStore(mContext);
		boolean isGooglePlayInstalled = PlaystoreUtils.isGooglePlayInstalled(mContext);
		boolean isAppPublishedOnPlaystore = false;
		JSONObject conf = ConfigManager.getInstance(mContext)
				.getPartnerConfig().getFeature("settings");
		if (conf != null) {
			try {
				if (conf.has(KEY_APP_ON_GOOGLE_PLAY)) {
					isAppPublishedOnPlaystore = conf.getBoolean(KEY_APP_ON_GOOGLE_PLAY);
				}
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		}

		if (((isAppPublishedOnPlaystore || isAppInstalledFromStore) && isGooglePlayInstalled)) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW);
			goToMarket.setData(Uri.parse("market://details?id="
					+ appPackageName));
			mContext.startActivity(goToMarket);
		} else {
			startApnApkDownload(listener);
		}
	}

	/**
	 * Reads the URL from mAppUpdateResponse at call time, so the retry button reruns with the same
	 * response.
	 */
	final void startApnApkDownload(AppDownloadCompleteListener listener) {
		new DownloadAPKTask(mContext, listener).execute(mAppUpdateResponse.getAppDownloadUrl());
	}

	private final BroadcastReceiver appUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = intent.getBooleanExtra("webResponseSuccess",
					false);
			String responseString = intent
					.getStringExtra("webResponseMessage");

			if (success) {
				JSONObject response = null;
				// latestVersion, updateUrl and md5 are all read before any setter runs, so a reply
				// missing one of them throws JSONException and leaves the shared response
				// unchanged.
				try {
					response = new JSONObject(responseString);
					int latestVersion = response.getInt("latestVersion");
					String downloadURL = response.getString("updateUrl");
					String md5Checksum = response.getString("md5");
					long cacheTimeout = intent.getLongExtra(
							"webResponseExpiration", 0);

					mAppUpdateResponse.setAppLatestVersionCode(latestVersion);
					mAppUpdateResponse.setAppDownloadUrl(downloadURL);
					mAppUpdateResponse.setAppMD5Checksum(md5Checksum);
					mAppUpdateResponse.setAppUpdateCheckExpires(cacheTimeout);
					int currentVersion = HostingAppUtils
							.getCurrentVersion(context);
					// Only a strictly higher version triggers the listener; an equal version does
					// not.
					if (currentVersion < mAppUpdateResponse
							.getAppLatestVersionCode()) {
						mAppUpdateListener.showUpdateAvailable();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	/**
	 * Returns the APK's absolute path, or null on a non-200 reply, on cancellation or on any
	 * exception; onPostExecute then verifies and installs the file.
	 */
	class DownloadAPKTask extends AsyncTask<String, Integer, String> {

		private Context context;
		AppDownloadCompleteListener listener;

		public DownloadAPKTask(Context context,
				AppDownloadCompleteListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}

				// The cache dir is used when it exists; otherwise a fixed path on shared storage
				// is created. In both cases the file is tempApp.apk, and any earlier copy is
				// deleted first.
				File downloadTempDir = context.getCacheDir();
				String packageName = context.getPackageName();
				File outFile;

				if (downloadTempDir != null && downloadTempDir.exists()) {
					outFile = new File(downloadTempDir, "tempApp.apk");

				} else {
					downloadTempDir = new File("/storage/sdcard0/Download/"
							+ packageName + "/temp");
					downloadTempDir.mkdirs();
					outFile = new File(downloadTempDir, "tempApp.apk");
				}

				if (outFile.exists()) {
					outFile.delete();
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(outFile);
				// only the app writes it; the installer reads it
				outFile.setReadable(true, false);

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				// Reads 1 KB at a time. total is a long, so total*100 does not overflow on large
				// files; for example, 1024 bytes of a 4096-byte file publishes 25.
				while ((count = input.read(data)) != -1) {
					// stop if the task was cancelled
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) { // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
				output.flush();
				return outFile.getAbsolutePath();
			} catch (Exception e) {
				return null;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
					// closing failures are ignored
				}

				if (connection != null)
					connection.disconnect();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// the file's checksum, read once for both checks below
			String md5 = result == null ? null : ChecksumUtils.md5(result);
			// A null path, or a digest that differs from the response's md5, counts as a failure;
			// the listener is not called in that case.
			if (result == null || !mAppUpdateResponse.getAppMD5Checksum().equals(md5)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The title tells an offline failure apart from other failures, and only the
                // offline case gets a message.
                if (!NetworkUtils.isInternetConnected(context)){
                    builder.setTitle(R.string.no_internet_title);
                    builder.setMessage(R.string.no_internet_message);
                }else {
                    builder.setTitle(R.string.download_failed);
                }

                builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry starts a new task with the same listener and reuses the
                                // shared progress dialog.
                                startApnApkDownload(listener);
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                
                // The buttons are looked up after show() and null-checked before tinting.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (positiveButton != null){
                	positiveButton.setTextColor(mAccentColor);
                }
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (negativeButton != null){
                	negativeButton.setTextColor(mAccentColor);
                }

			} else {
				
				if (mProgressDialog != null) {
					// The digests match in this branch, so the installer is started here.
					// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
					if (mAppUpdateResponse.getAppMD5Checksum().equals(md5)) {
						Intent installIntent = new Intent(
								Intent.ACTION_VIEW);
						installIntent.setDataAndType(Uri.fromFile(new File(result)),
								"application/vnd.android.package-archive");
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(installIntent);
					}
				
					// The listener is told once the installer activity is started, not once
					// installation finishes.
					if (listener != null)
						listener.appUpdateComplete();
				}
			}
		}
	}
}
