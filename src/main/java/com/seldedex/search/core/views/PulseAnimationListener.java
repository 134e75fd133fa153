/*
 * Keeps a PulsingAnimatedView's recorded scale in step with the pulse animations built for it.
 */
package com.seldedex.search.core.views;

import android.animation.Animator;

final class PulseAnimationListener implements Animator.AnimatorListener
{
	final PulsingAnimatedView view;
	final float targetScale;
	PulseAnimationListener(PulsingAnimatedView view,float targetScale)
	{
		this.view = view;
		this.targetScale = targetScale;
	}
	@Override
	public final void onAnimationCancel(Animator animator) {
		
	}

	@Override
	public final void onAnimationEnd(Animator animator) 
	{
		// Recording the end scale lets the next pulseToScale start from where this pulse stopped;
		// a cancelled pulse leaves the old value in place.
		view.currentScale =targetScale;
		
	}

	@Override
	public final void onAnimationRepeat(Animator animator) {
		
	}

	@Override
	public final void onAnimationStart(Animator animator) {

	}

}
