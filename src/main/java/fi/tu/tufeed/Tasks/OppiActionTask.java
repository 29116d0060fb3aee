package fi.tu.tufeed.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import fi.tu.tufeed.Helpers.OppiUrlHelper;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one API action with action.php: execute(type, id) with the type logout, markNtcRead,
 * markNtcUnread, markMsgRead, markMsgUnread or chgpush (whose id is the new push token). The
 * listener hears on the UI thread whether the server answered scode 1.
 */
public class OppiActionTask extends AsyncTask<String, Void, Integer> {

    private String loginToken;
    private OnOppiTaskCompleted listener;
    private String type;
    private String id;

    public interface OnOppiTaskCompleted {
        void taskCompleteSuccess(String type, String id);
        /** errorState is the server's scode (-1: the token is not known), or 0 without an answer. */
        void taskCompleteFail(String type, String id, Integer errorState);
    }

    public OppiActionTask(OnOppiTaskCompleted l){
        listener = l;
    }

    public void setLoginToken(String token){
        loginToken = token;
    }

    @Override
    protected Integer doInBackground(String... params) {
        type = params[0];
        id = params[1];

        Map<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", type);
        parameters.put("id", id);
        HttpURLConnection conn = OppiUrlHelper.createURLConnection("action.php", loginToken, parameters);

        if(conn == null)return 0;

        try {
            return OppiUrlHelper.readJson(conn).getInt("scode");
        } catch (Exception e) {
            Log.d("TuFeed", e.toString());
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer scode) {
        if (scode == 1) {
            listener.taskCompleteSuccess(type, id);
        } else {
            listener.taskCompleteFail(type, id, scode);
        }
    }
}
