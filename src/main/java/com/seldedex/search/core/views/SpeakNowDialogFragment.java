/*
 * Shows a dialog holding a PulsingAnimatedView while voice search listens, and ends the search
 * when the user backs out or cancels. The back key, a cancel and a pause of the host each dismiss
 * the dialog, and the first two also call stopVoiceSearch on the host, which must therefore be a
 * SearchActivity2.
 */
package com.seldedex.search.core.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;

import com.seldedex.search.core.R;
import com.seldedex.search.core.SearchActivity2;

/**
 * Dialog giving "speak now" listening feedback during voice search.
 */
public final class SpeakNowDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener
{
    /**
     * Static, so it is shared by every instance; set by the back key and not cleared in this
     * class.
     */
    public static boolean backPressed = false;
	
	private View contentView;
	public PulsingAnimatedView pulsingView;
	
	private AlertDialog.Builder dialogBuilder;
	
	
	public static SpeakNowDialogFragment newInstance()
	{
		SpeakNowDialogFragment fragment = new SpeakNowDialogFragment();
		fragment.setRetainInstance(false);
		return fragment;
	}
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		
		final Activity activity = getActivity();
		if(activity != null)
		{
			dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Dialog_NoActionBar));
	        contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_speaknow, null);
	        // Looked up by id in the inflated layout, so it stays null until the dialog has been
	        // created.
	        pulsingView = (PulsingAnimatedView) contentView.findViewById(R.id.oscillator);

			dialogBuilder.setView(contentView);
			dialogBuilder.setOnKeyListener(this);
			return dialogBuilder.create();
		}
		// With no host activity there is nothing to build the dialog from.
		return null;
	}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	    // Checks only the key code, so it runs on whichever back event arrives first; returning
	    // true stops the dialog's own back handling.
	    if( (keyCode == KeyEvent.KEYCODE_BACK)) {
			backPressed = true;
	    	final SearchActivity2 activity = (SearchActivity2)getActivity();
    		if(activity != null)
    		{
    			activity.stopVoiceSearch();
    		}            
            dismiss();
            return true;
	    } 

	    
	    return false;
	}
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		
	}
	
	 @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
      super.onActivityCreated(savedInstanceState);
  }
	 
	 @Override
	   public final void onCancel(DialogInterface dialog) {
	      super.onCancel(dialog);
	      final SearchActivity2 activity = (SearchActivity2)getActivity();
  		if(activity != null)
  		{
  			activity.stopVoiceSearch();
  		}            
          dismiss();
	   }

	
	 @Override
     public final void onPause()
     {
		 super.onPause();
		 // Dismissing on pause means the dialog never outlives the host leaving the foreground.
		 this.dismiss();
     }
	 
}
