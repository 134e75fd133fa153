/*
 * Starts the pulse animation most recently built by pulseToScale on the fragment's pulsing view;
 * pulseAnimator stays null until pulseToScale has run.
 */
package com.seldedex.search.core.views;

 public final class PulseStartRunnable implements Runnable
 {
 		final SpeakNowDialogFragment fragment;
 		
 		public PulseStartRunnable(SpeakNowDialogFragment fragment)
 		{
 			this.fragment = fragment;
 		}

		@Override
		public final void run() 
		{
			fragment.pulsingView.pulseAnimator.start();
		}
 		
 }
