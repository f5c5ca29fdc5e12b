/*
 * Lists the request methods; toString yields the exact verb passed to setRequestMethod.
 */
package jp.lorlevik.http;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    HttpMethod(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
