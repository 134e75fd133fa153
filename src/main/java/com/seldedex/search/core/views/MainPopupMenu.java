/*
 * Builds the app's main popup menu from the main menu resource and routes its item clicks to a
 * SettingsMenuItemListener, which opens the settings screen.
 */
package com.seldedex.search.core.views;

import android.content.Context;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.seldedex.search.core.R;

/**
 * Popup menu shown from the top bar icon; acts as the main menu.
 */
public class MainPopupMenu extends PopupMenu
{		
	private static final String logTag = MainPopupMenu.class.getSimpleName();


	public static PopupMenu create(Context context, View view)
	{
		return new MainPopupMenu(context,view);
	}


	private MainPopupMenu(Context context,View view)
	{
		super(context,view);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, getMenu());
		// The listener keeps this menu and the context, which it uses to start the settings
		// activity.
		setOnMenuItemClickListener(new SettingsMenuItemListener(this,context));
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
