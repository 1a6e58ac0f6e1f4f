// Stand-in for the React Native host's native part: RN's native map (WritableNativeMap) keeps its entries in
// RN's JNI library, which is not loaded here, so the entries written are kept in the shadow, where
// ShadowReadableNativeMap reads them. Enabled in robolectric.properties.
package rnhost;

import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

  @Implementation
  protected void putString(String key, String value) {
    entries.put(key, value);
  }
}
