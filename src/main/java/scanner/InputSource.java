/*
 * Lists the three input sources a ScanState can record; ScanState starts at CAMERA.
 */
package scanner;

public enum InputSource {
    CAMERA,
    KEYBOARD,
    HDD,
}
