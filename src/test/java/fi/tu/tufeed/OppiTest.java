/*
 * Drives the logged-in Oppi part of the app against the local server: login and kept tokens,
 * notices, messages and forums, and read marks that the server records. It also covers the up
 * button, settings, logout and the timed feed reload. State is checked through OppiController's
 * state constants, the rendered screen text and the loginToken kept in the settings preferences.
 * Tests that need other server data restart the server with a changed copy of the sample data
 * before logging in.
 */
package fi.tu.tufeed;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Helpers.OppiUrlHelper;
import fi.tu.tufeed.host.AppLauncher;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OppiTest extends AppTestBase {

    /**
     * An empty string means no token is stored.
     */
    private static String loginToken() {
        return prefs("settings").getString("loginToken", "");
    }

    /**
     * Idling the main looper runs any work the home click posted, so the caller's next check sees
     * the page it led to.
     */
    private static void up(MainActivity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginShowsNoticesAndKeptTokenLogsInAtNextStart() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        assertThat(screen(activity), containsString("toolbar: Tiedotteet\n"));
        assertTrue(loginToken().length() > 0);

        // A second start with the stored token must reach the notice list on its own, without the
        // login form being filled in.
        MainActivity again = AppLauncher.startApp();
        AppLauncher.waitFor(() -> again.getOppiController().getOppiState() == OppiController.E_STATE_NOTICELIST);
    }

    @Test
    public void wrongPasswordShowsErrorAndShortInputSendsNothing() {
        MainActivity activity = AppLauncher.startApp();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        ((EditText) activity.findViewById(R.id.userAccount)).setText("opi");
        ((EditText) activity.findViewById(R.id.userPassword)).setText("salasana1");
        // The three-letter username is rejected before any request. The loader staying hidden
        // shows that nothing was sent.
        activity.findViewById(R.id.loginButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loginLoader).getVisibility());

        ((EditText) activity.findViewById(R.id.userAccount)).setText("opiskelija");
        ((EditText) activity.findViewById(R.id.userPassword)).setText("vaarin");
        activity.findViewById(R.id.loginButton).performClick();
        // Input that passes the local check shows the loader at once. It hides again when the
        // server's refusal brings up the error text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLoader).getVisibility());
        AppLauncher.waitFor(() -> activity.findViewById(R.id.loginErrorText).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.loginLoader).getVisibility());
        // A refused login must store no token.
        assertEquals("", loginToken());
    }

    @Test
    public void keptTokenTheServerRefusesReturnsToLogin() {
        // The server does not know this token, so the first feed load fails and the controller
        // must fall back to the logged-out state.
        prefs("settings").edit().putString("loginToken", "unknown").commit();
        MainActivity activity = AppLauncher.startApp();
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_LOGGEDOUT);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // The login form's field text appearing on the Oppi page confirms the fall back to login.
        assertThat(screen(activity), containsString("(Käyttäjätunnus)"));
    }

    @Test
    public void noticeIsShownAndMarkedReadOnServer() throws Exception {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        // Unread notices are rendered between asterisks. Row 1 is the second notice in this list.
        assertThat(screen(activity), containsString("- *Kirjaston aukioloajat muuttuvat joulun ajaksi* / 10.12.2026\n"
                + "  - Ruokalista / 01.12.2026"));
        // The drawer entry's badge shows a count of 2.
        assertThat(screen(activity), containsString("| Tiedotteet (2) |"));

        AppLauncher.tapRow(activity, 1);
        // The long title is cut with "..." in the toolbar, and the menu offers marking the notice
        // as read.
        assertThat(screen(activity), containsString("toolbar: Kirjaston aukioloaja... [Merkitse luetuksi]\n"));
        assertThat(screen(activity), containsString("Kirjasto on kiinni 22.12.-6.1."));

        shadowOf(activity).clickMenuItem(R.id.markAsRead);
        AppLauncher.waitFor(() -> screen(activity).contains("[Merkitse lukemattomaksi]"));
        // Index 4 of the notice's row in the server feed holds the mark this action changes: K
        // after marking read, and E after marking unread below.
        assertEquals("K", serverFeed(loginToken()).getJSONArray("notices").getJSONArray(1).getString(4));
        up(activity);
        // Back on the list, the notice is no longer shown between asterisks.
        assertThat(screen(activity), containsString("- Kirjaston aukioloajat muuttuvat joulun ajaksi / 10.12.2026"));

        AppLauncher.tapRow(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.markAsUnread);
        AppLauncher.waitFor(() -> screen(activity).contains("[Merkitse luetuksi]"));
        assertEquals("E", serverFeed(loginToken()).getJSONArray("notices").getJSONArray(1).getString(4));
    }

    @Test
    public void changeToTheCurrentStateKeepsTheShownItem() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.tapRow(activity, 0);
        // Asking for the notice-show state again, this time with id 102, while already in that
        // state must keep the open notice, 101, on screen.
        activity.changeToState(OppiController.E_STATE_NOTICESHOW, 102);
        shadowOf(Looper.getMainLooper()).idle();
        assertThat(screen(activity), containsString("toolbar: Joulujuhla ["));
        assertEquals(101, activity.getOppiController().getItemID());
    }

    @Test
    public void unparsableNoticeRowIsSkippedAndNotCounted() throws Exception {
        server.stop();
        // Appends a notice row with only three fields, which the app cannot parse as a notice.
        startServer(sampleDataWith(data -> data.optJSONArray("users").optJSONObject(0).optJSONArray("notices")
                .put(new JSONArray().put(104).put("date").put("Rikki"))));
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        assertThat(screen(activity), not(containsString("Rikki")));
        // The badge stays at 2, so the broken row is neither listed nor counted.
        assertThat(screen(activity), containsString("| Tiedotteet (2) |"));
    }

    @Test
    public void messageListAndMessage() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.clickDrawerItem(activity, "messages");
        assertThat(screen(activity), containsString("toolbar: Viestit\n"));
        assertThat(screen(activity), containsString("- Tervetuloa / 12.12.2026 | Rehtori"));
        AppLauncher.tapRow(activity, 0);
        assertThat(screen(activity), containsString("page:\n  Kokeen tulokset on julkaistu.\n"));

        OppiController oppi = activity.getOppiController();
        // Calls the controller directly instead of using the menu. Each mark runs in a background
        // task, so the test waits for the single item's hasBeenRead flag to change each time.
        oppi.markItemAsRead();
        AppLauncher.waitFor(() -> oppi.getOppiDataSingle().hasBeenRead);
        oppi.markItemAsUnread();
        AppLauncher.waitFor(() -> !oppi.getOppiDataSingle().hasBeenRead);
    }

    @Test
    public void forumTopicsAndTopicMessages() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.clickDrawerItem(activity, "forums");
        assertThat(screen(activity), containsString("- Opiskelu / 14.12.2026"));
        AppLauncher.tapRow(activity, 0);
        assertThat(screen(activity), containsString("toolbar: Yleinen\n"));
        assertThat(screen(activity), containsString("- Kadonneet tavarat / 11.12.2026"));
        AppLauncher.tapRow(activity, 0);
        // Topic messages come from a separate server load, so the test waits for the state before
        // reading the screen.
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_FORUMMESSAGES);
        assertThat(screen(activity), containsString("- 16.12.2026 | Pekka / Re: Pikkujoulut Perjantaina."));
    }

    @Test
    public void failedTopicLoadReturnsToTopics() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.clickDrawerItem(activity, "forums");
        AppLauncher.tapRow(activity, 1);
        // With the server stopped, the next topic load fails. The app must return to the topic
        // list, which still shows its earlier rows.
        server.stop();
        AppLauncher.tapRow(activity, 0);
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_FORUMTOPICS);
        assertThat(screen(activity), containsString("- Matematiikan tehtävät / 14.12.2026"));
    }

    /**
     * The toolbar's navigation description tells the up arrow ("Navigate up") apart from the
     * drawer icon ("Avaa valikko").
     */
    private static void assertUpShown(MainActivity activity, boolean shown) {
        assertEquals(shown ? "Navigate up" : "Avaa valikko",
                ((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationContentDescription());
    }

    @Test
    public void upWalksBackAndHidesDrawerIcon() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.tapRow(activity, 0);
        assertUpShown(activity, true);
        up(activity);
        assertThat(screen(activity), containsString("toolbar: Tiedotteet\n"));
        assertUpShown(activity, false);

        AppLauncher.clickDrawerItem(activity, "messages");
        AppLauncher.tapRow(activity, 1);
        up(activity);
        assertThat(screen(activity), containsString("toolbar: Viestit\n"));

        AppLauncher.clickDrawerItem(activity, "forums");
        AppLauncher.tapRow(activity, 0);
        AppLauncher.tapRow(activity, 1);
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_FORUMMESSAGES);
        assertUpShown(activity, true);
        up(activity);
        assertThat(screen(activity), containsString("toolbar: Yleinen\n"));
        // One step up from a topic's messages lands on the topic list, which is still a sub-page,
        // so the up arrow stays.
        assertUpShown(activity, true);
        up(activity);
        assertThat(screen(activity), containsString("toolbar: Keskustelut\n"));
        assertUpShown(activity, false);

        // Opening a topic and then picking a drawer item must replace the up arrow with the drawer
        // icon.
        AppLauncher.tapRow(activity, 0);
        AppLauncher.clickDrawerItem(activity, "notices");
        assertUpShown(activity, false);
    }

    @Test
    public void settingsFromDrawer() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.clickDrawerItem(activity, "settings");
        assertThat(screen(activity), containsString("toolbar: Asetukset\n"));
        // The push switch being shown confirms that the settings page, not only its title, is
        // displayed.
        assertTrue(activity.findViewById(R.id.switch_push_notices).isShown());
    }

    @Test
    public void logoutReturnsToLogin() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.clickDrawerItem(activity, "logout");
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_LOGGEDOUT);
        assertThat(screen(activity), containsString("(Käyttäjätunnus)"));
        // The drawer returns to its single login entry, as on a fresh start.
        assertTrue(screen(activity).endsWith("drawer: | Kirjaudu"));
        assertEquals("", loginToken());
    }

    @Test
    public void logoutOfTokenServerDoesNotKnowLogsOutToo() throws Exception {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        Map<String, Object> logout = new HashMap<>();
        logout.put("action", "logout");
        // Logs the token out on the server directly, so the app's own logout meets a token the
        // server no longer knows. The app must still clear the token and show the login state.
        OppiUrlHelper.readJson(OppiUrlHelper.createURLConnection("action.php", loginToken(), logout));
        AppLauncher.clickDrawerItem(activity, "logout");
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_LOGGEDOUT);
        assertEquals("", loginToken());
    }

    @Test
    @Config(instrumentedPackages = "fi.tu.tufeed.Helpers") // its clock follows Robolectric's
    public void feedReloadsAfterFiveMinutes() throws Exception {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        Map<String, Object> read = new HashMap<>();
        read.put("action", "markNtcRead");
        read.put("id", 101);
        // Marks notice 101 read on the server without the app knowing, so only a reload can show
        // the change.
        OppiUrlHelper.readJson(OppiUrlHelper.createURLConnection("action.php", loginToken(), read));
        // 240 seconds is less than the reload interval, so the list must still show the notice as
        // unread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        waitForTasks();
        assertThat(screen(activity), containsString("- *Joulujuhla*"));
        // Another 60 seconds brings the total to 300 seconds, five minutes. The reload then shows
        // the notice as read and the badge drops from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppLauncher.waitFor(() -> screen(activity).contains("- Joulujuhla"));
        assertThat(screen(activity), containsString("| Tiedotteet (1) |"));
    }

    @Test
    @Config(instrumentedPackages = "fi.tu.tufeed.Helpers")
    public void closedActivityChecksTheFeedNoMore() {
        // Takes the activity through its whole lifecycle up to destroy straight after setup.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        ShadowLog.clear();
        // Idles for a full five-minute reload interval. An empty TuFeed log shows that no feed
        // check ran once the activity was gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(ShadowLog.getLogsForTag("TuFeed").isEmpty());
    }
}
