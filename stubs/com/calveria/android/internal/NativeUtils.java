// Stand-in for the device-risk SDK's native library and its JNI wrapper (the library is not in this tree and its
// name is unknown). It plays a clean device: the library counts as loaded, each key name is handed back as the
// key, and no Frida, emulator, virtual app, virtual camera or packer is found. A test may play a device where the
// library did not load (loaded = false) or where Frida is attached (fridaAttached = true).
package com.calveria.android.internal;

public final class NativeUtils {
    public static volatile boolean loaded = true;
    public static volatile boolean fridaAttached = false;

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isLibraryLoaded() {
        return loaded;
    }

    public static boolean isNativeLibraryLoaded() {
        return loaded;
    }

    public String getKeyValue(String name) {
        return name;
    }

    public boolean listenForFrida() {
        return fridaAttached;
    }

    public boolean isGboxDetected() {
        return false;
    }

    public boolean isChaosDetected() {
        return false;
    }

    public boolean isVirtualCameraAppDetected() {
        return false;
    }

    public boolean isJiaguDetected() {
        return false;
    }
}
