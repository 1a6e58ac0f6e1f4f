/*
 * Supplies thumbnail streams for media-store image Uris. The factory passes its context to each
 * loader it builds. handles() admits only image Uris. buildLoadData returns a ThumbFetcher image
 * fetcher keyed by the Uri when the requested size counts as thumbnail size, and null for larger
 * sizes.
 */
package app.imageload;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.signature.ObjectKey;

public class UriStreamLoader implements ModelLoader<Uri, InputStream> {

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
            return new UriStreamLoader(appContext);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public UriStreamLoader(Context context) {
        // Stores the application context instead of the given one, so no shorter-lived context is
        // retained.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // Unlike the video loader, no TARGET_FRAME option is consulted; the size check alone
        // decides.
        if (MediaStoreUtil.isThumbnailSize(width, height)) {
            return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(appContext, uri));
        }
        return null;
    }

    @Override
    public boolean handles(Uri uri) {
        // Only Uris passing this check reach buildLoadData.
        return MediaStoreUtil.isMediaStoreImageUri(uri);
    }
}
