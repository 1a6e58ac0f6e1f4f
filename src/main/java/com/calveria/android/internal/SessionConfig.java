package com.calveria.android.internal;

import kotlin.collections.CollectionsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfig {
    private boolean testMode = true;
    private boolean secure;
    private boolean logEnabled;
    private boolean trusted;
    private int version = -1;
    private int retryCount = 300000;
    private long timestamp = -1L;
    private List<String> hosts = CollectionsKt.emptyList();
    private int timeout = 10000;
    private int port = 60000;
    private boolean cacheEnabled;
    private String endpoint = decode("");

    public final void setVersion(int version) {
        this.version = version;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public final void setSecure(boolean secure) {
        this.secure = secure;
    }

    public final void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public final void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public final void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public final void setEndpoint(String str) {
        Intrinsics.checkNotNull(str, decode(""));
        this.endpoint = str;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setHosts(List<String> list) {
        Intrinsics.checkNotNull(list, decode(""));
        this.hosts = list;
    }

    public final boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public final int getVersion() {
        return this.version;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final int getPort() {
        return this.port;
    }

    public final boolean isTestMode() {
        return this.testMode;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final boolean isLogEnabled() {
        return this.logEnabled;
    }

    public final boolean isTrusted() {
        return this.trusted;
    }

    public final String getEndpoint() {
        return this.endpoint;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final List<String> getHosts() {
        return this.hosts;
    }

    public static String decode(String encoded) {
        StringBuilder decoded = new StringBuilder();
        for (int index = 0; index < encoded.length(); index++) {
            char obfChar = encoded.charAt(index);
            // the key depends on the character's position
            char decodedChar = (char) (index % 65535 ^ 0xA66E ^ obfChar);
            decoded.append(decodedChar);
        }
        return decoded.toString();
    }

    public SessionConfig() {
    }


}
