/*
 * Handles clicks on the main popup menu: the settings item starts SettingsActivity, and every
 * other item is reported as unhandled.
 */
package com.seldedex.search.core.views;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.seldedex.search.core.R;
import com.seldedex.search.core.settings.SettingsActivity;

final class SettingsMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
	final MainPopupMenu menu;
	final Context context;
	final boolean enableWidgetSettings;
	SettingsMenuItemListener(MainPopupMenu menu,Context context)
	{
		this.menu = menu;
		this.context = context;
		// Always false here, and sent to the settings screen as the enable_widget_settings extra.
		this.enableWidgetSettings = false;
	}
	@Override
	public final boolean onMenuItemClick(MenuItem item) 
	{
		boolean retval = false;
        // Only the settings item is consumed; returning false for others lets the menu treat them
        // as not handled.
        if (item.getItemId() == R.id.action_settings) 
        {
        	final Intent settingsIntent =
            		new Intent(context, SettingsActivity.class);
        	settingsIntent.putExtra("enable_widget_settings",
        			enableWidgetSettings);
            context.startActivity(settingsIntent);
            retval = true;
        }
		return retval;
	}
}
