/*
 * Binds each contact suggestion row's icon from the _ID column. It shows the contact's photo when
 * the provider has one; otherwise it shows the icon of the first activity that can view the
 * contact, and failing that a default contact drawable. Each choice passes through the fragment's
 * contactPhoto field before it is set on the ImageView. Rows are bound one at a time, so that
 * field only ever holds the current row's drawable.
 */
package com.seldedex.search.core.suggestions.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.seldedex.search.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class ContactViewBinder implements SimpleCursorAdapter.ViewBinder
{
	final ContactSuggestionFragment fragment;
	final Activity activity;
	
	ContactViewBinder(ContactSuggestionFragment fragment, Activity activity) 
	{
		this.fragment = fragment;
		this.activity = activity;
	}
	
	public final boolean setViewValue(View v, Cursor c, int col) 
	{
		// Only the icon view is handled here. For the title the method returns false, so the
		// adapter sets its text.
		if (v.getId() == R.id.search_result_listitem_type_icon)
		{	
			Uri contactUri = 
					ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(col));
			// This intent is used only to find an activity whose icon can stand in when the
			// contact has no photo.
			Intent intent = new Intent(Intent.ACTION_VIEW).setData(contactUri);
			
			// A ContentResolver instance can be obtained by calling Activity.getContentResolver().
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(),
                                                                                   contactUri);

		    // openContactPhotoInputStream returns null when the contact has no photo, which sends
		    // the row to the fallback branch.
		    if (is != null) 
		    {
		    	// BitmapDrawable decodes the stream in its constructor, so the stream can be
		    	// closed right afterwards. A close failure leaves the drawable intact.
		    	fragment.contactPhoto =  new BitmapDrawable(fragment.getResources(), is);
		    	try
		    	{
		    		is.close();
		    	}
		    	catch (IOException e)
		    	{
		    		// The photo is already decoded.
		    	}
		    } 
		    else
		    {
        // No photo: fall back to the icon of the first activity that can view the contact
			   	fragment.contactPhoto = null;
			   	// queryIntentActivities can return an empty list. In that case the loop does
			   	// nothing and contactPhoto stays null.
			   	PackageManager pm = activity.getPackageManager();
			   	List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			   	for (ResolveInfo info: list)
			   	{
			   		fragment.contactPhoto = info.loadIcon(pm);
			   		break;
			   	}
			   	
			   	// No activity resolved the intent, so the bundled default contact drawable is
			   	// used.
			   	if(fragment.contactPhoto == null)
			   	{
			   		fragment.contactPhoto = fragment.getResources().getDrawable(R.drawable.default_contact);
				}
			}
			
			((ImageView) v).setImageDrawable(fragment.contactPhoto);
			
			// Returning true stops the adapter from setting the raw id on the ImageView.
			return true;
		}			
		return false;
	}
}
