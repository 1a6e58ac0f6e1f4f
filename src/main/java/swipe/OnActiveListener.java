package swipe;

/** Told when a SwipeButton's handle has been swiped to its end. */
public interface OnActiveListener {
  void onActive();
}
