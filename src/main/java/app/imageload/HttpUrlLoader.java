package app.imageload;

import b6.g_2;
import b6.m_2;
import b6.n_2;
import b6.o_2;
import b6.r_2;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import java.io.InputStream;

import request.options.h_2;
import request.options.i_2;

/**
 * Streams g_2 models through HttpUrlFetcher with a per-request timeout.
 */
public class HttpUrlLoader implements n_2<g_2, InputStream> {
    /**
     * Timeout in ms read from the request options and handed to the {@link HttpUrlFetcher}.
     *
     * <p>Defaults to 2500ms.
     */
    public static final h_2<Integer> timeoutOption =
            h_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final m_2<g_2, g_2> modelCache;

    /** Factory for {@link HttpUrlLoader}s sharing one model cache. */
    public static class Factory implements o_2<g_2, InputStream> {
        /**
         * Each factory has one cache, so all loaders it creates share its entries.
         */
        private final m_2<g_2, g_2> cache = new m_2<g_2, g_2>(500L);

        @Override
        public n_2<g_2, InputStream> c(r_2 multiFactory) {
            return new HttpUrlLoader(cache);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

    public HttpUrlLoader(m_2<g_2, g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public n_2.a_2<InputStream> a(g_2 model, int width, int height, i_2 options) {
        // Reuse a cached equal model if there is one, otherwise cache this one.
        g_2 url = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so the cache key depends only on the model.
            url = modelCache.a(model, 0, 0);
            if (url == null) {
                modelCache.b(model, 0, 0, model);
                url = model;
            }
        }
        int timeout = options.c(timeoutOption);
        return new n_2.a_2<>(url, new HttpUrlFetcher(url, timeout));
    }

    @Override
    public boolean b(g_2 model) {
        // Every model is accepted.
        return true;
    }
}
