/*
 * Holds the column lists and sort order that the contact suggestion query and adapter use. The
 * display name column and the sort key are chosen by platform level when the class loads.
 */
package com.seldedex.search.core.suggestions.contacts;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

public class ContactProjection 
{
	/**
	 * The third column is DISPLAY_NAME_PRIMARY on Honeycomb and later and DISPLAY_NAME before
	 * that. The fragment relies on _ID staying at index 0.
	 */
	@SuppressLint("InlinedApi")
	public static final 
	String[] contactProjection = new String[]
		{
			ContactsContract.Contacts._ID,                                                                          //Contacts.ContactsColumns
			ContactsContract.Contacts.LOOKUP_KEY,
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
						? ContactsContract.Contacts.DISPLAY_NAME_PRIMARY                                            //Version >=11    
						: ContactsContract.Contacts.DISPLAY_NAME                                                    //Version <11
		};
      
    /**
     * From Honeycomb the provider's SORT_KEY_PRIMARY is used. Earlier platforms sort by the
     * lowercased display name in locale order.
     */
    @SuppressLint("InlinedApi")
	public static final 
    String sortOrder = ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? ContactsContract.Contacts.SORT_KEY_PRIMARY : "lower(" + ContactsContract.Contacts.DISPLAY_NAME + ") COLLATE LOCALIZED ASC");
        
	/**
	 * Adapter source columns, paired in order with the title text view and the icon view. _ID
	 * feeds ContactViewBinder.
	 */
	public static final 
	String[] fromColumns = new String[]
		{
			ContactsContract.Contacts.DISPLAY_NAME,
			BaseColumns._ID
		};

	private static final String TAG = ContactProjection.class.getSimpleName();

}
