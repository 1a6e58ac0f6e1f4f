package app.glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/** Base Glide module; registers no components by default. */
public abstract class LibraryModule {
    /**
     * Subclasses override to add components; the default leaves the registry unchanged.
     */
    public void registerComponents(Context context, Glide glide, Registry registry) {}
}
