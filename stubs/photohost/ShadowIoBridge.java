// Stand-in for the device's closing of a file descriptor (after a photo file is shown): Robolectric's own way moves
// java.io.FileDescriptor's private fields, which Java 17 refuses unless run with
// --add-opens java.base/java.io=ALL-UNNAMED, so the descriptor is closed through java.io. Enabled in robolectric.properties.
package photohost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
public class ShadowIoBridge {

  @Implementation
  protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
    if (fd != null && fd.valid()) {
      new FileInputStream(fd).close();
    }
  }
}
