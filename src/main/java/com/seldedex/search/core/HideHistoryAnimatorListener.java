/*
 * Runs the end step of the search history hide animation. The view is made invisible, and
 * suggestions are then refreshed for the activity's current query.
 */
package com.seldedex.search.core;

import android.animation.Animator;
import android.view.View;

final class HideHistoryAnimatorListener implements android.animation.Animator.AnimatorListener {
  final SearchActivity2 activity;
  final View view;
  final boolean animateIn;
  
  HideHistoryAnimatorListener(SearchActivity2 activity, View view) {
    this.activity = activity;
    this.view = view;
    // animateIn is fixed to true, so the refresh depends only on the manager and the query being
    // non-null.
    this.animateIn = true;
  }
  
  @Override
  public final void onAnimationStart(Animator animator) {}

  @Override
  public final void onAnimationRepeat(Animator animator) {}

  @Override
  public final void onAnimationEnd(Animator animator) {
    // With no history fragment or no view, the whole end step is skipped, including the suggestion
    // refresh.
    if (this.activity.searchHistoryFragment == null || this.view == null) {
      return;
    }
    
    // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
    this.view.setVisibility(View.INVISIBLE);
    if (this.activity.suggestionsManager != null && this.activity.query != null 
        && this.animateIn) {
      this.activity.suggestionsManager.onQueryChanged(this.activity.query);
    }
  }

  @Override
  public final void onAnimationCancel(Animator animator) {}
}
