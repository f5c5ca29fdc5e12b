/*
 * Builds XML documents from strings and passes them to SettingRequest.parse, checking the
 * AdSetting fields it fills. Bad statuses and malformed content raise a RequestException carrying
 * a RequestError and a message. A second part runs a request against a local HttpServer that
 * always answers 503. It checks the number of attempts, the listener calls, and that no setting is
 * stored.
 */
package jp.lorlevik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import jp.lorlevik.ads.SettingRequest.RequestError;

/** The setting XML parser and the request's retry. */
@RunWith(RobolectricTestRunner.class)
public class SettingRequestTest {

    /**
     * Parses UTF-8 bytes with a default DOM builder.
     */
    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void parseReadsEachField() throws Exception {
        final AdSetting setting = SettingRequest.parse("m1", xml("<setting status=\"ok\">"
                + "<mode>banner</mode><refreshTime>30</refreshTime><loadTime>5000</loadTime>"
                + "<browser>1</browser><text> via\n1</text>"
                + "<ad><html><![CDATA[<p>ad</p>]]></html><backColor>FF0000</backColor></ad>"
                + "<intervals><interval start=\"3\" end=\"500\"/><interval start=\"1\" end=\"200\"/>"
                + "</intervals><info adUrl=\"u\" width=\"320\" height=\"50\" title=\"t\"/></setting>"));
        assertEquals("m1", setting.getMediaId());
        assertEquals(30, setting.getRefreshTime());
        assertEquals(5000, setting.getLoadTime());
        // Text is " via\n1" in the XML but reads back as " via1": the newline is removed and the
        // leading space kept.
        assertEquals(" via1", setting.getText());
        assertEquals("<p>ad</p>", setting.getAd().getAdHtml());
        assertEquals("FF0000", setting.getAd().getBackColor());
        assertEquals(2, setting.getIntervals().size());
        // Intervals keep document order; the second one is start 1, end 200, not sorted by start.
        assertEquals(1, setting.getIntervals().get(1).getStart());
        assertEquals(200, setting.getIntervals().get(1).getEnd());
        assertEquals(50, setting.getInfo().getHeight());
        // The info element has no duration, which reads as 0.
        assertEquals(0, setting.getInfo().getDuration());
    }

    /**
     * Fails if parse returns at all. The input text serves as the assertion message for the error
     * and message checks.
     */
    private static void assertError(RequestError error, String message, String text) throws Exception {
        try {
            SettingRequest.parse("m1", xml(text));
            fail(text);
        } catch (SettingRequest.RequestException e) {
            assertEquals(text, error, e.error);
            assertEquals(text, message, e.getMessage());
        }
    }

    @Test
    public void parseErrorsMapToRequestErrors() throws Exception {
        // Status noad maps to NoAd, invalid to MediaIdError, and any other status, such as busy,
        // to ServerError, each carrying the error text.
        assertError(RequestError.NoAd, "none", "<setting status=\"noad\"><error>none</error></setting>");
        assertError(RequestError.MediaIdError, "bad", "<setting status=\"invalid\"><error>bad</error></setting>");
        assertError(RequestError.ServerError, "down", "<setting status=\"busy\"><error>down</error></setting>");
        // A root that is not a setting element is a ServerError with a null message.
        assertError(RequestError.ServerError, null, "<html/>");
        // An ok status whose ad has no html is still NoAd, with a fixed message.
        assertError(RequestError.NoAd, "The setting has no ad.",
                "<setting status=\"ok\"><ad><backColor>FFFFFF</backColor></ad></setting>");
        // A non-numeric refreshTime becomes a ServerError; its message is "Invalid number: "
        // followed by the parse failure text.
        assertError(RequestError.ServerError, "Invalid number: For input string: \"soon\"",
                "<setting status=\"ok\"><refreshTime>soon</refreshTime><ad><html>x</html></ad></setting>");
    }

    @Test
    public void runRetriesGivenTimesThenFailsWithNetworkErrorBeforeFinishing() throws Exception {
        final AtomicInteger hits = new AtomicInteger();
        // Binds to port 0 on loopback, so the system picks a free port.
        final HttpServer down = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Every request gets 503 with no body (length -1).
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        // The previous property value is restored in finally.
        final String saved = System.getProperty("lorlevik.api.url");
        System.setProperty("lorlevik.api.url", "http://127.0.0.1:" + down.getAddress().getPort());
        final List<String> calls = new ArrayList<String>();
        try {
            // A retry count of 2 gives three requests: one attempt plus two retries, all run
            // synchronously on the test thread.
            new SettingRequest(RuntimeEnvironment.getApplication(), "m2", 2,
                    new SettingRequest.RequestListener() {
                        @Override
                        public void onLoaded() {
                            calls.add("loaded");
                        }

                        @Override
                        public void onFailed(RequestError error, String message) {
                            calls.add(error.name());
                        }

                        @Override
                        public void onFinished() {
                            calls.add("finished");
                        }
                    }).run();
        } finally {
            down.stop(0);
            if (saved == null) {
                System.clearProperty("lorlevik.api.url");
            } else {
                System.setProperty("lorlevik.api.url", saved);
            }
        }
        assertEquals(3, hits.get());
        // A single NetworkError after the last attempt, then finished; "loaded" never appears.
        assertEquals(List.of("NetworkError", "finished"), calls);
        // A failed request stores no setting for its media id.
        assertEquals(null, SettingStore.getInstance().get("m2"));
    }
}
