/*
 * Mutable holder of user, device, session and version identifiers with getters and setters; fields
 * start as empty strings except appVersion "0", the built-in sdkVersion and platform "Android".
 */
package app.story2;

public class DeviceInfo {
    public String userId = "";
    public String deviceId = "";
    public String appVersion = "0";
    public String sdkVersion = "4.2.0";
    public String sessionId = "";
    /**
     * platform and sdkVersion have getters but no setters; being public, they can still be
     * assigned directly.
     */
    public String platform = "Android";
    public String email = "";

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPlatform() {
        return platform;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
