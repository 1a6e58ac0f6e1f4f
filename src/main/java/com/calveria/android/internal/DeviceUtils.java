/*
 * Gathers static helpers for an Android SDK. They probe device state (location, Google Play
 * services, permissions, Settings tables, SDK level), draw noisy captcha-style bitmaps, hash the
 * signing certificate of an APK, run a process and collect its stdout, and build a pool of named
 * background threads. Literal string arguments pass through decodeString, which XORs each char
 * with a fixed key. Most helpers catch exceptions and return a fallback (false, 0, null or a
 * decoded default) rather than throwing. FixedThreadPool gets its threads from NamedThreadFactory,
 * which builds PriorityThread instances that adjust their priority before running the task.
 */
package com.calveria.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calveria.android.ShieldException;
import com.calveria.android.i.Apk.ApkParser;
import com.calveria.android.i.Apk.SigningBlock;
import com.calveria.android.crypto.DigestEncoder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 *
 */
public final class DeviceUtils {

  /**
   * Any exception, including a ClassCastException if the service is not a LocationManager, is
   * reported as location disabled.
   */
  public static boolean isLocationEnabled(Context context) {
    try {
      return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(
          decodeString("")));
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Both class probes must succeed before Play services is queried; a missing class throws
   * ClassNotFoundException, which is caught, so result stays false. Only ConnectionResult.SUCCESS
   * counts, so outdated or disabled services also give false.
   */
  public static boolean isGmsPresent(Context context) {
    boolean result = false;
    try {
      Class.forName(decodeString(""));
      Class.forName(decodeString(""));

      result = GoogleApiAvailability
              .getInstance()
              .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * Same check as isGmsPresent but with a single class probe.
   */
  public static boolean isGmsAvailable(Context context) {
    boolean result = false;
    try {
      Class.forName(decodeString(""));

      result = GoogleApiAvailability
              .getInstance()
              .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    } catch (Exception ignored) {
    }
    return result;
  }

  /**
   * During an IPC call this passes if either the calling process or this app holds the permission;
   * hasSelfPermission checks only this app.
   */
  public static boolean hasPermission(Context context, String permission) {
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's assignment,
   * not inside this method.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getService(Context context, String name) {
    return (T) context.getSystemService(name);
  }

  /**
   * createCaptchaBitmap picks one of these at random per character and appends it to a decoded
   * directory prefix.
   */
  private static final String[] fontPaths = {
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString(""),
          decodeString("")
  };

  /**
   * Each captcha character gets a colour drawn from this palette on its own, so neighbours may
   * repeat.
   */
  private static final int[] colors = {
          Color.YELLOW,
          Color.RED,
          Color.CYAN,
          Color.BLUE,
          Color.GREEN,
          Color.BLACK
  };

  /**
   * Builds a 200x120 gray image and ORs a random gray into about 40% of pixels: nextInt(101)
   * yields 0..100 and 41 of those values are >= 60. OR can only set bits, so pixels get lighter.
   * For example, base channel 0x88 with gray 0x11 becomes 0x99.
   */
  private static Bitmap createNoiseBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.GRAY);
    int bw = bitmap.getWidth();
    int bh = bitmap.getHeight();
    int[] bt = new int[bw * bh];
    bitmap.getPixels(bt, 0, bw, 0, 0, bw, bh);
    Random r = new Random();
    int gray;
    for (int h = 0; h < bh; h += 1) {
      for (int w = 0; w < bw; w += 1) {
        if (r.nextInt(101) >= 60) {
          gray = r.nextInt(255);
          bt[h * bw + w] |= Color.rgb(gray, gray, gray);
        }
      }
    }
    Bitmap co = Bitmap.createBitmap(bw, bh, bitmap.getConfig());
    co.setPixels(bt, 0, bw, 0, 0, bw, bh);
    new Canvas(co).drawBitmap(co, 0, 0, null);
    return co;
  }

  /**
   * Each of the six characters is read at an index 0..35 of the decoded alphabet, and a new Random
   * is created for every character.
   */
  public static String randomString() {
    StringBuilder ret = new StringBuilder(6);
    for (int i = 0; i < 6; i += 1) {
      ret.append(decodeString("").charAt(new Random().nextInt(36)));
    }
    return ret.toString();
  }

  /**
   * 检查指定的类是否存在
   *
   * @return 检查结果
   */
  public static boolean isReflectionClassPresent() {
    // Class.forName also initializes the class, so static initializers run on the first successful
    // probe; any exception yields false.
    try {
      Class.forName(decodeString(""));
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * SettingNotFoundException is thrown for a missing or non-integer value, so callers cannot tell
   * that case from a stored 0.
   */
  public static int getSystemInt(Context context, String key) {
    try {
      return Settings.System.getInt(context.getContentResolver(), key);
    } catch (Settings.SettingNotFoundException e) {
      return 0;
    }
  }

  /**
   * A missing key makes getString return null without throwing; the decoded fallback appears only
   * when the lookup itself throws.
   */
  public static String getSystemString(Context context, String key) {
    try {
      return Settings.System.getString(context.getContentResolver(), key);
    } catch (Exception e) {
      return decodeString("");
    }
  }

  /**
   * Same contract as getSystemString, read from the Secure table.
   */
  public static String getSecureString(Context context, String key) {
    try {
      return Settings.Secure.getString(context.getContentResolver(), key);
    } catch (Exception e) {
      return decodeString("");
    }
  }

  /**
   * Same contract as getSystemInt, read from the Secure table.
   */
  public static int getSecureInt(Context context, String key) {
    try {
      return Settings.Secure.getInt(context.getContentResolver(), key);
    } catch (Settings.SettingNotFoundException e) {
      return 0;
    }
  }

  /**
   * Same contract as getSystemInt, read from the Global table.
   */
  public static int getGlobalInt(Context context, String key) {
    try {
      return Settings.Global.getInt(context.getContentResolver(), key);
    } catch (Settings.SettingNotFoundException e) {
      return 0;
    }
  }

  /**
   * Same contract as getSystemString, read from the Global table.
   */
  public static String getGlobalString(Context context, String key) {
    try {
      return Settings.Global.getString(context.getContentResolver(), key);
    } catch (Exception e) {
      return decodeString("");
    }
  }

  /**
   * Checks only this app's own grant, whatever process is calling.
   */
  public static boolean hasSelfPermission(Context context, String permission) {
    return androidx.core.content.ContextCompat
            .checkSelfPermission(
                context, permission
            ) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Characters sit 24 px apart from x=30, with text size 24..31 and a baseline of 45..54. For
   * "AB", A is drawn at x=30 and B at x=54. On the 200 px width, the eighth character already
   * starts at x=198.
   */
  public static Bitmap createCaptchaBitmap(String code) {
    Bitmap bitmap = createNoiseBitmap();
    Canvas bitmapCanvas = new Canvas(bitmap);
    bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
    Paint paint = new Paint();
    for (int i = 0; i < code.toCharArray().length; i++) {
      char word = code.toCharArray()[i];
      //随机选择一种颜色
      paint.setColor(colors[new Random().nextInt(colors.length)]);
      //尝试设置一种字体样式
      try {
        // If the font file is absent, the exception is ignored and the previous typeface stays in
        // use: the default for the first character, otherwise the last font that loaded.
        paint.setTypeface(Typeface.createFromFile(decodeString("") +
            fontPaths[new Random().nextInt(fontPaths.length)]));
      } catch (Exception e) {
      }
      //设置字体大小
      paint.setTextSize(new Random().nextInt(8) + 24);
      //绘制
      bitmapCanvas.drawText(String.valueOf(word), i * 24 + 30,
          new Random().nextInt(10) - 5 + 50, paint);
    }
    return bitmap;
  }

  /**
   * split takes a regex, so the decoded delimiter is treated as a pattern. matches must cover the
   * whole token. Only the first matching token is kept; later matches raise count but change
   * nothing. Null, empty input or no match returns null.
   */
  public static String findMatchingToken(String input) {
    int count = 0;
    String token = null;
    if (input == null || input.isEmpty()) {
      return null;
    }
    String[] tokens = input.split(decodeString(""));
    for (String t : tokens) {
      if (t.matches(decodeString(""))) {
        count = count + 1;
        if (count == 1) {
          token = t;
        }
      }
    }
    return token;
  }

  /**
   * isEmpty covers null and ""; the trimmed-length test makes whitespace-only text such as "  "
   * blank too.
   */
  public static boolean isBlank(CharSequence cs) {
    return TextUtils.isEmpty(cs) || TextUtils.getTrimmedLength(cs) == 0;
  }

  /**
   * Emits two uppercase hex digits per byte, high nibble first. The & 0xFF stops sign extension:
   * byte -1 becomes 255 and gives "FF", and 0x0A gives "0A".
   */
  public static String bytesToHex(byte[] bytes) {
    char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    char[] chars = new char[bytes.length * 2];
    for (int j = 0; j < bytes.length; j++) {
      int v = bytes[j] & 0xFF;
      chars[j * 2] = hexChars[v >>> 4];
      chars[j * 2 + 1] = hexChars[v & 0x0F];
    }
    return new String(chars);
  }

  /**
   * The method is invoked with a null receiver, so it must be static and take a single String. A
   * missing class or method, a non-static target or a non-String result all return the decoded
   * fallback.
   */
  public static String callStaticStringMethod(String clsPath, String keyword) {
    try {
      Class<?> cls = Class.forName(clsPath);
      Method method = cls.getDeclaredMethod(decodeString(""), String.class);
      return (String) method.invoke(null, keyword);
    } catch (Exception e) {
      return decodeString("");
    }
  }

  public static boolean isSdkAtLeast(int sdk) {
    return android.os.Build.VERSION.SDK_INT >= sdk;
  }

  /**
   * Draws number1, a decoded separator, number2 and a decoded suffix as one black line at (30, 50)
   * over fresh noise.
   */
  public static Bitmap createNumberedBitmap(int number1, int number2) {
    Bitmap bitmap = createNoiseBitmap();
    Canvas bitmapCanvas = new Canvas(bitmap);
    bitmapCanvas.drawBitmap(bitmap, 0, 0, null);
    Paint paint = new Paint();
    paint.setColor(Color.BLACK);
    paint.setTextSize(24);
    String text = number1 + decodeString("") + number2 + decodeString("");
    bitmapCanvas.drawText(text, 30, 50, paint);
    return bitmap;
  }

  /**
   * A JSONException, for example from a NaN or infinite double, is dropped, leaving the key
   * absent.
   */
  public static void putJsonSafely(JSONObject o, String key, Object val) {
    try {
      o.put(key, val);
    } catch (JSONException ignore) {
    }
  }

  /**
   * True only for a non-null error whose code is 0.
   */
  public static boolean isSuccess(ShieldException error) {
    try {
      return error != null && error.code == 0;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * On API 24+ the APK is parsed and the first signer of the first non-empty scheme is used, tried
   * in the order V1, V2, secondary V2, V3. The certificate's DER bytes are digested, hex-encoded
   * and passed to encoder as UTF-8. Any failure on that path falls through to a scan of the JAR
   * entries, and if that finds nothing too, the decoded default is returned.
   */
  public static String getApkSignatureHash(String apkPath, DigestEncoder encoder) {
    try {
      X509Certificate cert = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        try {
          SigningBlock signingBlock = new ApkParser(new File(apkPath)).parse().getSigningBlock();
          if (signingBlock.hasV1Signers()) {
            cert = ((SigningBlock.V1Signer) signingBlock.getV1Signers().get(0)).getCertificate();
          } else if (signingBlock.hasV2Signers()) {
            cert = ((SigningBlock.V2Signer) signingBlock.getV2Signers().get(0)).getCertificate();
          } else if (signingBlock.hasSecondaryV2Signers()) {
            cert = ((SigningBlock.V2Signer) signingBlock.getSecondaryV2Signers().get(0)).getCertificate();
          } else if (signingBlock.hasV3Signers()) {
            cert = ((SigningBlock.V3Signer) signingBlock.getV3Signers().get(0)).getCertificate();
          }
          // When no scheme has signers, cert stays null and control falls through to the JAR scan.
          if (cert != null) {
            byte[] bytesEncoded = cert.getEncoded();
            MessageDigest digest = MessageDigest.getInstance(decodeString(""));
            String hash = bytesToHex(digest.digest(bytesEncoded));
            return encoder.encode(hash.getBytes(StandardCharsets.UTF_8));
          }
        } catch (Throwable ignore) {
        }
      }
      // 回退：遍历 JAR 条目读取证书
      JarFile jarFile = new JarFile(apkPath);
      Enumeration<JarEntry> entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        JarEntry jarEntry = entries.nextElement();
        String name = jarEntry.getName();
        if (!jarEntry.isDirectory()) {
          // An entry is used only if its name contains all three decoded substrings; the first
          // such entry that yields certificates decides the result.
          if (name.contains(decodeString(""))
              && name.contains(decodeString(""))
              && name.contains(decodeString(""))) {
            // Takes a fresh 8 KB buffer for each entry, matching the fixed read length used in
            // readEntryCertificates.
            Certificate[] certs = readEntryCertificates(jarFile, jarEntry, new byte[8192]);
            if (certs != null) {
              // Only the first certificate of the entry is hashed.
              byte[] bytesEncoded = certs[0].getEncoded();
              MessageDigest digest = MessageDigest.getInstance(decodeString(""));
              String hash = bytesToHex(digest.digest(bytesEncoded));
              // StandardCharsets is available from API 19, so older devices look up the charset by
              // decoded name.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return encoder.encode(hash.getBytes(StandardCharsets.UTF_8));
              } else {
                return encoder.encode(hash.getBytes(Charset.forName(decodeString(""))));
              }
            }
          }
        }
      }
    } catch (Throwable ignore) {
    }
    return decodeString("");
  }

  /**
   * readBuffer must hold at least 8192 bytes because every read asks for that many. Returns null
   * for an unsigned entry or on any read failure.
   */
  private static Certificate[] readEntryCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) {
    try {
      InputStream is = jarFile.getInputStream(jarEntry);
      // 证书只有在条目被完整读取后才可用
      //noinspection StatementWithEmptyBody
      while (is.read(readBuffer, 0, 8192) != -1) {
      }
      is.close();
      return jarEntry != null ? jarEntry.getCertificates() : null;
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Reads stdout to end of stream in 1 KB chunks, decoding each chunk with the platform default
   * charset. A start failure such as an unknown command returns the decoded fallback.
   */
  public static String runCommand(String[] cmds) {
    try {
      StringBuilder ret = new StringBuilder();
      Process process = new ProcessBuilder(cmds).start();
      InputStream inputStream = process.getInputStream();
      int len;
      byte[] re = new byte[1024];
      while ((len = inputStream.read(re)) != -1) {
        ret.append(new String(re, 0, len));
      }
      inputStream.close();
      return ret.toString();
    } catch (Throwable ignore) {
    }
    return decodeString("");
  }

  /**
   * XOR with 0xC3BB is its own inverse, so this call also encodes, and the output length equals
   * the input length. For example, 'A' (0x41) maps to 0xC3FA, and 0xC3FA maps back to 0x41.
   */
  public static String decodeString(String input) {
    StringBuilder decodedString = new StringBuilder();
    for (int number = 0; number < input.length(); number++) {
      // 每个字符与固定密钥异或
      decodedString.append((char) (input.charAt(number) ^ 0xC3BB));
    }
    return decodedString.toString();
  }

  /**
   * 以后台优先级运行的线程
   */
  static final class PriorityThread extends Thread {

    /**
     * The thread priority is taken from index 0 of this table, XORed with a mask.
     */
    private static long[] xorConstants = new long[7];

    static {
      xorConstants[0] = 901005111L;
      xorConstants[1] = 408284898L;
      xorConstants[2] = 795819725L;
      xorConstants[3] = 1995483697L;
      xorConstants[4] = 2013780659L;
      xorConstants[5] = 1672737878L;
      xorConstants[6] = 1249810960L;
    }

    public PriorityThread(Runnable runnable, String name) {
      super(runnable, name);
    }

    /**
     * Sets the Linux priority of the current thread through android.os.Process before running the
     * task, so the change covers the whole run.
     */
    @Override
    public final void run() {
      android.os.Process.setThreadPriority(((int) xorConstants[0]) ^ 0x35b43f3d);
      super.run();
    }
  }

  /**
   * 按前缀与序号命名线程
   */
  static final class NamedThreadFactory implements ThreadFactory {

    private static long[] xorConstants = new long[6];

    static {
      xorConstants[0] = 670932675L;
      xorConstants[1] = 1127412559L;
      xorConstants[2] = 1766933356L;
      xorConstants[3] = 1629326978L;
      xorConstants[4] = 1486583521L;
      xorConstants[5] = 2141664489L;
    }

    /**
     * getAndIncrement is atomic, so concurrent newThread calls get distinct suffixes, starting at
     * a value derived from xorConstants[0].
     */
    private final AtomicInteger counter = new AtomicInteger(((int) xorConstants[0]) ^ 0x27fd9ec2);
    /**
     * The constructor always replaces this decoded default.
     */
    private String prefix = decodeName("");

    public NamedThreadFactory(String prefix) {
      this.prefix = prefix;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
      return new PriorityThread(runnable, prefix + counter.getAndIncrement());
    }

    /**
     * The key stream comes from a 16-bit Fibonacci LFSR that taps bits 0, 2, 3 and 5 and feeds the
     * result into bit 15. The register steps before each char, so the first char already uses a
     * shifted state. From 0xF5C3 the feedback bit is 1 and the state becomes 0xFAE1, the key for
     * char 0. The key depends only on position, so applying the method twice restores the input.
     */
    public static String decodeName(String input) {
      // 16 位线性反馈移位寄存器生成的密钥流
      int seed = 0xF5C3;

      StringBuilder decodedName = new StringBuilder();

      for (int i = 0; i < input.length(); i++) {
        char bit = (char) ((seed ^ seed >> 2 ^ seed >> 3 ^ seed >> 5) & 1);
        seed = (char) (seed >> 1 | bit << 15);

        char originalChar = input.charAt(i);
        char decodedChar = (char) (originalChar ^ seed);
        decodedName.append(decodedChar);
      }

      return decodedName.toString();
    }
  }

  /**
   * Core and maximum pool size are both derived from xorConstants[0], and keep-alive from
   * xorConstants[1] in seconds. The unbounded LinkedBlockingQueue means busy core threads make new
   * tasks wait in the queue instead of being rejected.
   */
  public static final class FixedThreadPool extends ThreadPoolExecutor {

    private static long[] xorConstants = new long[6];

    static {
      xorConstants[0] = 108986531L;
      xorConstants[1] = 1738906697L;
      xorConstants[2] = 126638976L;
      xorConstants[3] = 2084015796L;
      xorConstants[4] = 716420685L;
      xorConstants[5] = 939938775L;
    }

    public FixedThreadPool(int size, String threadName) {
      super(((int) xorConstants[0]) ^ 0x67f00a2, ((int) xorConstants[0]) ^ 0x67f00a2, xorConstants[1] ^ 0x67a59c4bL, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory(threadName));
    }
  }
}
