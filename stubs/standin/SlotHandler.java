/*
 * Stand-in for the ad server's rewarded slot endpoints. "/slot" answers which networks serve the
 * slot asked for (query parameters app and slot), with their parameters derived from the app and
 * slot ids, in the JSON that jp.lorlevik.ads.loader.AdLoader reads; "/impression" acknowledges an
 * impression (StandInServer records its URI).
 *
 * The slot id names its networks, joined by ",": applovin, unity, nend, maio, each served with
 * its keys, or "<name>-nofill" served without them, so that network's SDK finds no fill; any other
 * name is served as the adapter class "LorlevikRewardedVideo<name>". An id containing "noad" is
 * served by no network, and an id naming no known network (an app's own unit id) by all four with
 * their keys, in the order above.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SlotHandler implements HttpHandler {

    private static final List<String> NETWORKS = Arrays.asList("applovin", "unity", "nend", "maio");

    /** When set, every slot is answered as this slot id would be: a test's way to vary a fixed app. */
    public static volatile String answerAs;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/impression")) {
            StandInServer.reply(exchange, 200, "text/plain", "ok");
            return;
        }
        Map<String, String> query = StandInServer.query(exchange);
        String app = String.valueOf(query.get("app"));
        String slot = String.valueOf(query.get("slot"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            StandInServer.reply(exchange, 200, "application/json",
                    answer(app, slot, answerAs != null ? answerAs : slot, base).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject answer(String app, String slot, String spec, String base) throws JSONException {
        JSONArray networks = new JSONArray();
        List<String> names = Arrays.asList(spec.split(","));
        boolean namesKnown = false;
        for (String name : names) {
            namesKnown |= NETWORKS.contains(name.replace("-nofill", ""));
        }
        if (!spec.contains("noad")) {
            for (String name : namesKnown ? names : NETWORKS) {
                networks.put(network(app, slot, name, base));
            }
        }
        return new JSONObject().put("networks", networks);
    }

    private static JSONObject network(String app, String slot, String name, String base) throws JSONException {
        boolean keys = !name.endsWith("-nofill");
        String network = name.replace("-nofill", "");
        JSONObject params = new JSONObject();
        String className;
        switch (network) {
            case "applovin":
                className = "LorlevikRewardedVideoAppLovin";
                params.put("placement", slot);
                if (keys) params.put("sdk_key", app);
                break;
            case "unity":
                // The stand-in Unity Ads game serves its default placement.
                className = "LorlevikRewardedVideoUnityAds";
                params.put("placement_id", "rewardedVideo");
                if (keys) params.put("game_id", app);
                break;
            case "nend":
                className = "LorlevikRewardedVideoNend";
                params.put("spot_id", String.valueOf(Math.floorMod(slot.hashCode(), 100000) + 1));
                if (keys) params.put("api_key", app);
                break;
            case "maio":
                // The stand-in maio media serves the zone "<media id>-zone".
                className = "LorlevikRewardedVideoMaio";
                params.put("zone_id", app + "-zone");
                if (keys) params.put("media_id", app);
                break;
            default:
                className = "LorlevikRewardedVideo" + network;
        }
        String impression = base + "/impression?app=" + encode(app) + "&slot=" + encode(slot)
                + "&network=" + encode(network);
        return new JSONObject().put("class", className).put("params", params)
                .put("impressions", new JSONArray().put(impression));
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
