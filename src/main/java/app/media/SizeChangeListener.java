/*
 * Callback that receives a new width and height as two integers.
 */
package app.media;

public interface SizeChangeListener {
  void onSizeChanged(int width, int height);
}
