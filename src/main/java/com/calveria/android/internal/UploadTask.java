package com.calveria.android.internal;

import java.util.Set;
import java.util.concurrent.Callable;

public abstract class UploadTask implements Callable<Object> {
    public String endpoint = null;
    public String method;
    public String requestId = null;
    public String label = null;
    public boolean cacheEnabled;
    public boolean compressed;
    public String token = null;
    public String description = null;
    public Set<String> tags = null;
    public boolean retry;
    public boolean verbose;
    public String url = null;
    public boolean trusted;
}
