package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

final class ConnectionHandler$1 extends ReportStream {
        private ConnectionHandler handler;
        private BaseRequest request;

        ConnectionHandler$1(ConnectionHandler handler, HttpURLConnection connection, InputStream input, OutputStream output, BaseRequest request) throws IOException {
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
