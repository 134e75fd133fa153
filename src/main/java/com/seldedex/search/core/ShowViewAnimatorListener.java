package com.seldedex.search.core;

import android.animation.Animator;
import android.view.View;

final class ShowViewAnimatorListener implements android.animation.Animator.AnimatorListener {
  final SearchActivity2 activity;
  final View view;
  
  ShowViewAnimatorListener(SearchActivity2 activity1, View view1) {
    this.activity = activity1;
    this.view = view1;
  }
  
  @Override
  public final void onAnimationStart(Animator anim) {
    // Shown at start rather than end, so the view is visible while it animates in.
    this.view.setVisibility(View.VISIBLE);
  }

  @Override
  public final void onAnimationRepeat(Animator anim) {}

  @Override
  public final void onAnimationEnd(Animator anim) {}

  @Override
  public final void onAnimationCancel(Animator anim) {}
}
