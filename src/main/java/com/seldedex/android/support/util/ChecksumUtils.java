/*
 * Computes the MD5 digest of a file, read in 1 KB chunks, and returns it as lowercase hex, or null
 * if opening, reading or hashing throws.
 */
package com.seldedex.android.support.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ChecksumUtils {

	public static String md5(String filename) {
		InputStream is = null;
		String ret = null;
		try {
			is = new FileInputStream(filename);
			byte[] buffer = new byte[1024];
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = is.read(buffer);
				if (numRead > 0)
					digest.update(buffer, 0, numRead);
			}
			byte [] md5Bytes = digest.digest();
			ret = md5ToString(md5Bytes);
		} catch (Exception e) {
		}
		finally {
			FileUtils.closeQuietly(is);
		}
		
		return ret;
	}

	private static String md5ToString(byte[] md5Bytes) {
		String returnVal = "";
		for (int i = 0; i < md5Bytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to leave
			// a zero-padded pair. Byte 0x0a gives 266, "10a", then "0a"; byte -1 masks to 255,
			// giving "1ff", then "ff".
			returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
		}
		return returnVal;
	}

}
