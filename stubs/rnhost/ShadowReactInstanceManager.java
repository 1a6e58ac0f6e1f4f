// Stand-in for the React Native host's native part: the JS engine and its native bridge are not here, so the
// React context that would run the JS bundle is not created in the background. The app's packages are asked
// for their modules as at start-up by the start example (AppStart) instead. Enabled in robolectric.properties.
package rnhost;

import com.facebook.react.ReactInstanceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactInstanceManager.class)
public class ShadowReactInstanceManager {

  @Implementation
  protected void createReactContextInBackground() {}
}
