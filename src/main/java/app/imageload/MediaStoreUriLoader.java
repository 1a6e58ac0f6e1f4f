/*
 * Supplies thumbnail streams for media-store video Uris. The factory hands its context to each
 * loader it builds. handles() admits only video Uris, and buildLoadData returns a ThumbFetcher
 * video fetcher keyed by the Uri, but only when the requested size counts as thumbnail size and
 * the TARGET_FRAME option is exactly -1. In every other case it returns null, so this loader
 * offers no load for that request.
 */
package app.imageload;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.signature.ObjectKey;

public class MediaStoreUriLoader implements ModelLoader<Uri, InputStream> {

    private final Context appContext;

    /**
     * Factory for loading {@link InputStream}s from {@link Uri}s.
     */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context appContext;

        public Factory(Context context) {
            this.appContext = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new MediaStoreUriLoader(appContext);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public MediaStoreUriLoader(Context context) {
        // Keeps the application context rather than the one passed in, so a loader does not hold
        // an activity-scoped context alive.
        this.appContext = context.getApplicationContext();
    }

    private boolean isMediaStoreRequested(Options options) {
        Long frameTimeUs = options.get(VideoDecoder.TARGET_FRAME);
        // Only an explicit -1 counts. An absent option (null) or any real frame time, such as
        // 1000000, gives false. The null check runs before unboxing, so a missing option cannot
        // throw.
        return frameTimeUs != null && frameTimeUs == -1L;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        if (MediaStoreUtil.isThumbnailSize(width, height) && isMediaStoreRequested(options)) {
            // The source key is built from the Uri alone, so width, height and options do not
            // distinguish loads from this loader.
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(appContext, uri));
        }
        return null;
    }

    @Override
    public boolean handles(Uri uri) {
        // Only Uris passing this check reach buildLoadData.
        return MediaStoreUtil.isMediaStoreVideoUri(uri);
    }
}
