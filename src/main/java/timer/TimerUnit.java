package timer;

/** The unit a CircularTimerView's duration is given in. */
public enum TimerUnit {
  SECONDS(1000);

  private final long millis;

  TimerUnit(long millis) {
    this.millis = millis;
  }

  public long toMillis(long time) {
    return time * millis;
  }
}
