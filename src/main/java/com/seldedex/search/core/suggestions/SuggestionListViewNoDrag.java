package com.seldedex.search.core.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * Same drag tracking as SuggestionListView, but on a plain ListView. SuggestionCheckedListener
 * casts the parent to this type from API 21.
 */
public class SuggestionListViewNoDrag extends ListView {
  public boolean isDragging = false;
  private DragListener dragListener;
  private boolean downHappened = false;
  private float totalMove = 0.0f;
  private float downY = 0.0f;

  /**
   * Measured in density-scaled pixels summed over move events. At density 1, moves to 60 and 50
   * pixels from the down point add 60 and 10, giving 70; a move back to the down point adds 50
   * more and sets isDragging.
   */
  private static float dragThreshold = 100;

  private Context context;

  public SuggestionListViewNoDrag(Context context) {
    super(context);
    this.context = context;
  }

  public SuggestionListViewNoDrag(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public SuggestionListViewNoDrag(Context context, AttributeSet attrs, int defStyle) {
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
    // The gesture ends on up, pointer up or cancel; the flag stays set until one of these arrives.
    case MotionEvent.ACTION_POINTER_UP:
    case MotionEvent.ACTION_CANCEL:
      downHappened = false;
      isDragging = false;
      break;
    case MotionEvent.ACTION_MOVE:

      if (downHappened) {
        float newY = event.getY();
        float moveY = density * newY;
        float diff = moveY - downY;
        // Each move adds the step since the last move, so the total follows the finger's path.
        totalMove += Math.abs(diff);
        downY = moveY;
        if (totalMove > dragThreshold) {
          isDragging = true;
        }
      }
      break;
    }
    // Events always go on to ListView, so scrolling still works while a drag is being tracked.
    return super.onTouchEvent(event);
  }

  public interface DragListener {
  }
}
