package fi.tu.tufeed.Helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the calls to the TU Oppi API. Every call goes to one base address, the production server
 * unless the system property "tufeed.api" names another one.
 */
public class OppiUrlHelper {

    public static String apiUrl(String script) {
        return System.getProperty("tufeed.api", "https://www.feed.example/opi/api/") + script;
    }

    /**
     * Opens a POST to the script with the login token and the parameters as form fields.
     * @return the connection with its request sent, or null when it could not be sent
     */
    public static HttpURLConnection createURLConnection(String script, String token, Map<String, Object> params) {
        try {
            StringBuilder body = new StringBuilder("token=").append(URLEncoder.encode(token, "UTF-8"));
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    body.append('&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }

            HttpURLConnection conn = (HttpURLConnection) new URL(apiUrl(script)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return conn;
        } catch (IOException e) {
            Log.d("TuFeed", e.toString());
            return null;
        }
    }

    /** Reads the whole answer of a connection and parses it as a JSON object. */
    public static JSONObject readJson(URLConnection conn) throws IOException, JSONException {
        StringBuilder result = new StringBuilder("");
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        return new JSONObject(result.toString());
    }
}
