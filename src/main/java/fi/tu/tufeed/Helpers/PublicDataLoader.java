package fi.tu.tufeed.Helpers;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import org.json.JSONObject;

/**
 * Loads the public feed from the URL given to execute. The listener is told when the load ends;
 * getData then returns the parsed feed, or null when the load or the parsing failed.
 */
public class PublicDataLoader extends AsyncTask<String, Void, JSONObject> {

    private OnPublicFeedLoaded listener;
    private JSONObject data;

    public interface OnPublicFeedLoaded {
        void onPublicFeedLoaded();
    }

    public PublicDataLoader(OnPublicFeedLoaded l) {
        listener = l;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            return OppiUrlHelper.readJson(new URL(params[0]).openConnection());
        } catch (Exception e) {
            Log.d("TuFeed", e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        data = result;
        listener.onPublicFeedLoaded();
    }
}
