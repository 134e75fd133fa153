/*
 * Fetches a text response with an HTTP GET on a background thread, then announces the outcome
 * through a broadcast on the calling side. The background step records a success flag and an
 * expiry time in fields. The completion step then reads those fields and packs them, with the
 * body, into intent extras under the three public keys.
 */
package com.seldedex.android.support.update;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.seldedex.android.support.util.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class AppDownloadResponseTask extends AsyncTask<String, Void, String> {
	public static final String RESPONSE_EXPIRATION ="webResponseExpiration"; 
	public static final String RESPONSE_MESSAGE ="webResponseMessage";
	public static final String RESPONSE_SUCCESS = "webResponseSuccess";
	private static final String LOG_TAG = AppDownloadResponseTask.class.getSimpleName();
	/**
	 * Set only when the server answers HTTP 200, and reset to false if reading that body then
	 * fails.
	 */
	private boolean success;
	/**
	 * Expiry in milliseconds since the epoch, taken from the Expires header, or 0 when the header
	 * is absent or the request did not succeed.
	 */
	private long expires;
	private Context mContext;
		
	public AppDownloadResponseTask(Context context){
		super();
		mContext = context;
		success =false;
		expires = 0;
	}
			
	@Override
	protected String doInBackground(String... params) {
		// Stays empty unless a 200 response is read, so a failure broadcasts an empty message
		// rather than null.
		StringBuffer buffer = new StringBuffer();
		HttpURLConnection conn = null;
		try {
	        URL url = new URL(params[0]);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(10000 /* milliseconds */);
	        conn.setConnectTimeout(15000 /* milliseconds */);
	        
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);	   
	        conn.connect();

	        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
	        	success =true;
				expires = conn.getHeaderFieldDate("Expires", 0);
	        	BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        String line = "";
		        // readLine strips line terminators, so a body of "a\nb" reaches the broadcast as
		        // "ab".
		        while ((line=reader.readLine())!=null)
		        {
		            buffer.append(line);
		        }
	        }

	    } catch ( MalformedURLException e)    { 
	    } catch ( ProtocolException e)       { 
	    	success = false;
	    } catch ( IOException e)              { 
	    	success = false;
	    } finally {
	    	// Runs on every path, including when connect or the response read threw.
	    	if (conn != null) conn.disconnect();
	    }
		return buffer.toString();
	
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent responseIntent = new Intent();
		responseIntent.setAction("com.seldedex.search.app.intent.action.PROCESS_APP_UPDATE_RESPONSE");
		responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
		responseIntent.putExtra(RESPONSE_SUCCESS, success);
		responseIntent.putExtra(RESPONSE_MESSAGE, result);
		responseIntent.putExtra(RESPONSE_EXPIRATION, expires);
		// Receivers must match this action and the default category; on failure the message is
		// empty and success is false.
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(responseIntent);
	}
	
		
}
