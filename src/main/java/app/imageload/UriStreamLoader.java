package app.imageload;

import android.content.Context;
import android.net.Uri;

import b6.n_2;
import b6.o_2;
import b6.r_2;

import java.io.InputStream;

import request.options.i_2;

/**
 * Streams content for Uris and only answers requests whose size passes the check.
 */
public class UriStreamLoader implements n_2<Uri, InputStream> {

    private final Context appContext;

    /**
     * Factory for loading {@link InputStream}s from {@link Uri}s.
     */
    public static class Factory implements o_2<Uri, InputStream> {
        private final Context appContext;

        public Factory(Context context) {
            this.appContext = context;
        }

        @Override
        public n_2<Uri, InputStream> c(r_2 multiFactory) {
            return new UriStreamLoader(appContext);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

    public UriStreamLoader(Context context) {
        // Keeps the application context, so an activity passed in is not retained.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public n_2.a_2<InputStream> a(Uri uri, int width, int height, i_2 options) {
        if (w5.b_2.d(width, height)) {
            return new n_2.a_2<>(new o6.d_2(uri), w5.c_2.f(appContext, uri));
        }
        // Null means this loader gives no data for this size.
        return null;
    }

    @Override
    public boolean b(Uri uri) {
        // Only Uris passing this check reach a.
        return w5.b_2.a(uri);
    }
}
