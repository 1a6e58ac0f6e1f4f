package app.glide.config;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Application-wide Glide module: applies no extra options and keeps manifest parsing enabled.
 */
public abstract class AppModule extends LibraryModule {
    /**
     * True lets Glide also pick up modules declared in the manifest.
     */
    public boolean isManifestParsingEnabled() {
        return true;
    }
    public void applyOptions(Context context, GlideBuilder builder) {}
}
