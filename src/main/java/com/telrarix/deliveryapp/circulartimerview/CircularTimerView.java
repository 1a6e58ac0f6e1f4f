package com.telrarix.deliveryapp.circulartimerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import timer.TimerCallback;
import timer.TimerUnit;

/**
 * A ring that empties while a countdown runs, with the listener's text for the time left in its
 * middle. The listener is told on every tick and once when the time is up.
 */
public class CircularTimerView extends View {
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF oval = new RectF();
  /** Share of the ring drawn, 0 to 100. */
  private float progress;
  private String text = "";
  private TimerCallback timerCallback;
  private long durationMillis;
  private long intervalMillis;
  private CountDownTimer countDownTimer;

  public CircularTimerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    float density = getResources().getDisplayMetrics().density;
    trackPaint.setStyle(Paint.Style.STROKE);
    trackPaint.setStrokeWidth(4 * density);
    trackPaint.setColor(Color.LTGRAY);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(4 * density);
    progressPaint.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTextSize(16 * density);
    textPaint.setColor(Color.BLACK);
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  /** Counts down time units, telling callback every interval ms. */
  public void setTimerListener(TimerCallback callback, long time, TimerUnit unit, long interval) {
    timerCallback = callback;
    durationMillis = unit.toMillis(time);
    intervalMillis = interval;
  }

  public void startTimer() {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    countDownTimer = new CountDownTimer(durationMillis, intervalMillis) {
      @Override
      public void onTick(long millisUntilFinished) {
        text = timerCallback.onTick(millisUntilFinished);
        setProgress(100f * millisUntilFinished / durationMillis);
      }

      @Override
      public void onFinish() {
        text = timerCallback.onTick(0);
        setProgress(0);
        timerCallback.onFinish();
      }
    }.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // A view taken off the screen stops counting.
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float inset = trackPaint.getStrokeWidth();
    oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
    canvas.drawOval(oval, trackPaint);
    canvas.drawArc(oval, -90, 360 * progress / 100, false, progressPaint);
    canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
  }
}
