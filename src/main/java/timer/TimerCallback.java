package timer;

/** Told by a CircularTimerView on each tick of its countdown and when it runs out. */
public interface TimerCallback {
  /** Returns the text the view shows in its middle for the time left. */
  String onTick(long remainingTimeInMillis);

  void onFinish();
}
