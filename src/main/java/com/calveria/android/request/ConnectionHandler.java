package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.SessionConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Sends the SDK's requests over HttpURLConnection to its endpoint ({@link SessionConfig#getEndpoint()}), within
 * the session's timeout. The answer is read, and the server certificate watched, as the stream is closed
 * ({@link ResponseReader}); a failure reaches the request's {@code onError}.
 */
public final class ConnectionHandler {

    /** The state of an {@link #execute} call: READY once the request was made (errors went to the request). */
    public enum Status { READY, CANCELLED }

    /** The state of a {@link #fetch} call: CONNECTED once the request was made (errors went to the request). */
    public enum ConnectionResult { CONNECTED, CANCELLED }

    public interface Listener<T> {
        void onDone(T state);
    }

    /** The issuer of the server certificate last seen on an extended report. */
    static String issuer;

    private final SessionConfig settings;
    private final ExecutorService executor;

    public ConnectionHandler(SessionConfig settings, ExecutorService executor) {
        this.settings = settings;
        this.executor = executor;
    }

    public void execute(BaseRequest request, Listener<Status> callback) {
        try {
            executor.execute(() -> {
                send(request);
                callback.onDone(Status.READY);
            });
        } catch (RejectedExecutionException e) {
            callback.onDone(Status.CANCELLED);
        }
    }

    public void fetch(BaseRequest request, Listener<ConnectionResult> callback) {
        try {
            executor.execute(() -> {
                send(request);
                callback.onDone(ConnectionResult.CONNECTED);
            });
        } catch (RejectedExecutionException e) {
            callback.onDone(ConnectionResult.CANCELLED);
        }
    }

    /** Sends the request on this thread; gives the error the request was told of, or null. */
    public ShieldException send(BaseRequest request) {
        ShieldException error;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(settings.getEndpoint()), address(request)).openConnection();
            connection.setConnectTimeout(settings.getTimeout());
            connection.setReadTimeout(settings.getTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // a header whose name is one of this copy's hidden strings has no name, and cannot be sent
                    if (header.getKey() != null && !header.getKey().isEmpty()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            OutputStream output = new ByteArrayOutputStream();
            if (request.getMethod() != ReportType.CONFIG) {
                ReportFormat format = request.getFormat() == null ? ReportFormat.DEFAULT : request.getFormat();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", format == ReportFormat.JSON ? "application/json"
                        : format == ReportFormat.FORM ? "application/x-www-form-urlencoded" : "text/plain");
                output = connection.getOutputStream();
                output.write(body(request, format).getBytes(StandardCharsets.UTF_8));
                output.flush();
            }
            new ResponseReader(this, connection, null, output, request).close();
            return null;
        } catch (ShieldException e) {
            error = e;
        } catch (IOException e) {
            error = ShieldException.networkError(e);
        } catch (Exception e) {
            error = ShieldException.unexpectedError(e);
        }
        request.onError(error);
        return error;
    }

    private static String address(BaseRequest request) {
        if (request.getUrl() != null) {
            return request.getUrl();
        }
        if (request.getBaseUrl() != null) {
            return request.getBaseUrl() + request.getPath();
        }
        return (request.getEndpoint() == null ? "" : request.getEndpoint()) + request.getMessage();
    }

    private static String body(BaseRequest request, ReportFormat format) throws IOException {
        String body = request.getBody();
        if (body != null && !body.isEmpty()) {
            return body;
        }
        Map<String, Object> params = request.getParameters() != null ? request.getParameters() : request.getParams();
        if (params == null) {
            return "";
        }
        if (format == ReportFormat.JSON) {
            return new JSONObject(params).toString();
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.append(form.length() == 0 ? "" : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    String readStream(InputStream input) throws IOException {
        if (input == null) {
            return "";
        }
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    String getRequestName(BaseRequest request) {
        return request.getName();
    }

    static final class ResponseReader extends ReportStream {
        private ConnectionHandler handler;
        private BaseRequest request;

        ResponseReader(ConnectionHandler handler, HttpURLConnection connection, InputStream input, OutputStream output, BaseRequest request) throws IOException {
            super(connection, input, output);
            this.handler = handler;
            this.request = request;
        }
        @Override
        public void close() throws IOException {
            if(this.connection == null){
                return;
            }
            if (request instanceof SecureRequest) {
                try {
                    if (ConnectionHandler.issuer != null && ConnectionHandler.issuer.length() > 0) {
                        Certificate[] certs = ((HttpsURLConnection) this.connection).getServerCertificates();
                        if (certs != null && certs.length > 0) {
                            X509Certificate cert = (X509Certificate) certs[0];
                            if (cert.getIssuerX500Principal() != null) {
                                String dn = cert.getIssuerX500Principal().toString();
                                if (dn.length() > 0 && !Objects.equals(ConnectionHandler.issuer, dn)) {
                                    ConnectionHandler.issuer = dn;
                                    Shield.getInstance().sendDeviceSignature(decode(""));
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {}
            } else if (request instanceof ReportTwo) {
                Certificate[] certs = ((HttpsURLConnection) connection).getServerCertificates();
                if (certs != null && certs.length > 0) {
                    X509Certificate cert = (X509Certificate) certs[0];
                    if (cert.getIssuerX500Principal() != null) {
                        String dn = cert.getIssuerX500Principal().toString();
                        if (dn.length() > 0) {
                            ConnectionHandler.issuer = dn;
                        }
                    }
                }
            }
            try {
                int responseCode = this.connection.getResponseCode();
                if (responseCode >= 300) {
                    String body;
                    try {
                        body = handler.readStream(this.connection.getInputStream());
                    } catch (IOException e) {
                        body = handler.readStream(this.connection.getErrorStream());
                    }
                    throw ShieldException.httpError(handler.getRequestName(request), responseCode, responseCode + decode("") + this.connection.getResponseMessage(), body);
                }
                try {
                    request.onResponse(handler.readStream(this.connection.getInputStream()));
                } catch (IOException e) {
                    throw ShieldException.networkError(e);
                } catch (Exception e) {
                    throw ShieldException.unexpectedError(e);
                }
            } finally {
                super.close();
                this.output.close();
            }
        }

        // Decodes an obfuscated string literal
        public static String decode(String encoded) {
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < encoded.length(); index++) {
                builder.append((char) (index % 65535 ^ (encoded.charAt(index) ^ 0x1301)));
            }
            return builder.toString();
        }
    }
}
