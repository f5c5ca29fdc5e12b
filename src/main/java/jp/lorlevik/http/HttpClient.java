/*
 * Performs one blocking HTTP exchange with HttpURLConnection and returns the status code and body
 * as an HttpResponse. execute copies the method and headers from the HttpRequest and applies one
 * timeout to both connect and read. It writes a body only for POST, then reads the error stream
 * for 4xx/5xx replies and the normal stream otherwise. The connection and streams are released in
 * finally whether or not an IOException escapes.
 */
package jp.lorlevik.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    /**
     * Applied separately to connecting and to reading; under HttpURLConnection rules, 0 means no
     * timeout and a negative value is rejected.
     */
    private int timeoutMillis = 5000;

    public void setTimeout(int milliseconds) {
        this.timeoutMillis = milliseconds;
    }

    public HttpResponse execute(HttpRequest request) throws IOException {
        final URL url = request.getUrl();

        // Stays empty when there is no stream to read, as when getErrorStream returns null for an
        // error reply without data.
        String body = "";
        int statusCode = 0;
        HttpURLConnection connection = null;
        OutputStream out = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod().toString());
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet())
                connection.addRequestProperty(entry.getKey(), entry.getValue());

            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);

            if (request.getMethod() == HttpMethod.POST &&
                    request.getBody() != null) {
                connection.setDoOutput(true);
                out = connection.getOutputStream();
                // getBytes() encodes with the platform default charset.
                out.write(request.getBody().getBytes());
            }
            // HTTP ERROR(4xx,5xx)の際にはgetInputStream()でException発生
            // 下記の処理で対応
            statusCode = connection.getResponseCode();
            InputStream in;
            // Integer division picks the status class: 404/100 is 4 and 503/100 is 5, while 200 or
            // 302 fall through to getInputStream. A -1, which HttpURLConnection returns when no
            // status can be parsed, gives 0 and also goes there.
            if (statusCode/100 == 4 || statusCode/100 == 5) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }
            if (in != null) {
                reader = new BufferedReader(new InputStreamReader(in));
            }
            if (reader != null) {
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine strips line terminators and they are not added back, so a multi-line
                // body comes back joined with no separators.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                body = sb.toString();
            }
        } finally {
            // disconnect runs before the streams are closed; close failures are swallowed so they
            // cannot replace an exception already leaving the try block.
            if (connection != null) {
                connection.disconnect();
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }

        return new HttpResponse(request, statusCode, body);
    }
}
