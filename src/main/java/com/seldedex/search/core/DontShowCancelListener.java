/*
 * When a dialog is cancelled, writes dontShowAgain as false and then dismisses the dialog.
 */
package com.seldedex.search.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

// Handle dialog cancel
final class DontShowCancelListener implements android.content.DialogInterface.OnCancelListener {
  final SharedPreferences.Editor editor;
  
  DontShowCancelListener(SharedPreferences.Editor editor) {
    this.editor = editor;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    // A null editor only skips the preference write; the dialog is still dismissed.
    if (editor != null) {
      // commit writes synchronously on the calling thread.
      editor.putBoolean("dontShowAgain", false).commit();
    }
    
    dialog.dismiss();
  }
}
