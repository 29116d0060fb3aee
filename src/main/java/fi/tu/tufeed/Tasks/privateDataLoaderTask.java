/*
 * Loads the signed-in user's feed from feed.php on a background thread and keeps its parts for
 * callers to read afterwards. When scode is 1, doInBackground stores the notices, messages and
 * forums arrays along with the demo-user flag and the push token. onPostExecute only tells the
 * listener whether the load worked. The getters return null until a load has stored its data, so
 * callers read them from onPrivateFeedLoadDone onward.
 */
package fi.tu.tufeed.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import fi.tu.tufeed.Helpers.OppiUrlHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class privateDataLoaderTask extends AsyncTask<String, Void, Boolean> {

    private String loginToken;
    private OnPrivateFeedLoaded listener;
    private JSONArray notices;
    private JSONArray messages;
    private JSONArray forums;
    private Boolean isDemoUser;
    private String pushToken;

    public interface OnPrivateFeedLoaded {
        void onPrivateFeedLoadDone();
        void onPrivateFeedLoadFailed();
    }

    public privateDataLoaderTask(OnPrivateFeedLoaded l){
        listener = l;
    }

    public void setLoginToken(String token){
        loginToken = token;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        StringBuilder result = new StringBuilder("");

        // No request parameters are sent, so the login token alone decides whose feed comes back.
        HttpURLConnection conn = OppiUrlHelper.createURLConnection("feed.php", loginToken, null);

        if(conn == null)return false;

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();
        } catch (Exception e) {
            Log.d("TuFeed", e.toString());
            return false;
        } finally {
            // disconnect in finally frees the connection whether or not reading succeeded.
            conn.disconnect();
        }

        // Parse json result
        try {
            JSONObject json = new JSONObject(result.toString());
            // All five keys must be present. If one is missing, the getter throws and the task
            // fails, but fields already assigned stay set even though the listener is told of
            // failure.
            if (json.getInt("scode") == 1) {
                // Tiedotteet
                this.notices = json.getJSONArray("notices");

                // Viestit
                this.messages = json.getJSONArray("messages");

                // Keskustelupalstat
                this.forums = json.getJSONArray("forums");

                // Only a demouser value of exactly 1 gives true; any other integer gives false.
                this.isDemoUser = (json.getInt("demouser") == 1);
                this.pushToken = json.getString("pushtoken");

            } else {
                return false; // Jokin meni pieleen scode ei ollut 1
            }
        } catch (JSONException e) {
            Log.d("TuFeed", e.toString());
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {

        if (success) {

            listener.onPrivateFeedLoadDone();

        } else {
            listener.onPrivateFeedLoadFailed();
        }

    }

    public JSONArray getNotices(){
        return this.notices;
    }

    public JSONArray getForums(){
        return this.forums;
    }

    public JSONArray getMessages(){
        return this.messages;
    }

    /**
     * This returns null before a successful load, and unboxing that to a boolean would throw
     * NullPointerException.
     */
    public Boolean isDemoUser(){
        return this.isDemoUser;
    }

    public String getPushToken() {
        return pushToken;
    }
}
