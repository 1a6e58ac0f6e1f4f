/*
 * Six fixed outcome constants for a scan, with no fields or behaviour.
 */
package scanner;

public enum ScanResult {
    SUCCESS, NOT_FOUND, CANCELLED, SCANNED_ALREADY,
    MARKED_CANCEL, FAILED_FROM_API;
}
