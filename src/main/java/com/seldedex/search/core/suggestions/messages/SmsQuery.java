package com.seldedex.search.core.suggestions.messages;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The SMS table and columns that the message suggestions read, and the sender's contact name.
 */
final class SmsQuery {

	static final Uri CONTENT_URI = Uri.parse("content://sms");

	static final Uri THREAD_URI = Uri.parse("content://mms-sms/conversations");

	static final String[] PROJECTION = { "_id", "thread_id", "address", "body" };

	/**
	 * Bound in order to the title (replaced by the sender's name), the subtitle and the icon
	 * (whose value is the conversation's id).
	 */
	static final String[] FROM_COLUMNS = { "address", "body", "thread_id" };

	/**
	 * @return the display name of the contact with this phone number, or null
	 */
	static String getContactName(Context context, String address) {
		if (address == null) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
