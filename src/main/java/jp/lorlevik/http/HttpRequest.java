/*
 * Describes one outgoing HTTP call as a URL, method, optional body and header map, built through
 * RequestBuilder. The builder keeps query parameters separate and merges them into the URL string
 * only in build(), which then parses the URL and creates the request. HttpClient reads the request
 * through its package-private getters. A builder can also start from an existing request to add
 * further parameters and headers.
 */
package jp.lorlevik.http;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    public static class RequestBuilder {
        private String url;
        private HttpMethod method;
        private Map<String, String> headers;
        private final Map<String, String> params;

        private String body;

        public RequestBuilder(String url) {
            this.url = url;
            this.method = HttpMethod.GET;
            this.headers = new HashMap<>();
            this.params = new HashMap<>();
        }

        /**
         * Parameters start empty because the source request's parameters are already part of its
         * URL. The headers map is shared, not copied, so addHeader on this builder also changes
         * the source request's headers.
         */
        public RequestBuilder(HttpRequest request) {
            this.url = request.getUrl().toString();
            this.method = request.getMethod();
            this.headers = request.getHeaders();
            this.body = request.getBody();

            this.params = new HashMap<>();
        }

        public RequestBuilder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public RequestBuilder addHeader(String k, String v) {
            this.headers.put(k, v);
            return this;
        }

        /**
         * Backed by a HashMap, so a repeated key keeps only its last value and the order of
         * parameters in the final URL is not fixed.
         */
        public RequestBuilder addParam(String k, String v) {
            this.params.put(k, v);
            return this;
        }

        public HttpRequest build() {
            if (!this.params.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                if (this.url.contains("?")) {
                    sb.append("&");
                } else {
                    sb.append("?");
                }
                for (final Map.Entry<String, String> entry : this.params.entrySet()) {
                    sb.append(entry.getKey())
                            .append("=")
                            .append(entry.getValue())
                            .append("&");
                }
                sb.delete(sb.length() - 1, sb.length());
                this.url += sb.toString();
            }

            final URL url;
            try {
                // A malformed result becomes an unchecked IllegalStateException, so callers need
                // no MalformedURLException handling.
                url = new URL(this.url);
            } catch (MalformedURLException e) {
                throw new IllegalStateException("illegal URL: " + this.url);
            }

            return new HttpRequest(url, this.method, this.body, this.headers);
        }
    }

    private final URL url;
    private final HttpMethod method;
    private final String body;
    private final Map<String, String> headers;

    private HttpRequest(URL url, HttpMethod method, String body, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }

    URL getUrl() {
        return this.url;
    }

    HttpMethod getMethod() {
        return method;
    }

    String getBody() {
        return body;
    }

    Map<String, String> getHeaders() {
        return headers;
    }
}
