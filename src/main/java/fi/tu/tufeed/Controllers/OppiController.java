package fi.tu.tufeed.Controllers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import fi.tu.tufeed.Helpers.LoginHelper;
import fi.tu.tufeed.Helpers.OppiMessageItem;
import fi.tu.tufeed.Helpers.PrivateDataLoader;
import fi.tu.tufeed.R;
import fi.tu.tufeed.Tasks.ForumMessagesLoaderTask;
import fi.tu.tufeed.Tasks.OppiActionTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller class for Oppi-related activities
 * Handles things like fetching information from the servers
 * as well as handling login process and <br />
 * parsing the received data into
 * {@link OppiMessageItem} OppiMessageItems. <br />
 * <br />
 * As the special hash must be passed when making calls
 * to API to tell who is accessing data, it is saved asa member. <br />
 * <br />
 * The class implements callback interfaces from other classes
 * to define what is done when various events occur.
 * @see LoginHelper
 * @see PrivateDataLoader
 * @see ForumMessagesLoaderTask
 * @see OppiActionTask
 */
public class OppiController implements
        LoginHelper.OnLoginCompleted,
        PrivateDataLoader.OnPrivateDataLoaded,
        OppiActionTask.OnOppiTaskCompleted,
        ForumMessagesLoaderTask.OnForumDataLoaded{


    // Interface defining what callbacks Controller can receive
    // When status of Oppi is changed, implementing class gets information of it.
    /** Interface defining everything that Oppi can talk about. */
    public interface OppiInteractionListener{
        /**
         * Called when Oppi info changes and display should update.
         * This is the main method of the interface.
         */
        public void opiStatechange();
        /** Called when login request returned false, thus login had failed. */
        public void loginFailed();
    }


    // Some states that Oppi can be on
    public static final int E_STATE_LOGGEDOUT = 1;
    public static final int E_STATE_LOADING = 2;
    public static final int E_STATE_SETTINGS = 3;
    public static final int E_STATE_NOTICELIST = 4;
    public static final int E_STATE_MESSAGELIST = 6;
    public static final int E_STATE_MESSAGESHOW = 7;
    /**
     * State values only need to be distinct, because they are compared by equality and never
     * ordered; the gaps such as 5 and 54 carry no meaning here.
     */
    public static final int E_STATE_NOTICESHOW = 54;
    public static final int E_STATE_FORUMLIST = 8;
    public static final int E_STATE_FORUMTOPICS = 9;
    public static final int E_STATE_FORUMLOADER = 10;
    public static final int E_STATE_FORUMMESSAGES = 11;

    // Current app Context
    private Context appContext;
    // Private data loader subclass of oppi controller
    private PrivateDataLoader privLoader;
    // Parent class that has implemented the interface
    private OppiInteractionListener listener;

    // Data of current open topic of forum
    private ArrayList<OppiMessageItem> forumData;

    // Special ApI hash
    private String ApiToken;
    // Array of items that contain all
    private ArrayList<OppiMessageItem> notices;
    /**
     * These stay null until the first onPrivateDataLoaded and are then replaced as a whole on each
     * load.
     */
    private ArrayList<OppiMessageItem> messages;
    private ArrayList<OppiMessageItem> forums;

    // Keeps track of current Oppi data selection
    private int oppiState;
    /**
     * itemID holds the selected notice, message or forum id; subItemID holds the selected forum
     * topic id.
     */
    private int itemID;
    private int subItemID;


    // ------------------------- Constructor ----------------------------------
    /**
     * Constructor, sets values for members from arguments
     * and loads SharedPreferences for api token.
     * As there is no downloadable
     * data at first the Oppi goes to either E_STATE_LOGGEDOUT
     * OR loading depending on if api token had been found or not.
     * Starts loading the private data feed.
     * @param ctx Application context used to retrieve resources
     * @param aListener Implementing application class reference
     *                  for interface callback functions
     */
    public OppiController(Context ctx, OppiInteractionListener aListener)
    {
        // Save current context of app
        appContext = ctx;
        // Save listener parent activity
        listener = aListener;

        // Get shared preferences of the app
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Get api token from shared preferences
        ApiToken = prefs.getString("loginToken", "");

        // Set oppi status to logged out
        oppiState = E_STATE_LOGGEDOUT;
        // Set item id's
        itemID = 0;
        subItemID = 0;

        // If token exists, load the item list
        if(isLoggedIn())
        {
            // Only a non-empty token moves to LOADING, but the feed load below starts either way.
            // If the load fails while LOADING, the state goes back to LOGGEDOUT.
            oppiState = E_STATE_LOADING;
        }

        // Create private loader
        privLoader = new PrivateDataLoader(appContext, this);

        // Tell to start loading
        privLoader.loadFeed();
        // When loaded, privLoader calls back this.onPrivateDataLoaded()
    }


    // --------------------------- Callable Methods ----------------------------------
    /**
     * Creates new OppiActionTask to try logging out.
     * Doesn't call the callback method automatically and instead
     * reports back success or fail by using interface.
     * @see OppiActionTask
     */
    public void tryToLogout()
    {
        // Create action task with this argument as callback handler
        OppiActionTask task = new OppiActionTask(this);
        // Set api token
        task.setLoginToken(ApiToken);
        // Run the task
        task.execute("logout", Integer.valueOf(0).toString());
    }

    /**
     * Creates new LoginHelper to try to log in with arguments.
     * Doesn't call the callback method automatically and instead
     * reports back success or fail by using interface methods.
     * @see LoginHelper
     * @param usrname Useername to use for login
     * @param pwd Password to use for login
     */
    public void tryToLogin(String usrname, String pwd)
    {
        // Get shared preferences
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Create new login helper with this as callback handler
        LoginHelper lhelper = new LoginHelper(this);
        // Store credentials
        lhelper.setCredentials(usrname, pwd, prefs.getString("pushToken", ""));
        // Start logging in
        lhelper.execute();
    }

    /** Stops the private feed's periodic reload; the owner calls this when it is closed. */
    public void stopUpdates()
    {
        privLoader.stopUpdates();
    }

    /**
     * Returns the unread notice count obtained by PrivateDataLoader
     * @see PrivateDataLoader
     * @return The amount of unread notices
     */
    public Integer getUnreadNoticeCount()
    {
        return privLoader.getUnreadNoticeCount(true);
    }

    /**
     * Just a simple getter for current state.
     * States defined in head of this file
     * @see OppiController
     * @return Current state
     */
    public int getOppiState()
    {
        return oppiState;
    }

    /** Returns current item id */
    public int getItemID()
    {
        return itemID;
    }

    /**
     * Marks the current item as read, executed with OppiActionTask.
     * Does nothing if the current message is already read
     * or if the Oppi is in other state than
     * E_STATE_MESSAGESHOW || E_STATE_NOTICESHOW
     */
    public void markItemAsRead()
    {
        // Check if oppi for message or notice and
        // if it has already been read
        if(oppiState == E_STATE_MESSAGESHOW || oppiState == E_STATE_NOTICESHOW)
        {
            // Get oppi data (item not read already)
            OppiMessageItem item = getOppiDataSingle();
            // A read request is sent only for unread items, so repeated calls do not start
            // duplicate tasks.
            if(!item.hasBeenRead){
                // Get the selected item id
                Integer itm_id = item.iD;

                // Create task to change status
                OppiActionTask task = new OppiActionTask(this);
                // Set api token
                task.setLoginToken(ApiToken);

                // Message API action and execute
                if(oppiState == E_STATE_MESSAGESHOW)
                    task.execute("markMsgRead", itm_id.toString());
                // Notice API action and execute
                else
                    task.execute("markNtcRead", itm_id.toString());
            }
        }
    }

    /**
     * Marks the current item as unread, executed with OppiActionTask.
     * Does nothing if the current message is already unread.
     * or if the Oppi is in other state than
     * E_STATE_MESSAGESHOW || E_STATE_NOTICESHOW
     */
    public void markItemAsUnread() {
        // Check if oppi for message or notice and
        // if it has been read
        if (oppiState == E_STATE_MESSAGESHOW || oppiState == E_STATE_NOTICESHOW) {
            // Get oppi data (item read already)
            OppiMessageItem item = getOppiDataSingle();
            // Mirrors markItemAsRead: an unread request is sent only for items currently marked
            // read.
            if (item.hasBeenRead) {
                // Get the selected item id
                Integer itm_id = item.iD;

                // Create task to change status
                OppiActionTask task = new OppiActionTask(this);
                // Set api token
                task.setLoginToken(ApiToken);

                // Message API action and execute
                if (oppiState == E_STATE_MESSAGESHOW)
                    task.execute("markMsgUnread", itm_id.toString());
                // Notice API action and execute
                else
                    task.execute("markNtcUnread", itm_id.toString());
            }
        }
    }

    /**
     * Returns the title of the current item activity.
     * With Notices, Messages and forum topics titles of 25 or more
     * characters are truncated to 20 characters and "...".
     * @return String containing the title for navigation
     */
    public String getTitle()
    {
        String title;
        OppiMessageItem data;
        // For different states set different titles
        switch(oppiState)
        {
            // Settings state
            case E_STATE_SETTINGS:
                title = appContext.getResources().getString(R.string.drawer_title_settings);
                break;
            // Notice list
            case E_STATE_NOTICELIST:
                title = appContext.getResources().getString(R.string.drawer_title_notices);
                break;
            // Message list
            case E_STATE_MESSAGELIST:
                title = appContext.getResources().getString(R.string.drawer_title_messages);
                break;
            // Forum list
            case E_STATE_FORUMLIST:
                title = appContext.getResources().getString(R.string.drawer_title_forums);
                break;
            // Show some item, hav to fetch that
            case E_STATE_MESSAGESHOW:
            case E_STATE_NOTICESHOW:
            case E_STATE_FORUMTOPICS:
                // If no item matches, data is null and the break below is skipped, so control
                // falls through to the default title. Example: a 30-character title becomes its
                // first 20 characters plus "...", 23 in total; a 24-character title is kept whole.
                data = getOppiDataSingle();
                // Instancce ok
                if(data != null)
                {
                    // Check if exceeds 25 char limit, so it fits the action bar
                    if(data.title.length() < 25)
                        title = data.title;
                    else
                        title = data.title.substring(0, 20) + "...";
                    break;
                }
            // No special or error
            default:
                title = appContext.getResources().getString(R.string.drawer_title_common);
        }

        return title;
    }

    /**
     * Gets the {@link OppiMessageItem} corresponding current #{@link Integer} itemID
     * in the current state.
     * Finds the right item by testing if IDtags and itemID are same and
     * returns it if true.
     * @return An {@link OppiMessageItem} of requested item, or null if not found
     */
    public OppiMessageItem getOppiDataSingle()
    {
        // Returns null in any state other than the three show states, or when no item has itemID.
        // The first match wins. In FORUMTOPICS itemID is looked up among forums, not topics, so
        // the result is the forum itself.
        OppiMessageItem requestedItem = null;
        if(oppiState == E_STATE_NOTICESHOW)
        {
            for(OppiMessageItem item : notices)
            {
                if(item.iD == itemID)
                {
                    requestedItem = item;
                    break;
                }
            }
        }
        else if(oppiState == E_STATE_MESSAGESHOW) {
            for (OppiMessageItem item : messages) {
                if (item.iD == itemID) {
                    requestedItem = item;
                    break;
                }
            }
        }
        else if(oppiState == E_STATE_FORUMTOPICS){
            Log.d("TuFeed", "Getting topics for : " + itemID);
            for(OppiMessageItem item : forums){
                if(item.iD == itemID) {
                    requestedItem = item;
                    break;
                }
            }
        }
        return requestedItem;
    }

    /**
     * Just a simple getter method for item array
     * Checks state and if it is wrong, returns null.
     * @return Downloaded array of #{@link OppiMessageItem} items of which index is the item index
     */
    public ArrayList<OppiMessageItem> getOppiDataAll()
    {
        // Returns the controller's own list objects, so changes made by callers show up here.
        // FORUMTOPICS gives the topics of the forum selected by itemID.
        if(oppiState == E_STATE_NOTICELIST)
            return notices;
        else if(oppiState == E_STATE_MESSAGELIST)
            return messages;
        else if(oppiState == E_STATE_FORUMLIST)
            return forums;
        else if(oppiState == E_STATE_FORUMTOPICS)
            return getOppiDataSingle().subitems;
        else if(oppiState == E_STATE_FORUMMESSAGES)
            return forumData;
        else
            return null;
    }

    /**
     * Returns the login state by the API hash
     * @return {@code true} if is logged in and {@code false} if not
     */
    public boolean isLoggedIn()
    {
        // An empty token means logged out. Login failure and logout both set it back to "".
        if(ApiToken.length()!=0)
            return true;
        else
            return false;
    }


    /**
     * Sets a new state of Oppi use.
     * If the {@link Integer} newState differs from current state,
     * the Oppi state differs and interface callback method
     * {@code opiStatechange()} gets called (which tells
     * implementing class to change UI data.
     * Uses OnTaskComplete Callback methods to handle
     * different loading tasks.
     * @param newState New state of oppi
     * @param itmID Item id to select
     */
    public void changeToState(int newState, int itmID)
    {
        // Compare to current state so no unnecessary parsing
        if(oppiState != newState)
        {
            // Store new state
            oppiState = newState;
            // Calling with the current state does nothing, even with a different itmID, and the
            // listener is not told. In FORUMLOADER itmID is a topic id kept in subItemID, while
            // itemID keeps the forum id so a failed load can return to that forum's topics. The
            // task reports back through onForumDataLoadDone or onForumDataLoadFailed.
            if(oppiState == E_STATE_FORUMLOADER){
                subItemID = itmID;
                ForumMessagesLoaderTask task = new ForumMessagesLoaderTask(this);
                task.setLoginToken(ApiToken);
                task.execute(Integer.valueOf(subItemID).toString());
            }else if(oppiState == E_STATE_FORUMMESSAGES) {
                // itemID is left alone here too, so after viewing messages itemID still names the
                // open forum.
                subItemID = itmID;
            }else{
                // Set selected item
                itemID = itmID;
            }

            // Tell listener to change state
            listener.opiStatechange();
        }
    }


    // --------------------------- Method overriding ------------------------------------
    /** Overriding method for OnLoginCompleted */
    @Override
    public void onLoginSuccess(String apiToken) {
        // Stored under "loginToken" in "settings", the same key the constructor reads, so the
        // login survives a restart. The state moves to LOADING before the feed is requested, so a
        // failed load can drop back to LOGGEDOUT.
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Save api token
        prefs.edit().putString("loginToken", apiToken).apply();
        // Store in memory as well
        this.ApiToken = apiToken;
        // Go loading data
        this.changeToState(E_STATE_LOADING, 0);
        // Load private data to turn back to normal
        privLoader.loadFeed();
    }

    /** Overriding method for OnLoginCompleted */
    @Override
    public void onLoginFailed() {
        // The state is left as it was; only loginFailed is sent, not opiStatechange.
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Clean token, clearly wrong
        prefs.edit().putString("loginToken", "").apply();
        // Clean memory token as well
        ApiToken = "";
        // Report failure to listener, done calling
        listener.loginFailed();
    }

    /**
     * Overriding method for OnPrivateDataLoaded
     * Loads data from PrivateDataLoader to according arrays
     * depending on data type
     * @see PrivateDataLoader
     */
    @Override
    public void onPrivateDataLoaded()
    {
        // Try to get preferences
        SharedPreferences prefs = appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Read push token that has been saved to memory
        String push_token = prefs.getString("pushToken", "");

        // Only if new found save that to server
        if(push_token.length() > 0 && !privLoader.isDemoUser()
                && !push_token.equals(privLoader.getPushToken()))
        {
            // Create task to change push token to API
            OppiActionTask task = new OppiActionTask(this);
            // Set api token
            task.setLoginToken(ApiToken);
            // Message API action
            task.execute("chgpush", push_token);
        }

        /** ----------------------- NOTICES setup ------------------------- */
        // Create new temporary data array
        ArrayList<OppiMessageItem> temp_notices = new ArrayList<>();
        // Get notice data from privLoader
        JSONArray noticeRows = privLoader.getNotices();

        // Go through all notices
        Integer index = 0;
        // Run loop through array while i < array len
        for( ; index < noticeRows.length(); index += 1)
        {
            // Each notice is a positional array [id, date, title, content, read flag]. If any
            // column fails to parse, the whole row is skipped and the loop continues. A
            // half-filled item is never added.
            JSONArray row;
            try {
                // Get this row as array
                row = noticeRows.getJSONArray(index);

                // Create variable for item
                OppiMessageItem item = new OppiMessageItem();
                // Set correct type (notice)
                item.type = 1;
                // Parse data itself to new variable
                item.iD = row.getInt(0);
                item.date = row.getString(1);
                item.title = row.getString(2);
                item.content = row.getString(3);

                // hasBeenRead is true only when column 4 is exactly "K"; any other value counts as
                // unread.
                item.hasBeenRead = row.getString(4).equals("K");

                // Add to temporary array
                temp_notices.add(item);
            }
            // If fail, couldn't parse
            catch(JSONException e)
            {
            }
        }
        // The list is replaced, not merged, so read flags set locally by taskCompleteSuccess are
        // overwritten with what the server sent.
        this.notices = temp_notices;// Copy to main array

        /** ----------------------- MESSAGES setup ------------------------- */
        // Create new temporary data array
        ArrayList<OppiMessageItem> temp_messages = new ArrayList<>();
        // Get message data from privLoader
        JSONArray messageRows = privLoader.getMessages();

        // Go through all messages
        for( index = 0; index < messageRows.length(); index += 1)
        {
            // Messages are keyed objects. A missing key skips that message. hasBeenRead is not set
            // from the feed here.
            JSONObject mobj;
            try {
                // Get this row as custom json object
                mobj = messageRows.getJSONObject(index);

                // Create variable for item
                OppiMessageItem item = new OppiMessageItem();
                // Set correct type (message)
                item.type = 2;
                // Fill data within
                item.iD = mobj.getInt("id");
                item.sender = mobj.getString("sender");
                item.date = mobj.getString("sent_time");
                item.title = mobj.getString("title");
                item.content = mobj.getString("content");

                // Append data
                temp_messages.add(item);
            } catch (JSONException e) {
            }
        }

        this.messages = temp_messages;

        /** ----------------------- FORUMS setup ------------------------- */
        ArrayList<OppiMessageItem> temp_forums = new ArrayList<>();
        // This local forumData hides the field of the same name, so the open topic's messages
        // stored in the field are not touched by a feed reload.
        JSONArray forumData = privLoader.getForums();

        for(index = 0; index < forumData.length(); index++)
        {
            JSONObject fobj;
            // The catch wraps the whole forum including its topic loop, so one unparsable topic
            // drops that entire forum, not just the topic.
            try {
                fobj = forumData.getJSONObject(index);

                OppiMessageItem item = new OppiMessageItem();
                // Forum type
                item.type = 3;
                item.iD = fobj.getInt("id");
                item.title = fobj.getString("nimi");
                item.date = fobj.getString("uusin");
                item.subitems = new ArrayList<>();

                JSONArray topics = fobj.getJSONArray("otsikot");
                for(int i = 0; i < topics.length(); i++){
                    JSONObject topic = topics.getJSONObject(i);

                    OppiMessageItem topicItem = new OppiMessageItem();
                    // Forum topic type
                    topicItem.type = 4;
                    topicItem.iD = topic.getInt("id");
                    topicItem.title = topic.getString("title");
                    topicItem.date = topic.getString("uusin");

                    item.subitems.add(topicItem);
                }

                temp_forums.add(item);

            }catch(JSONException e){
                // Only forum parse errors are logged; bad notice and message rows are dropped
                // silently.
                Log.d("TuFeed", "Error while parsing json: " + e.toString());
            }
        }

        // All three lists are replaced at this point. The state below then jumps to NOTICELIST on
        // every successful load, whatever the previous state was.
        this.forums = temp_forums;

        // Data Is Loaded
        oppiState = E_STATE_NOTICELIST;

        // Change activity, updating handled trough this class already
        listener.opiStatechange();
    }

    /**
     * If failed loading private feed and currently loading this shall exit to menu.
     * Sets state to {@link #E_STATE_LOGGEDOUT}.
     * @see #E_STATE_LOGGEDOUT
     * @see OnPrivateDataLoaded
     */
    @Override
    public void onPrivateFeedLoadFailed() {
        // A failed feed load only changes state while LOADING. In any other state the existing
        // lists and view are kept.
        if(oppiState == E_STATE_LOADING)
        {
            oppiState = E_STATE_LOGGEDOUT;
            listener.opiStatechange();
        }
    }

    /**
     * Implemented for OppiActionTask onTaskComplete.
     * @see OppiActionTask
     * @see #taskCompleteFail(String, String, Integer)
     * @param type Type of the task as {@link String}
     * @param id Item id as {@link String}
     */
    @Override
    public void taskCompleteSuccess(String type, String id)
    {
        // ChangePush Token
        if (type.equals("chgpush"))
        {
            // Doesn't need UI update
            return;
        }

        // For message and notices parse number
        Integer iD;
        // A non-numeric id ends the callback with no listener call. "chgpush" has already returned
        // above and needs no UI update.
        try {
            // First try if has any chance of being integer
            iD = Integer.parseInt(id);
        }
        // Oups, not having integer there
        catch(NumberFormatException e)
        {
            // Return and do nothing
            return;
        }

        // markNoticeRead
        if(type.equals("markNtcRead"))
        {
            // Global index
            Integer index = 0;
            // Go through all notices
            for(OppiMessageItem item : notices)
            {
                // Found correct
                if(item.iD == iD)
                {
                    // Update main list
                    notices.get(index).hasBeenRead = true;
                }
                // Increase i
                index++;
            }
        }
        // Each type is tested with a separate if rather than else-if, but the types are distinct
        // so at most one branch runs. The loop does not stop at the first match, so every notice
        // with that id is updated.
        if(type.equals("markNtcUnread"))
        {
            // Global index
            Integer index = 0;
            // Go through all notices
            for(OppiMessageItem item : notices)
            {
                // Found correct
                if(item.iD == iD)
                {
                    // Update main list
                    notices.get(index).hasBeenRead = false;
                }
                // Increase i
                index++;
            }
        }
        // markMessageRead and markMessageUnread
        if(type.equals("markMsgRead") || type.equals("markMsgUnread"))
        {
            // Global index
            Integer index = 0;
            // Go through all messages
            for(OppiMessageItem item : messages)
            {
                // Found correct
                if(item.iD == iD)
                {
                    // Update main list
                    messages.get(index).hasBeenRead = type.equals("markMsgRead");
                }
                // Increase i
                index++;
            }
        }
        // On logout the token is cleared in preferences and in memory. changeToState notifies the
        // listener, and the call below notifies it again, so the listener receives two calls
        // unless the state was already LOGGEDOUT.
        if(type.equals("logout"))
        {
            // Go to loggedout state
            // Mark as loggedout, no token
            SharedPreferences prefs = appContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
            // Clear the token
            prefs.edit().putString("loginToken","").apply();
            // Update token to memory as well
            ApiToken = "";
            // Change state
            changeToState(E_STATE_LOGGEDOUT, 0);
        }

        // Cause of returns, if came here, changed feed
        listener.opiStatechange();
    }

    /**
     * Implemented for OppiActionTask onTaskComplete
     * If the logout failed with error code -1 the ApiToken
     * is reset and user is set logged out from Oppi.
     * Otherwise logs failed actions to
     * debugger and does nothing else.
     * @see OppiActionTask
     * @see #taskCompleteSuccess(String, String)
     * @param type Type of the task as {@link String}
     * @param id Item id related to the task executed as a {@link String}
     * @param errorState Error integer from the task
     */
    @Override
    public void taskCompleteFail(String type, String id, Integer errorState)
    {
        // Failed while trying to logout
        if(type.equals("logout") && errorState == -1)
        {
            // Go to loggedout state
            // Mark as loggedout, no token
            SharedPreferences prefs = appContext.getSharedPreferences("settings",Context.MODE_PRIVATE);
            // Clear the token
            prefs.edit().putString("loginToken","").apply();
            // Update token to memory as well
            ApiToken = "";
            // Change state
            changeToState(E_STATE_LOGGEDOUT, 0);
            // Ok now loggedout
        }
        else
        {
            // Other failures are only logged and the listener is not told. A logout failing with
            // any code other than -1 keeps the token and the state.
            Log.d("TuFeed", "Task: " + type + " failed... Reason: " + errorState.toString());
        }
    }


    /** Interface callback that is fired when forum topic data is loaded. */
    @Override
    public void onForumDataLoadDone(ArrayList<OppiMessageItem> topicData)
    {
        this.forumData = topicData;
        // The state is FORUMLOADER when this arrives, so the change to FORUMMESSAGES passes the
        // same-state guard. subItemID is passed back unchanged.
        changeToState(OppiController.E_STATE_FORUMMESSAGES, subItemID);
    }

    /** Sets state back to showing topics if loading topic contents failed. */
    @Override
    public void onForumDataLoadFailed()
    {
        // itemID is untouched by the loader states, so this reopens the topics of the same forum.
        changeToState(OppiController.E_STATE_FORUMTOPICS, itemID);
    }
}
