/*
 * Holds the private feed (notices, messages and forums as JSON arrays, plus a push token and a
 * demo flag) that privateDataLoaderTask loads with the login token from the "settings"
 * preferences. A Handler checks once a minute and reloads when at least 300 seconds have passed
 * since the last attempt; stopUpdates ends these checks. When a load ends, the results are copied
 * from the task, the unread count is refreshed, and the listener is told. The getters return null
 * until the first load succeeds.
 */
package fi.tu.tufeed.Helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import fi.tu.tufeed.Tasks.privateDataLoaderTask;

import org.json.JSONArray;
import org.json.JSONException;

public class PrivateDataLoader implements privateDataLoaderTask.OnPrivateFeedLoaded {

    private JSONArray notices, messages, forums;
    private Context appContext;
    private String pushToken;
    private Boolean isDemoUser;

    private OnPrivateDataLoaded listener;
    private privateDataLoaderTask ploader;

    /**
     * Seconds since the epoch of the last finished attempt, success or failure; 0 makes the first
     * check load.
     */
    private long lastUpdateTime;
    private int unreadNoticeCnt;

    private Handler updateHandler;

    public PrivateDataLoader(Context ctx, OnPrivateDataLoaded lst) {
        appContext = ctx;
        listener = lst;
        lastUpdateTime = 0;
        unreadNoticeCnt = 0;

        updateHandler = new Handler();
        // The first check runs 60 seconds after construction; with lastUpdateTime at 0 it always
        // loads.
        updateHandler.postDelayed(updateTask, 60000);
    }

    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
        // Times are in seconds: after an update at 1000, checks at 1060 to 1240 skip, and the
        // check at 1300 reaches 300 and loads.
        long curTime = System.currentTimeMillis() / 1000;

        if(curTime - lastUpdateTime >= 300) {
            Log.d("TuFeed", "5 minute interval reached");
            loadFeed();
        }
        // update every 1 minute
        updateHandler.postDelayed(this, 60000);
        }
    };

    /** Stops the checks, for an owner that is closed. */
    public void stopUpdates() {
        updateHandler.removeCallbacks(updateTask);
    }

    public void loadFeed() {

        SharedPreferences settings = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        String token = settings.getString("loginToken", "");

        // cancel update immediately since there is no user logged in
        if(token.length() == 0) {
            // With no token, the time is still stamped so the next automatic try waits another 5
            // minutes; the listener is not called.
            lastUpdateTime = System.currentTimeMillis() / 1000;
            return;
        }

        // A load still under way is cancelled, so its end does not read this newer task's results.
        if(ploader != null)
            ploader.cancel(true);

        ploader = new privateDataLoaderTask(this);
        ploader.setLoginToken(token);
        ploader.execute();
    }

    public JSONArray getNotices() {
        return notices;
    }

    public JSONArray getForums() {
        return forums;
    }

    public JSONArray getMessages() {
        return messages;
    }

    public String getPushToken() {
        return pushToken;
    }

    public Boolean isDemoUser() {
        return isDemoUser;
    }

    public Integer getUnreadNoticeCount(boolean useCache) {
        // A null notices array gives 0 whether or not the cache is asked for.
        Integer noticeCnt = 0;

        if(notices == null)
            return noticeCnt;

        if(useCache) {
            return unreadNoticeCnt;
        }

        Integer length = notices.length();

        // Counts entries whose element at index 4 is the string "E"; an entry that is not an array
        // or has no index 4 throws and is skipped. For three entries with "E", another value, and
        // "E", the count is 2.
        for(Integer i = 0;i < length; ++i) {
            try {
                JSONArray noticeArray = notices.getJSONArray(i);
                String readString = noticeArray.getString(4);
                if(readString.equals("E"))
                    noticeCnt++;
            } catch(JSONException e) {
            }
        }

        // Stored so later calls with useCache true return this count without scanning.
        unreadNoticeCnt = noticeCnt;
        return noticeCnt;
    }

    @Override
    public void onPrivateFeedLoadDone() {
        lastUpdateTime = System.currentTimeMillis() / 1000;
        // Reads from ploader, which loadFeed always points at the newest task.
        notices = ploader.getNotices();
        messages = ploader.getMessages();
        forums = ploader.getForums();
        isDemoUser = ploader.isDemoUser();
        pushToken = ploader.getPushToken();

        // Recounted before the listener runs, so the listener sees a cached count that matches the
        // new notices.
        getUnreadNoticeCount(false);
        listener.onPrivateDataLoaded();
    }

    @Override
    public void onPrivateFeedLoadFailed() {
        // A failure also stamps the time, so the next try waits 5 minutes and the data from the
        // last good load stays.
        lastUpdateTime = System.currentTimeMillis() / 1000;
        listener.onPrivateFeedLoadFailed();
    }

    public interface OnPrivateDataLoaded {
        void onPrivateDataLoaded();
        void onPrivateFeedLoadFailed();
    }
}
