package app.glide.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

/** Older form of a Glide module that sets options and registers components. */
@Deprecated
public interface LegacyModule {
    /**
     * Applied to the builder before Glide is built, ahead of component registration.
     */
    void applyOptions(Context context, GlideBuilder builder);

    void registerComponents(Context context, Glide glide, Registry registry);
}
