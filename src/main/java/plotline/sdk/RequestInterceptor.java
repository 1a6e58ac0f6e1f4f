package plotline.sdk;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The bodies are JSON text, which the scalars converter labels text/plain: they go out as
 * application/json. Other bodies, such as an uploaded image, are left as they are.
 */
public class RequestInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() != null && request.body().contentType() != null
                && "text".equals(request.body().contentType().type())) {
            okio.Buffer buffer = new okio.Buffer();
            request.body().writeTo(buffer);
            request = request.newBuilder().method(request.method(),
                    okhttp3.RequestBody.create(buffer.readUtf8(), MediaType.get("application/json; charset=utf-8"))).build();
        }
        return chain.proceed(request);
    }
}
