/*
 * Applies each animated integer as the container's top margin and asks for a new layout, so the
 * container moves as the animator runs.
 */
package com.seldedex.search.core;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

final class MarginAnimatorUpdateListener 
  implements android.animation.ValueAnimator.AnimatorUpdateListener {
    final SearchActivity2 activity;
    final ViewGroup container;

    MarginAnimatorUpdateListener(SearchActivity2 activity, ViewGroup container) {
      this.activity = activity;
      this.container = container;
    }
  
    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
    // The animator must produce Integer values, as ofInt does; float values would throw
    // ClassCastException. The layout params must be MarginLayoutParams.
    final Integer currentValue = (Integer) animator.getAnimatedValue();
    
    ((ViewGroup.MarginLayoutParams)(this.container.getLayoutParams()))
                         .topMargin = currentValue;
    // Changing the margin field alone does not move the view until a layout pass runs.
    this.container.requestLayout();
  }
}
