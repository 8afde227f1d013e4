package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Engine stand-in: the engine's one HTTP client. Every request goes through the SDK's proxy
 * (Sdk.setProxy) when one is set, and HTTPS uses the TLS settings of an HttpClientHandler (the
 * SDK-wide one unless a caller hands in its own). A server that cannot be reached or answers with
 * an error fails with code 24 (HTTP).
 */
public final class Http {
    private Http() {
    }

    /** The answer of a request: status code, content type and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** POSTs body (or GETs when body is null); a status outside 2xx fails with code 24. */
    public static byte[] request(URI url, String contentType, byte[] body, HttpClientHandler handler) {
        Response r = exchange(url, "POST", contentType, body, handler, null);
        if (r.status / 100 != 2) throw new Fail(24, "HTTP " + r.status + " from " + url);
        return r.body;
    }

    /** One request with any method and extra headers (name, value pairs); answers whatever status. */
    public static Response exchange(URI url, String method, String contentType, byte[] body, HttpClientHandler handler, String[] headers) {
        try {
            URI proxyUri = Sdk.proxy();
            Proxy proxy = proxyUri == null ? Proxy.NO_PROXY
                    : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUri.getHost(), proxyUri.getPort() < 0 ? 80 : proxyUri.getPort()));
            URL u = url.toURL();
            HttpURLConnection c = (HttpURLConnection) u.openConnection(proxy);
            if (c instanceof HttpsURLConnection) {
                HttpClientHandler h = handler != null ? handler : Sdk.httpClientHandler();
                ((HttpsURLConnection) c).setSSLSocketFactory(h.sslContext().getSocketFactory());
                if (!Boolean.TRUE.equals(h.get("SslVerifyServerCertificate"))) {
                    ((HttpsURLConnection) c).setHostnameVerifier((host, session) -> true);
                }
            }
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            c.setRequestMethod(body == null && method.equals("POST") ? "GET" : method);
            if (contentType != null) c.setRequestProperty("Content-Type", contentType);
            for (int i = 0; headers != null && i + 1 < headers.length; i += 2) {
                c.setRequestProperty(headers[i], headers[i + 1]);
            }
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = c.getResponseCode();
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (in) {
                    in.transferTo(answer);
                }
            }
            return new Response(status, c.getContentType(), answer.toByteArray());
        } catch (IOException e) {
            throw new Fail(24, "The server " + url + " cannot be reached: " + e.getMessage(), e);
        }
    }
}
