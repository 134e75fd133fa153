package com.seldedex.search.core.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * List view that flags when the current touch has moved far enough to count as a drag, and exposes
 * the flag in isDragging.
 */
public class SuggestionListView extends com.nhaarman.listviewanimations.widget.DynamicListView {
  public boolean isDragging = false;
  private DragListener dragListener;
  private boolean downHappened = false;
  private float totalMove = 0.0f;
  private float downY = 0.0f;

  /**
   * Compared against density-scaled pixels. Example: at density 2, a touch down at y=100 gives
   * downY 200. Moves to y=120 and then y=130 add 40 and 20, for a total of 60, which is not over
   * the limit. A further move back to y=100 adds 60 and sets isDragging.
   */
  private static float dragThreshold = 100;

  private Context context;

  public SuggestionListView(Context context) {
    super(context);
    this.context = context;
  }

  public SuggestionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public SuggestionListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
  }

  public void setOnDragListener(DragListener dragListener) {
    this.dragListener = dragListener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager =
        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    float density = displayMetrics.density;

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
    case MotionEvent.ACTION_DOWN:
      downHappened = true;
      totalMove = 0;
      downY = event.getY();
      downY = density * downY;
      break;
    case MotionEvent.ACTION_UP:
    // Lifting a finger, lifting a second pointer, or cancelling ends the gesture and clears the
    // drag flag.
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_CANCEL:
      downHappened = false;
      isDragging = false;
      break;
    case MotionEvent.ACTION_MOVE:

      // Moves that arrive without a preceding down are ignored.
      if (downHappened) {
        float newY = event.getY();
        float moveY = density * newY;
        float diff = moveY - downY;
        // Each move adds the step since the last move, so holding still adds nothing.
        totalMove += Math.abs(diff);
        downY = moveY;
        if (totalMove > dragThreshold) {
          isDragging = true;
        }
      }
      break;
    }
    // Every event is still passed on, so this tracking never consumes touches.
    return super.onTouchEvent(event);
  }

  public interface DragListener {
  }
}
