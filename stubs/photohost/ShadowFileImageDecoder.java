// Stand-in for the device's image decoding: Android 15's ImageDecoder opens a photo file (ImageView.setImageURI, as
// the photo-capture slots show a picked photo) through a file descriptor, which Robolectric's decoder does not
// read, so the file is read as a stream. Enabled in robolectric.properties.
package photohost;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

  @Implementation(minSdk = 34)
  protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
      ImageDecoder.Source src) throws IOException {
    return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
  }
}
