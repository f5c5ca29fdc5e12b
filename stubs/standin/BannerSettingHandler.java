/*
 * Stand-in for the ad server's banner setting endpoint ("/sp/xml/"): answers the setting request
 * from the media id it is asked for (query parameter S), in the setting XML that
 * jp.lorlevik.ads.SettingRequest reads. An empty id is an invalid media id, an id containing
 * "noad" has no ad, and any other id gets a setting whose ad page uses the SDK's HTML macros.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class BannerSettingHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final String mediaId = StandInServer.query(exchange).get("S");
        final String body;
        if (mediaId == null || mediaId.isEmpty()) {
            body = "<setting status=\"invalid\"><error>The media id is missing.</error></setting>";
        } else if (mediaId.contains("noad")) {
            body = "<setting status=\"noad\"><error>No ad for this media id.</error></setting>";
        } else {
            body = "<setting status=\"ok\">"
                    + "<mode>banner</mode>"
                    + "<refreshTime>30</refreshTime>"
                    + "<loadTime>5000</loadTime>"
                    + "<browser>1</browser>"
                    + "<ad><backColor>FFFFFF</backColor><html><![CDATA[" + page(escape(mediaId))
                    + "]]></html></ad>"
                    + "</setting>";
        }
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    /** The ad page: a link and a label sized by the SDK's macros; the viewport on its own line. */
    private static String page(String mediaId) {
        return "<html><head>\n"
                + "<meta name=\"viewport\" content=\"width=device-width\">\n"
                + "<title>" + mediaId + "</title></head><body style=\"margin:0\">\n"
                + "<a href=\"./landing?S=" + mediaId
                + "&amp;adid=_lorlevik-sdk-ad-id_&amp;_lorlevik-sdk-not-tracking_"
                + "&amp;app=_lorlevik-sdk-bundle-identifier_&amp;av=_lorlevik-sdk-app-version_"
                + "&amp;sv=_lorlevik-sdk-version_&amp;cls=_lorlevik-sdk-classname_"
                + "&amp;locale=_lorlevik-sdk-locale_&amp;env=_lorlevik-sdk-environment_"
                + "&amp;screen=_lorlevik-sdk-screen-width_x_lorlevik-sdk-screen-height_\">"
                + "<div style=\"width:_lorlevik-sdk-webview-width_px;"
                + "height:_lorlevik-sdk-webview-height_px\">Ad for " + mediaId + "</div></a>\n"
                + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
