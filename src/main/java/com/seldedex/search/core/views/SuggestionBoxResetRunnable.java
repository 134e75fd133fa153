/*
 * Restores the search box's right icon to full opacity and asks it to redraw; an empty right slot
 * is left alone.
 */
package com.seldedex.search.core.views;

import android.graphics.drawable.Drawable;

final class SuggestionBoxResetRunnable implements Runnable 
{
	final SearchAutoSuggestBox searchBox;
	SuggestionBoxResetRunnable(SearchAutoSuggestBox searchBox)
	{
		this.searchBox = searchBox;
	}
	@Override
	public final void run() {
		final Drawable[] ds = searchBox.getSuggestionBoxDrawable();
		if(ds[2] != null)
		{
			final Drawable icon = ds[2];
			icon.setAlpha(255);
			icon.invalidateSelf();
		}
	}
}
