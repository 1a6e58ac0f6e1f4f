/*
 * Result channel for a slide's video load: a local file path and size, or the failure.
 */
package app.story;

public interface SlideCallback {
  public void onVideoReady(String path, int width, int height);
  public void onError(Exception e);
}
