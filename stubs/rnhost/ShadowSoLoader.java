// Stand-in for the React Native host's native part: React Native's native libraries (.so) are not loaded
// here, so SoLoader's set-up finds none and loads none. Enabled for Robolectric in robolectric.properties.
package rnhost;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

  @Implementation
  protected static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return false;
  }
}
