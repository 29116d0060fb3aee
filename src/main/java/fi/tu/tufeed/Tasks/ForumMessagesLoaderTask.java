/*
 * Fetches the messages of one forum thread on a background thread and passes them to a listener as
 * message items on the main thread. doInBackground sends the thread id from its first argument to
 * forumcontent.php with the login token, reads the whole response, and keeps the "messages" array
 * only when scode is 1. onPostExecute then turns each entry into an item or reports failure. The
 * token is read on the background thread, so setLoginToken should be called before execute for it
 * to be sent.
 */
package fi.tu.tufeed.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import fi.tu.tufeed.Helpers.OppiMessageItem;
import fi.tu.tufeed.Helpers.OppiUrlHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumMessagesLoaderTask extends AsyncTask<String, Void, Boolean> {

    private String loginToken;
    private OnForumDataLoaded listener;
    private JSONArray messages;

    public interface OnForumDataLoaded {
        void onForumDataLoadDone(ArrayList<OppiMessageItem> messages);
        void onForumDataLoadFailed();
    }

    public ForumMessagesLoaderTask(OnForumDataLoaded l){
        listener = l;
    }

    public void setLoginToken(String token){
        loginToken = token;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        StringBuilder result = new StringBuilder("");

        // Without a thread id there is nothing to ask for, so the task fails before any connection
        // is opened.
        if(params.length == 0)return false;

        Map parameters = new LinkedHashMap<String, Object>();
        parameters.put("viestiid", params[0]);
        HttpURLConnection conn = OppiUrlHelper.createURLConnection("forumcontent.php", loginToken, parameters);

        if(conn == null)return false;

        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine strips line breaks, so the lines are joined with no separators, which does
            // not change how the JSON parses.
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();
        } catch (Exception e) {
            Log.d("TuFeed", e.toString());
            return false;
        } finally {
            // Running disconnect in finally releases the connection both after a full read and
            // after a read error.
            conn.disconnect();
        }

        // Parse json result
        try {
            JSONObject json = new JSONObject(result.toString());
            // Any scode other than 1 counts as failure, and a missing scode or messages key throws
            // JSONException, which also fails.
            if (json.getInt("scode") == 1) {
                this.messages = json.getJSONArray("messages");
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

        // messages is assigned only on the path where doInBackground returns true, so it is read
        // only in the success branch.
        if (!success) {
            listener.onForumDataLoadFailed();
        } else {
            ArrayList<OppiMessageItem> newItems = new ArrayList<>();

            // viestit
            for (int i = 0; i < messages.length(); i++) {
                try {
                    JSONObject msg = messages.getJSONObject(i);
                    OppiMessageItem item = new OppiMessageItem();
                    item.iD = 0;
                    item.title = msg.getString("otsikko");
                    item.content = msg.getString("teksti");
                    item.sender = msg.getString("kirjoittaja");
                    item.date = msg.getString("kirjoitettu");
                    item.type = 5; // forum message
                    newItems.add(item);
                }catch(JSONException e){
                    Log.d("TuFeed", e.toString());
                }
            }

            listener.onForumDataLoadDone(newItems);
        }

    }

}
