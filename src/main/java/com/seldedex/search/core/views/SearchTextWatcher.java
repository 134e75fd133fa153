/*
 * Forwards every edit of an EditText to a SearchTextListener as a plain String holding the whole
 * new text; the before and after callbacks do nothing.
 */
package com.seldedex.search.core.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches the search box for text changes and forwards them to a listener.
 */
public final class SearchTextWatcher implements TextWatcher {

	private final EditText editText;
	private final SearchTextListener listener;

	public SearchTextWatcher(final EditText editText, final SearchTextListener listener) {
		this.editText = editText;
		this.listener = listener;
	}

	@Override
	public final void afterTextChanged(final Editable s) {

	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// Runs once per edit, after the characters are replaced; toString gives the listener a
		// copy that later edits will not change.
		listener.onSearchTextChanged(s.toString());
	}

	public static interface SearchTextListener {
		void onSearchTextChanged(String newText);
	}
}
