package fi.tu.tufeed.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TU Oppi API server (https://www.feed.example/opi/api/), which can't be had
 * here. It keeps the public texts, the users with their notices and messages, and the forums in
 * memory, loaded from a data file (stubs/oppi-data.json), and answers the app's calls on
 * 127.0.0.1 from that state: public_feed.php, login.php, feed.php, forumcontent.php and
 * action.php. Answers carry scode 1 on success, -1 for a token it does not know, 0 otherwise.
 * Alone: java -cp ... fi.tu.tufeed.host.OppiApiServer [data file] [port]
 */
public class OppiApiServer {
    private final JSONObject data;
    /** Logged-in users by their token. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public OppiApiServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 at the port (0 for any free one) and returns the API's base address. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/opi/api/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/opi/api/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer;
        try {
            answer = answer(script, readForm(exchange.getRequestBody()));
        } catch (JSONException | RuntimeException e) {
            answer = scode(0);
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JSONObject scode(int scode) {
        return new JSONObject(Map.of("scode", scode));
    }

    /** The answer to one call, or null for a script the API does not have. */
    private JSONObject answer(String script, Map<String, String> form) throws JSONException {
        if (script.equals("public_feed.php"))
            return data.getJSONObject("public");
        if (script.equals("login.php"))
            return login(form.get("username"), form.get("password"));

        if (!script.equals("feed.php") && !script.equals("forumcontent.php") && !script.equals("action.php"))
            return null;
        JSONObject user = sessions.get(form.get("token"));
        if (user == null)
            return scode(-1);
        if (script.equals("feed.php")) {
            return scode(1).put("notices", user.getJSONArray("notices"))
                    .put("messages", user.getJSONArray("messages"))
                    .put("forums", data.getJSONArray("forums"))
                    .put("demouser", user.getInt("demouser"))
                    .put("pushtoken", user.getString("pushtoken"));
        }
        if (script.equals("forumcontent.php")) {
            JSONArray messages = data.getJSONObject("topicmessages").optJSONArray(form.get("viestiid"));
            return messages == null ? scode(0) : scode(1).put("messages", messages);
        }
        return action(user, form.get("token"), form.get("action"), form.get("id"));
    }

    /** The push token sent along is not kept: the app sends it with chgpush after the feed. */
    private JSONObject login(String username, String password) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (user.getString("username").equals(username) && user.getString("password").equals(password)) {
                String token = String.format("%032x", new BigInteger(128, random));
                sessions.put(token, user);
                return scode(1).put("token", token);
            }
        }
        return scode(0);
    }

    private JSONObject action(JSONObject user, String token, String action, String id) throws JSONException {
        switch (action) {
            case "logout":
                sessions.remove(token);
                return scode(1);
            case "chgpush":
                user.put("pushtoken", id);
                return scode(1);
            case "markNtcRead":
            case "markNtcUnread":
                JSONArray notices = user.getJSONArray("notices");
                for (int i = 0; i < notices.length(); i++) {
                    if (notices.getJSONArray(i).getInt(0) == Integer.parseInt(id)) {
                        notices.getJSONArray(i).put(4, action.equals("markNtcRead") ? "K" : "E");
                        return scode(1);
                    }
                }
                return scode(0);
            case "markMsgRead":
            case "markMsgUnread":
                JSONArray messages = user.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    if (messages.getJSONObject(i).getInt("id") == Integer.parseInt(id)) {
                        messages.getJSONObject(i).put("read", action.equals("markMsgRead"));
                        return scode(1);
                    }
                }
                return scode(0);
            default:
                return scode(0);
        }
    }

    public static void main(String[] args) throws Exception {
        OppiApiServer server = new OppiApiServer(args.length > 0 ? args[0] : "stubs/oppi-data.json");
        String base = server.start(args.length > 1 && !args[1].isEmpty() ? Integer.parseInt(args[1]) : 8080);
        System.out.println("TU Oppi API stand-in at " + base);
    }
}
