/*
 * Reports that a slide's video was watched, passing a system-time string.
 */
package app.story;

public interface WatchCallback {
  public void onWatched(String systemTime);
}
