/*
 * Makes a view visible when its animation starts. End, repeat and cancel do nothing.
 */
package com.seldedex.search.core;

import android.animation.Animator;
import android.view.View;

final class ShowViewAnimatorListener implements android.animation.Animator.AnimatorListener {
  final SearchActivity2 activity;
  final View view;
  
  ShowViewAnimatorListener(SearchActivity2 activity, View view) {
    this.activity = activity;
    this.view = view;
  }
  
  @Override
  public final void onAnimationStart(Animator anim) {
    // Setting VISIBLE at the start, not the end, lets the animation be seen while it plays.
    this.view.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onAnimationRepeat(Animator anim) {}

  @Override
  public final void onAnimationEnd(Animator anim) {}

  @Override
  public final void onAnimationCancel(Animator anim) {}
}
