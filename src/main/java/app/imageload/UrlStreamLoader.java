package app.imageload;

import b6.g_2;
import b6.n_2;
import b6.o_2;
import b6.r_2;

import java.io.InputStream;
import java.net.URL;

import request.options.i_2;

/**
 * Wraps each URL in g_2 and delegates, so loading follows the g_2 loader's rules.
 */
public class UrlStreamLoader implements n_2<URL, InputStream> {
    private final n_2<g_2, InputStream> glideUrlLoader;

    /**
     * Factory for loading {@link InputStream}s from Urls.
     */
    public static class Factory implements o_2<URL, InputStream> {

        @Override
        public n_2<URL, InputStream> c(r_2 multiFactory) {
            // The delegate is looked up once, when the loader is created.
            return new UrlStreamLoader(multiFactory.d(g_2.class, InputStream.class));
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

    public UrlStreamLoader(n_2<g_2, InputStream> concreteLoader) {
        this.glideUrlLoader = concreteLoader;
    }

    @Override
    public n_2.a_2<InputStream> a(URL url, int width, int height, i_2 options) {
        return glideUrlLoader.a(new g_2(url), width, height, options);
    }

    @Override
    public boolean b(URL url) {
        // Every URL is accepted, and the delegate decides what loads.
        return true;
    }
}
