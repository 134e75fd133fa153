/*
 * Makes the search history view visible when its animation starts. When the animation ends, it
 * stores the history height that the activity computes.
 */
package com.seldedex.search.core;

import android.animation.Animator;
import android.view.View;

final class HistoryAnimatorListener implements android.animation.Animator.AnimatorListener {
  final SearchActivity2 activity;
  final View view;
  
  HistoryAnimatorListener(SearchActivity2 activity, View view) {
    this.activity = activity;
    this.view = view;
  }
  
  @Override
  public final void onAnimationStart(Animator animator) {
    // With no history fragment or no view, nothing is made visible, but onAnimationEnd still
    // updates the height.
    if (this.activity.searchHistoryFragment == null || this.view == null) {
      return;
    }
    
    this.view.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onAnimationRepeat(Animator animator) {}

  @Override
  public final void onAnimationEnd(Animator animator) {
    // The height is taken when the animation has finished, so the stored value reflects the state
    // after it.
    this.activity.searchHistoryHeight = SearchActivity2.getSearchHistoryHeight(this
                                                                 .activity);
  }

  @Override
  public final void onAnimationCancel(Animator animator) {}
}
