/*
 * An EditText that shows a clear icon in its right compound drawable slot while it is focused and
 * holds text, and a microphone icon otherwise when a voice recognizer is available. The box
 * registers itself as its own touch, focus and text-change listener, handles taps on that icon
 * first, and then forwards events to any externally set touch and focus listeners. The micActive
 * flag tells onTouch whether a tap on the icon clears the text or starts voice search.
 */
package com.seldedex.search.core.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.seldedex.search.core.R;
import com.seldedex.search.core.settings2.AppPreferences;
import com.seldedex.search.core.util.StringUtils;

/**
 * Main search box of the application. Shows a clear icon while text is
 * entered and a microphone icon otherwise, and handles taps on them.
 */
public class SearchAutoSuggestBox extends EditText implements View.OnFocusChangeListener, View.OnTouchListener, SearchTextWatcher.SearchTextListener
{		
	private static final String logTag = SearchAutoSuggestBox.class.getSimpleName();
	// --------------- ///
	private Drawable clearIcon;
	/**
	 * Static, so the size last computed by any instance is shared by all of them; it is recomputed
	 * whenever the mic icon is set.
	 */
	private static int clearIconHeight;
	private static int clearIconWidth;

	// Listeners ///
	private OnFocusChangeListener focusListener;
	/**
	 * External listeners are only stored here, because the box itself stays the registered
	 * listener and calls them after its own handling.
	 */
	private OnTouchListener touchListener;
	private VoiceSearchListener voiceSearchListener;
	private Context context;

	/*
	 * Change this scaling values in order to make the clear icon
	 * bigger or smaller
	 */
	private static double widthScale = 1;
	private static double heightScale = 1;
	/**
	 * True while the right icon is the microphone, so a tap on it starts voice search instead of
	 * clearing the text.
	 */
	private boolean micActive = false;

	public SearchAutoSuggestBox(Context context)
	{
		super(context);
		initialize(context);
	}

	public SearchAutoSuggestBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);
	}

	public SearchAutoSuggestBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(context);
	}
	public void setOnVoiceSearchListener(VoiceSearchListener voiceSearchListener) {
		this.voiceSearchListener = voiceSearchListener;
	}
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		this.touchListener = onTouchListener;
	}
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
		this.focusListener = onFocusChangeListener;
	}
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{		
		boolean returnVal = false;

		Drawable x = getCompoundDrawables()[2];
		if (x != null) {
			// The hit area is the strip at the right edge as wide as the clear icon, measured this
			// way even when the mic is shown; with width 600, right padding 16 and an icon 48
			// wide, any x above 536 counts.
			final boolean tappedX = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
			if (tappedX) 
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN) 
				{
					x.setAlpha(112);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					// voiceSearchListener is called without a null check here, so it must be set
					// whenever the mic icon can appear.
					if(micActive){
						voiceSearchListener.startVoiceSearch();
					} else{
						// Clearing the text fires the text watcher, which hides the clear icon and
						// may put the mic icon back while the box is focused.
						setText("");
						if(voiceSearchListener != null) {
							x.setAlpha(255);
						}
					}
				}
				// Taps on the icon are consumed here
				return true;
			} 
			else
			{ 
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if ( x.isVisible() )
					{
						x.setAlpha(255);
					}        	
				}
			}
		}

		// Taps on the icon return before this point, so the external listener only sees touches
		// elsewhere; without one the event is not consumed.
		if(touchListener != null) {
			returnVal = touchListener.onTouch(v, event);
		}
		return returnVal;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{
		if (hasFocus) {
			setClearIconVisible(StringUtils.isNotEmpty(this.getText()));
		} else {
			setClearIconVisible(false);
		}
		// Apply the external listener if any is set
		if(focusListener != null) {
			focusListener.onFocusChange(v,hasFocus);
		}
	}

	@Override
	public final void onSearchTextChanged(String text) 
	{
		// Ignored while unfocused, so text set programmatically then does not bring back the clear
		// icon.
		if ( this.isFocused() ) 
		{
			setClearIconVisible(StringUtils.isNotEmpty(text));
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, final int direction, final Rect previouslyFocusedRect) 
	{
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	/**
	 * 
	 * @param context - Must be the pixel density independent for this to work
	 */
	private void initialize(final Context context)
	{
		this.context = context;
		// Index 2 is the right drawable, so one set in the layout XML takes precedence over the
		// default clear icon.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) 
		{			
			clearIcon = ContextCompat.getDrawable(context, getSearchClearDrawable());
		}

		// For now lets assume that the changingConfigurations each have
		// unique values for the minimum resources.
		final Drawable.ConstantState constant = clearIcon.getConstantState();
		final Drawable miniClearIcon = ContextCompat.getDrawable(context, getSearchMicDrawable());
		// Changed only if it is the same
		if(constant.getChangingConfigurations() == miniClearIcon.getChangingConfigurations())
		{
			// Used when the clear icon and the mic icon report the same changing configurations;
			// with a scale of 1 an icon of intrinsic width 48 stays 48.
			clearIconWidth = (int) Math.abs(Math.ceil(clearIcon.getIntrinsicWidth()*widthScale));
			clearIconHeight = (int) Math.abs(Math.ceil(clearIcon.getIntrinsicHeight()*heightScale));
			// setCompoundDrawables draws with the bounds a drawable already has, so they must be
			// set before the icon is shown.
			clearIcon.setBounds(0, 0, clearIconWidth, clearIconHeight);
		}
		else
		{
			clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		}
		
		setClearIconVisible(false);
		// Must go through super, because this class's own override only stores an external
		// listener.
		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		this.addTextChangedListener(new SearchTextWatcher(this, this));
		setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		int currentInputType = getInputType();
		setInputType(currentInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
	}

	/*
	 * Show or hide the clear icon when visible or not
	 * Should also show/hide the microphone
	 */
	protected void setClearIconVisible(boolean visible) 
	{
		// Hidden means showing the mic instead when a recognizer exists; with none the right slot
		// is emptied and micActive keeps its previous value.
		Drawable x = visible ? clearIcon : null;

		if(x == null)
		{
			if(AppPreferences.hasVoiceRecognizer(context)) 
			{
				x = ContextCompat.getDrawable(context, getSearchMicDrawable());
				clearIconWidth = (int) Math.abs(Math.ceil(x.getIntrinsicWidth()*widthScale));
				clearIconHeight = (int) Math.abs(Math.ceil(x.getIntrinsicHeight()*heightScale));
				x.setBounds(0, 0, clearIconWidth, clearIconHeight);
				micActive = true;
			}
		} 
		else
		{
			micActive = false;
		}

		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1],
				x,
				getCompoundDrawables()[3]);
	}

	private int getSearchClearDrawable()
	{
		return R.drawable.search_clear_icon;
	}

	private int getSearchMicDrawable()
	{
		return R.drawable.microphone_selector;
	}

	/**
	 * Package-level access for SuggestionBoxResetRunnable; the array is left, top, right, bottom.
	 */
	final Drawable[] getSuggestionBoxDrawable()
	{
		return this.getCompoundDrawables();
	}

	public interface VoiceSearchListener
	{
		void startVoiceSearch();
	}
	public interface KeyboardEndedListener
	{

	}

	public final void resetClearIconAlpha()
	{
		// Posted to a Handler on the calling thread's looper, so the reset runs after the current
		// event has been handled rather than inside it.
		new Handler().post(new SuggestionBoxResetRunnable(this));
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			event.getAction();
		}

		return super.onKeyPreIme(keyCode, event);
	}

	private KeyboardEndedListener keyboardEndedListener;
	public void setKeyboardEndedListener(KeyboardEndedListener keyboardEndedListener) {
		this.keyboardEndedListener = keyboardEndedListener;
	}
}
