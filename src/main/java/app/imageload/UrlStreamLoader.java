/*
 * Adapts java.net.URL models to whichever GlideUrl-to-InputStream loader the multi-factory builds.
 * It wraps each URL in a GlideUrl and passes width, height and options through unchanged.
 */
package app.imageload;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

/**
 * Wraps each URL in GlideUrl and delegates, so loading follows the GlideUrl loader's rules.
 */
public class UrlStreamLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> glideUrlLoader;

    /**
     * Factory for loading {@link InputStream}s from Urls.
     */
    public static class Factory implements ModelLoaderFactory<URL, InputStream> {

        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is looked up from the registry at build time, so URL loads follow
            // whatever GlideUrl loaders are registered then.
            return new UrlStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        this.glideUrlLoader = concreteLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
        return glideUrlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(URL url) {
        // Accepts every URL; whether a load can be built is left to the delegate's buildLoadData.
        return true;
    }
}
