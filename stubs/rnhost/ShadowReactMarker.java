// Stand-in for the React Native host's native part: once RN's bridge counts as set up (a native map marks it so),
// ReactMarker also hands each marker to RN's JNI library, which is not loaded here, so that hand-over does nothing.
// Enabled in robolectric.properties.
package rnhost;

import com.facebook.react.bridge.ReactMarker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactMarker.class)
public class ShadowReactMarker {

  @Implementation
  protected static void nativeLogMarker(String markerName, long markerTime) {}
}
