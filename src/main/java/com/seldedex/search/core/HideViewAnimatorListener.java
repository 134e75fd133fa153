/*
 * At the end of an animation, resets the suggestions manager and makes the animated view
 * invisible. Start, repeat and cancel do nothing.
 */
package com.seldedex.search.core;

import android.animation.Animator;
import android.view.View;

final class HideViewAnimatorListener implements android.animation.Animator.AnimatorListener {
  final SearchActivity2 activity;
  final View view;
  
  HideViewAnimatorListener(SearchActivity2 activity, View view) {
    this.activity = activity;
    this.view = view;
  }
  
  @Override
  public final void onAnimationStart(Animator anim) {}

  @Override
  public final void onAnimationRepeat(Animator anim) {}

  @Override
  public final void onAnimationEnd(Animator anim) {
    // Both the manager and the view are used without checks here. Animator also calls
    // onAnimationEnd after a cancel, so a cancelled animation still hides the view.
    this.activity.suggestionsManager.reset();
    this.view.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void onAnimationCancel(Animator anim) {}
}
