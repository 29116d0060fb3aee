/*
 * Posts the username, password and push token as form fields to login.php on a background thread
 * and reports the outcome to the listener on the UI thread. setCredentials must be called before
 * execute, because doInBackground reads only these fields and ignores its params. Success means a
 * non-empty token; every other outcome reaches onLoginFailed.
 */
package fi.tu.tufeed.Helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs in with login.php and hands the new API token to the listener on the UI thread.
 */
public class LoginHelper extends AsyncTask<String, Void, String> {

    private OnLoginCompleted listener;
    private String username;
    private String password;
    private String pushToken;

    public interface OnLoginCompleted {
        void onLoginSuccess(String apiToken);
        void onLoginFailed();
    }

    public LoginHelper(OnLoginCompleted l) {
        listener = l;
    }

    public void setCredentials(String usrname, String pwd, String pushtoken) {
        username = usrname;
        password = pwd;
        pushToken = pushtoken;
    }

    /** Returns the new token, or null when the login failed. */
    @Override
    protected String doInBackground(String... params) {
        // The LinkedHashMap keeps the form fields in this order in the request body.
        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("username", username);
        parameters.put("password", password);
        parameters.put("pushtoken", pushToken);
        // There is no token before the login.
        HttpURLConnection conn = OppiUrlHelper.createURLConnection("login.php", "", parameters);

        // A null connection means the request could not be sent, so no answer is read.
        if(conn == null)return null;

        try {
            JSONObject json = OppiUrlHelper.readJson(conn);
            // Only scode 1 yields a token; any other value, a missing key or an unreadable answer
            // falls through to the null return.
            if (json.getInt("scode") == 1) {
                return json.getString("token");
            }
        } catch (Exception e) {
            Log.d("TuFeed", e.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        // An empty token string counts as a failure, just as null does.
        if (token != null && token.length() > 0) {
            listener.onLoginSuccess(token);
        } else {
            listener.onLoginFailed();
        }
    }
}
