/*
 * Fetches an XML document with an HTTP GET and parses it into a DOM Document, returning null
 * whenever the fetch or the parse does not succeed. fetchDocument first checks network permission
 * and availability. It then gets a configured connection from openConnection, which sets 30-second
 * connect and read timeouts and, for HTTPS URLs, a TLS socket factory chosen by API level. Only a
 * 200 response body is parsed, and the stream and connection are released in finally.
 */
package jp.lorlevik.ads;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

class XmlFetcher {

    /**
     * The simple class name, XmlFetcher, is used as the tag on every log line.
     */
    private static final String TAG = XmlFetcher.class.getSimpleName();

    /**
     * XMLをHTTP Getで取得する
     *
     * @param url リクエストurl
     *
     * @return XMLを解析した結果
     */
    public static Document fetchDocument(Context context, String url) {
        DocumentBuilder builder;
        // doc stays null on every early return and failure path, so callers must check the result
        // for null.
        Document doc = null;

        LorlevikLogger.debug(TAG, "executeUrl : url is " + url);

        //Permission確認
        if (!SdkUtils.hasNetworkPermission(context)) {
            LorlevikLogger.warn(TAG, "executeUrl : not set permission");
            return doc;
        }

        //ネット接続確認
        if (!SdkUtils.isNetworkAvailable(context)) {
            LorlevikLogger.warn(TAG, "executeUrl : network not available");
            return doc;
        }

        //リクエスト送信してxml結果の解析。
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

            // openConnection is an instance method, so a throwaway instance is created just to
            // call it.
            connection = new XmlFetcher().openConnection(url);
            connection.connect();

            int statusCode = connection.getResponseCode();
            // Any other status, for example 204 or 404, only logs a warning and leaves doc null.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();

                //xml解析
                doc = builder.parse(inputStream);
            } else {
                LorlevikLogger.warn(TAG, "executeUrl : errorCode = " + statusCode);
            }
        } catch (ParserConfigurationException
                | IOException
                | SAXException
                | NoSuchAlgorithmException
                | KeyManagementException e) {
            // Parser setup, I/O, XML and TLS setup failures are logged at debug level and fall
            // through to return null.
            LorlevikLogger.debugWithThrowable(TAG, "通信エラー", e);
        } finally {
            // メモリーリーク防止
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LorlevikLogger.verboseWithThrowable(TAG, "メモリーリーク：inputStream.closeのエラー", e);
                }
            }
            // This runs even when connect or getResponseCode threw, because connection was
            // assigned before the call.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return doc;
    }

    private HttpURLConnection openConnection(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        URL u = new URL(url);

        HttpURLConnection connection = (HttpURLConnection) u.openConnection();

        // Plain http URLs get the same timeouts and method in the else branch, but no custom
        // socket factory.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection sc = (HttpsURLConnection) connection;
            sc.setConnectTimeout(30000);
            sc.setReadTimeout(30000);
            sc.setRequestMethod("GET");

            SSLContext context = null;
            // Below JELLY_BEAN TLSv1 is requested, otherwise TLSv1.2, so a device on API 15 gets
            // TLSv1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                context = SSLContext.getInstance("TLSv1");
            } else {
                context = SSLContext.getInstance("TLSv1.2");
            }
            // default trust managers validate the server certificate chain
            context.init(null, null, new java.security.SecureRandom());
            // The factory must be set before connect() is called in fetchDocument, because the
            // handshake uses it.
            sc.setSSLSocketFactory(context.getSocketFactory());
        }else{
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
        }

        return connection;
    }
}
