/*
 * Lazily builds and caches two Retrofit instances that share the same request interceptor, base
 * URL and converters and differ only in timeouts. The standard instance allows 30 seconds to
 * connect, read and write. The long instance keeps the 30-second connect limit but allows 120
 * seconds to read and write, for slow calls such as page images and file uploads. Callers get an
 * instance through the static getters rather than building their own.
 */
package plotline.sdk;

import app.insights.InsightsManager;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClientProvider {
    public static Retrofit client = null;
    public static Retrofit longClient = null;

    /**
     * Built on the first call and returned unchanged afterwards, so the base URL is read from the
     * manager only when the instance is built and must already be set by then.
     */
    public static Retrofit getClient() {
        if (client == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor())
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            client = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(InsightsManager.getInstance().getApiBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }

        return client;
    }

    public static Retrofit getLongClient() {
        if (longClient == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor())
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
            
            longClient = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(InsightsManager.getInstance().getApiBaseUrl())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .build();
        }

        return longClient;
    }
}
