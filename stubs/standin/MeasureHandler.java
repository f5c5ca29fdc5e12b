/*
 * Stand-in for the conversion measure server (measure/index.php): answers from the programCode
 * it is asked for. A code ending in "_END" has ended (Status END); any other code is running
 * (Status OK with a NoticeURL on this server, to which the app appends the code); a request
 * without a code gets Status NG.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class MeasureHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String code = StandInServer.query(exchange).get("programCode");
        String body;
        if (code == null || code.isEmpty()) {
            body = "<Status>NG</Status>";
        } else if (code.endsWith("_END")) {
            body = "<Status>END</Status>";
        } else {
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = "<Status>OK</Status><NoticeURL>http://" + host
                    + "/measure/notice.php?programCode=</NoticeURL>";
        }
        StandInServer.reply(exchange, 200, "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>" + body + "</Response>");
    }
}
