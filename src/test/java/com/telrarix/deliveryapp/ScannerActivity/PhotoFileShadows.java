package com.telrarix.deliveryapp.ScannerActivity;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * What Robolectric lacks for an ImageView to show a photo from its file (ImageView.setImageURI)
 * on Android 15 under Java 17, used by the photo tests.
 */
final class PhotoFileShadows {
  private PhotoFileShadows() {}

  /** Decodes an image from a file descriptor, as Android 15's ImageDecoder asks, by reading it as a stream. */
  @Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
  public static class FileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
        ImageDecoder.Source src) throws IOException {
      return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
  }

  /**
   * Closes a file descriptor through java.io. Robolectric's own way moves java.io.FileDescriptor's
   * private fields, which Java 17 refuses unless run with --add-opens java.base/java.io=ALL-UNNAMED.
   */
  @Implements(className = "libcore.io.IoBridge", isInAndroidSdk = false)
  public static class IoBridge {
    @Implementation
    protected static void closeAndSignalBlockedThreads(FileDescriptor fd) throws IOException {
      if (fd != null && fd.valid()) {
        new FileInputStream(fd).close();
      }
    }
  }
}
