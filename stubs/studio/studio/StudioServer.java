/*
 * Stand-in for the studio web service, which is not reachable here. A small HTTP server on
 * 127.0.0.1 (any free port) that answers /adservices/studio.php by its "operation" parameter:
 * GetPremiumApp gives the premium app link, GetPromossion the full-screen promotion (its image is
 * /promotion.png, a solid-colour PNG made here), SendEmail records the mail it was asked to send.
 */
package studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StudioServer {

    public static final String PREMIUM_APP_URL = "https://play.google.com/store/apps/details?id=com.example.premiumapp";
    public static final String PROMOTION_URL = "https://play.google.com/store/apps/details?id=com.example.promotedapp";

    private final HttpServer server;
    private final byte[] png;
    private final List<Map<String, String>> mails = new ArrayList<Map<String, String>>();

    private StudioServer() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF8C00));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        png = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adservices/studio.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                String operation = query.get("operation");
                if ("GetPremiumApp".equals(operation)) {
                    send(exchange, 200, "application/json", ("{\"response\":\"true\",\"result\":{\"premium\":"
                            + "{\"redirect_url\":\"" + PREMIUM_APP_URL + "\"}}}").getBytes("UTF-8"));
                } else if ("GetPromossion".equals(operation)) {
                    send(exchange, 200, "application/json", ("{\"result\":{\"fullscreen\":{\"status\":\"1\","
                            + "\"image_url\":\"" + baseUrl() + "/promotion.png\","
                            + "\"redirect_url\":\"" + PROMOTION_URL + "\"}}}").getBytes("UTF-8"));
                } else if ("SendEmail".equals(operation)) {
                    Map<String, String> mail = new HashMap<String, String>();
                    for (String key : new String[]{"accountemail", "useremail", "pass", "type", "appname"}) {
                        mail.put(key, query.get(key));
                    }
                    synchronized (mails) {
                        mails.add(mail);
                    }
                    send(exchange, 200, "application/json", "{\"response\":\"true\"}".getBytes("UTF-8"));
                } else {
                    send(exchange, 404, "text/plain", "unknown operation".getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/promotion.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", png);
            }
        });
        server.start();
    }

    public static StudioServer start() {
        try {
            return new StudioServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The mails received so far, oldest first, each with its query parameters. */
    public List<Map<String, String>> mails() {
        synchronized (mails) {
            return new ArrayList<Map<String, String>>(mails);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
