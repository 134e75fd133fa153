package com.seldedex.search.core.suggestions.messages;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.seldedex.search.core.R;

/**
 * This class does the text binding for the suggestion message item.
 * 
 *
 */
@SuppressWarnings("deprecation")
final class MessageViewBinder implements SimpleCursorAdapter.ViewBinder {

	/**
	 * Used only to reach resources for the default icon.
	 */
	final MessageSuggestionFragment fragment;

	final Activity activity;

	/**
	 * Construct a new instance
	 */
	MessageViewBinder(MessageSuggestionFragment fragment, Activity activity) {
		super();
		this.fragment = fragment;
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.SimpleCursorAdapter.ViewBinder#setViewValue(android
	 * .view.View, android.database.Cursor, int)
	 */
	@Override
	public final boolean setViewValue(View view, Cursor cursor,
			int columnIndex) {

		boolean isSet = false;
		// Returning true tells SimpleCursorAdapter that this view is already bound. Returning
		// false lets the adapter bind the column as plain text.
		if (view.getId() == (R.id.tv_message_title)) {
			// Show the contact name, or the address if none is known.
			final int addressIndex = cursor
					.getColumnIndexOrThrow("address");
			String recipient = cursor.getString(addressIndex);

			// When no contact matches, the raw address is shown as the title.
			String contactName = SmsQuery
					.getContactName(activity, recipient);

			((TextView) view).setText(contactName != null ? contactName
					: recipient);

			isSet = true;
		} else if (view.getId() == (R.id.search_result_listitem_type_icon)) {

			// Show the default message icon.
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.withAppendedPath(SmsQuery.THREAD_URI,
					cursor.getString(columnIndex)));
			intent.setType("vnd.android-dir/mms-sms");

			((ImageView) view).setImageDrawable(fragment.getResources()
					.getDrawable(R.drawable.default_message));

			isSet = true;

		}

		// False for any other view, such as the subtitle, so the adapter binds it as text.
		return isSet;
	}
}
