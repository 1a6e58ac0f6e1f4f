package app.imageload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.SimpleResource;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import request.options.MultiTransformation;
import request.options.Option;
import request.options.Options;

@RunWith(RobolectricTestRunner.class)
public class GlideLoadersTest {

    /** Glide, the host, fetches a URL through the app's URL and GlideUrl loaders put into its registry. */
    @Test
    public void glideLoadsUrlThroughAppLoaders() throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        ExecutorService background = Executors.newSingleThreadExecutor();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Registry registry = Glide.get(context).getRegistry();
            registry.replace(GlideUrl.class, InputStream.class, new HttpUrlLoader.Factory());
            registry.replace(URL.class, InputStream.class, new UrlStreamLoader.Factory());
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
            assertTrue(registry.getModelLoaders(url).get(0) instanceof UrlStreamLoader);

            File file = background.submit(() -> Glide.with(context).downloadOnly().load(url).submit().get())
                    .get(20, TimeUnit.SECONDS);
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        } finally {
            background.shutdownNow();
            server.stop(0);
        }
    }

    /** The copied Options fall back to an option's default; MultiTransformation recycles only intermediates. */
    @Test
    public void optionsDefaultsAndTransformationChain() throws Exception {
        Option<Integer> size = Option.withValue("size", 5);
        Options options = new Options();
        assertEquals(Integer.valueOf(5), options.get(size));
        assertNull(options.get(Option.<String>keyOnly("name")));
        options.set(size, 9);
        assertEquals(Integer.valueOf(9), options.get(size));
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        Option.<Integer>of("k", 0, (key, value, md) -> md.update(value.byteValue())).update(3, digest);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(new byte[] {3}), digest.digest());

        List<String> recycled = new ArrayList<>();
        MultiTransformation<String> chain =
                new MultiTransformation<>(new Append("b", recycled), new Append(null, recycled), new Append("c", recycled));
        Resource<String> initial = new Append("a", recycled).resource("a");
        Resource<String> result = chain.transform(RuntimeEnvironment.getApplication(), initial, 1, 1);
        assertEquals("abc", result.get());
        assertEquals(List.of("ab"), recycled);
    }

    /** Appends its suffix (none: hands the resource back); recycling is recorded. */
    private static final class Append implements Transformation<String> {
        private final String suffix;
        private final List<String> recycled;

        Append(String suffix, List<String> recycled) {
            this.suffix = suffix;
            this.recycled = recycled;
        }

        @Override
        public Resource<String> transform(Context context, Resource<String> resource, int width, int height) {
            return suffix == null ? resource : resource(resource.get() + suffix);
        }

        Resource<String> resource(String value) {
            return new SimpleResource<String>(value) {
                @Override
                public void recycle() {
                    recycled.add(value);
                }
            };
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {}
    }
}
