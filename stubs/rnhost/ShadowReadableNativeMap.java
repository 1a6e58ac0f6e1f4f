// Stand-in for the React Native host's native part: RN's native map reads its entries from RN's JNI library,
// which is not loaded here; the entries that ShadowWritableNativeMap keeps are read from the shadow instead.
// Enabled in robolectric.properties.
package rnhost;

import com.facebook.react.bridge.ReadableNativeMap;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {

  protected final Map<String, Object> entries = new HashMap<>();

  @Implementation
  protected String getString(String name) {
    return (String) entries.get(name);
  }
}
