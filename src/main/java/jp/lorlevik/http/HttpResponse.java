package jp.lorlevik.http;

/**
 * What HttpClient got back for a request: the status code and the whole body, read as one line.
 */
public class HttpResponse {

    private final HttpRequest request;
    private final int statusCode;
    private final String body;

    /**
     * All fields are final, so a response never changes after it is built.
     */
    HttpResponse(HttpRequest request, int statusCode, String body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
