/*
 * Supplies a per-process user id and an app build date. The id comes from a GUID file in app
 * storage, else from ANDROID_ID, else from a newly written GUID. A file id is kept as is, while an
 * ANDROID_ID is replaced by its SHA-1 hex. The static uuid and userIdType are shared state that
 * the file helpers set as side effects.
 */
package com.seldedex.android.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.seldedex.android.support.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SdkUtils {

    private static final String TAG = "SdkUtils";
    private static String uuid = null;
    /**
     * Becomes "GUID" once any file path is taken and is never reset, which makes createUuid skip
     * hashing.
     */
    private static String userIdType = "HASH-A_ID";
    private static final String NOT_AVAILABLE_TEXT = "NotAvailable";
    private static final String GUID_TEXT = "GUID";
    

    private SdkUtils() {
	}
    
	public static String getUserIdType(Context context) {
		return userIdType;
	}
	
    /**
     * Synchronized so that concurrent first calls create the id only once. The id is then cached
     * for the life of the process; "NotAvailable" after a file error is not, so the next call
     * tries again.
     */
    public synchronized static String getUniqueUserId(Context context) 
    {
    	if (null==uuid || NOT_AVAILABLE_TEXT.equals(uuid))
    	{
    		createUuid(context);
    	}
    	return uuid;
    }
    
    private static void createUuid(Context context) 
    {
    	// stored GUID first, then ANDROID_ID, then a newly generated GUID
    	if (null==getUuidFromFile(context, false))
    	{
    		uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    		if( uuid == null )
    		{
    			getUuidFromFile(context,true);
    		}
    	}
    	
    	// An ANDROID_ID keeps HASH-A_ID and is hashed; a file id or "NotAvailable" is marked GUID
    	// and kept.
    	if (!GUID_TEXT.equalsIgnoreCase(SdkUtils.getUserIdType(context)))
    	{
    		uuid = SdkUtils.createHash(context, uuid);
    	}
    	
    }
    
	public static String createHash(Context context, String id)
	{
    	String sha1 = "";
    	
		try
		{
			// "SHA" is SHA-1. The BigInteger hex drops leading zeros, so the result can be shorter
			// than 40 characters. id must be non-null.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(id.getBytes(), 0, id.length());
			sha1 = new BigInteger(1, md.digest()).toString(16);
		} 
        catch (NoSuchAlgorithmException e)
        {
        	sha1 = getUuidFromFile(context,true);
        }
		return sha1;
	}
	
    /**
     * Returns null only when the file is missing and generation was not requested. Otherwise it
     * sets uuid from the file, a new GUID, or "NotAvailable" on any error, marks the type GUID and
     * returns uuid.
     */
    private static String getUuidFromFile(Context context, boolean shouldGenerate)
    {
    	String uuidFilename = "UniqueUserId";
    	File uuidFile = new File(context.getFilesDir(), uuidFilename);
    	try
    	{
	    	if( uuidFile.exists() == false )
	    	{
				if (shouldGenerate)
				{
	    			writeUuidFile(uuidFile);
	    		}
				else
				{
					return null;
				}
	    	}
	    	else
	    	{
	    		readUuidFile(uuidFile);
	    	}
    	}
    	catch( Exception exception )
    	{
    		uuid = NOT_AVAILABLE_TEXT;
    	}
    	userIdType = GUID_TEXT;
    	return uuid;
    }

	private static void readUuidFile(File uuidFile) throws IOException
	{
		RandomAccessFile f = new RandomAccessFile(uuidFile, "r");
		byte[] bytes;
		try {
			bytes = new byte[(int)f.length()];
			f.readFully(bytes);
		} finally {
			f.close();
		}
		// The whole file, decoded with the platform default charset, becomes the id.
		uuid = new String(bytes);
	}

	private static void writeUuidFile(File uuidFile) throws IOException
	{
		FileOutputStream out = new FileOutputStream(uuidFile);
		// Assigned before writing; if the write fails, the partial file is deleted and the
		// rethrown error makes the caller set "NotAvailable".
		uuid = UUID.randomUUID().toString();
		try {
			out.write(uuid.getBytes());
		} catch (IOException e) {
			FileUtils.closeQuietly(out);
			uuidFile.delete();
			throw e;
		}
		out.close();
	}

    /**
     * Formats the time of the classes.dex entry in the installed APK with
     * UnifiedLogger.simpleDateFormat. Any failure, including a missing entry, prints the trace and
     * returns null.
     */
    public static String getApplicationBuildDate(Context context) {
        String retstr=null;
        ZipFile zf = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
             zf = new ZipFile(ai.sourceDir); 
             ZipEntry ze = zf.getEntry("classes.dex");
             retstr = UnifiedLogger.simpleDateFormat.format(new Date(ze.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(zf);
        }
        return retstr;
    }
}
