package plotline.sdk;

import app.insights.InsightsManager;

import j20.a0_2;

import java.util.concurrent.TimeUnit;

import w40.u;

import y40.k_2;

/**
 * Builds two shared clients on first use that differ only in timeouts. Each reads the base URL
 * once, when it is built, so a later setApiBaseUrl does not reach a client that already exists.
 */
public class ApiClientProvider {
    public static u client = null;
    public static u longClient = null;

    public static u getClient() {
        if (client == null) {
            // These three timeouts are all 30 seconds. getLongClient keeps the first at 30 and
            // raises the other two to 120.
            a0_2 okHttpClient = new a0_2.a_2()
                    .a(new RequestInterceptor())
                    .g(30, TimeUnit.SECONDS)
                    .c0(30, TimeUnit.SECONDS)
                    .X(30, TimeUnit.SECONDS)
                    .c();

            client = new u.b_2()
                    .f(okHttpClient)
                    .c(InsightsManager.getInstance().getApiBaseUrl())
                    .a(k_2.f())
                    .a(x40.a_2.f())
                    .d();
        }

        return client;
    }

    /**
     * Serves the calls that carry large bodies or can wait longer: page images, screenshot uploads
     * and consent.
     */
    public static u getLongClient() {
        if (longClient == null) {
            a0_2 okHttpClient = new a0_2.a_2()
                    .g(30, TimeUnit.SECONDS)
                    .a(new RequestInterceptor())
                    .c0(120, TimeUnit.SECONDS)
                    .X(120, TimeUnit.SECONDS)
                    .c();
            
            longClient = new u.b_2()
                    .f(okHttpClient)
                    .c(InsightsManager.getInstance().getApiBaseUrl())
                    .a(k_2.f())
                    .a(x40.a_2.f())
                    .d();
        }

        return longClient;
    }
}
