package com.telrarix.deliveryapp.swipebutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import swipe.OnActiveListener;

/**
 * A track with a text in its middle and a handle at its start. Dragging the handle to the far end
 * (past 85% of the track) makes the button active and tells the listener once; let go earlier, the
 * handle goes back.
 */
public class SwipeButton extends FrameLayout {
  private final TextView innerText;
  private final TextView handle;
  private OnActiveListener onActiveListener;
  private boolean dragging;
  private boolean active;

  public SwipeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    innerText = new TextView(context);
    innerText.setGravity(Gravity.CENTER);
    innerText.setTextColor(Color.WHITE);
    addView(innerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    handle = new TextView(context);
    handle.setText(">>");
    handle.setGravity(Gravity.CENTER);
    handle.setTextColor(Color.rgb(0x2E, 0x7D, 0x32));
    handle.setBackgroundColor(Color.WHITE);
    addView(handle, new LayoutParams((int) (56 * density), LayoutParams.MATCH_PARENT));
  }

  public void setInnerText(String text) {
    innerText.setText(text);
  }

  public void setOnActiveListener(OnActiveListener listener) {
    onActiveListener = listener;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float end = getWidth() - handle.getWidth();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        dragging = !active && event.getX() <= handle.getX() + handle.getWidth();
        return dragging;
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          handle.setX(Math.max(0, Math.min(end, event.getX() - handle.getWidth() / 2f)));
        }
        return dragging;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) {
          return false;
        }
        dragging = false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP && handle.getX() + handle.getWidth() >= getWidth() * 0.85f) {
          handle.setX(end);
          active = true;
          if (onActiveListener != null) {
            onActiveListener.onActive();
          }
        } else {
          handle.setX(0);
        }
        return true;
      default:
        return super.onTouchEvent(event);
    }
  }
}
