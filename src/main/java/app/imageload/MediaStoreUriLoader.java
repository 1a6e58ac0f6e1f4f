package app.imageload;

import android.content.Context;
import android.net.Uri;

import b6.n_2;
import b6.o_2;
import b6.r_2;

import e6.d0_2;

import java.io.InputStream;

import request.options.i_2;

public class MediaStoreUriLoader implements n_2<Uri, InputStream> {

    private final Context appContext;

    /**
     * Factory for loading {@link InputStream}s from {@link Uri}s.
     */
    public static class Factory implements o_2<Uri, InputStream> {
        private final Context appContext;

        public Factory(Context context) {
            // The context is stored as given. The loader constructor reduces it to the application
            // context.
            this.appContext = context;
        }

        @Override
        public n_2<Uri, InputStream> c(r_2 multiFactory) {
            return new MediaStoreUriLoader(appContext);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }

    public MediaStoreUriLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    private boolean isMediaStoreRequested(i_2 options) {
        Long frameTimeUs = options.c(d0_2.d);
        // Only a frame time of exactly -1 selects this loader. An absent option counts as not
        // requested.
        return frameTimeUs != null && frameTimeUs == -1L;
    }

    @Override
    public n_2.a_2<InputStream> a(Uri uri, int width, int height, i_2 options) {
        // Both the size check and the option must pass, otherwise the result is null.
        if (w5.b_2.d(width, height) && isMediaStoreRequested(options)) {
            return new n_2.a_2<>(new o6.d_2(uri), w5.c_2.g(appContext, uri));
        }
        return null;
    }

    @Override
    public boolean b(Uri uri) {
        // Only Uris passing this check reach a.
        return w5.b_2.c(uri);
    }
}
