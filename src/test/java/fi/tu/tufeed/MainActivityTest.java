/*
 * Checks MainActivity's screens and side effects: the first screen, the public info texts and
 * their cache in the pubFeedData preferences, and the map page with and without a location fix. It
 * also covers location updates across pause and resume, push token registration and sending, and
 * the analytics screen views. Each test starts from AppTestBase's fresh server and device. Results
 * are read from the rendered screen text, preferences, the server's own feed or Robolectric's
 * shadows.
 */
package fi.tu.tufeed;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import fi.tu.tufeed.host.AppLauncher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarTabsAndLoginDrawer() {
        MainActivity activity = AppLauncher.startApp();
        assertThat(screen(activity), containsString("toolbar: TuFeed\ntabs: >Info  Sijainti  TU Oppi\n"));
        assertTrue(screen(activity).endsWith("drawer: | Kirjaudu"));
    }

    @Test
    public void changedPublicTextsAreStoredAndShown() {
        // A stale cached text is planted first, so the test proves that loaded texts replace the
        // cache rather than only filling an empty one.
        prefs("pubFeedData").edit().putString("txt1", "Vanha teksti").commit();
        MainActivity activity = AppLauncher.startApp();
        TextView first = (TextView) activity.findViewById(R.id.infoTxt1);
        AppLauncher.waitFor(() -> first.getText().toString().equals("Tervetuloa TuFeediin!"));
        assertEquals("Kanslia on auki arkisin 8-15.", ((TextView) activity.findViewById(R.id.infoTxt3)).getText().toString());
        // txt2 is read back from preferences to show that each loaded text is stored as well as
        // shown.
        assertEquals("Joululoma alkaa 21.12.", prefs("pubFeedData").getString("txt2", ""));
    }

    @Test
    public void publicFeedMissingAKeyStoresNothing() throws Exception {
        server.stop();
        // Removing teksti3 leaves the public section incomplete. The expected outcome is that no
        // key at all is stored and the info text stays empty.
        startServer(sampleDataWith(data -> data.optJSONObject("public").remove("teksti3")));
        MainActivity activity = AppLauncher.startApp();
        // The public feed loads in a task, so the test waits for it before checking that nothing
        // changed.
        waitForTasks();
        assertTrue(prefs("pubFeedData").getAll().isEmpty());
        assertEquals("", ((TextView) activity.findViewById(R.id.infoTxt1)).getText().toString());
    }

    @Test
    public void mapShowsSchoolWithoutLocation() {
        MainActivity activity = AppLauncher.startApp();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // With no location reported, the camera and the marker both sit on the school's
        // coordinates at zoom 14.
        assertThat(screen(activity), containsString("camera: lat/lng: (61.48664,23.781208) zoom 14.0"
                + " marker: Example School lat/lng: (61.48664,23.781208)"));
    }

    @Test
    public void mapFollowsUserLocationAndCentreButton() {
        AppLauncher.reportLocation(61.5, 23.7);
        MainActivity activity = AppLauncher.startApp();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Once a fix exists, the camera follows the user at zoom 15, and the school marker stays.
        assertThat(screen(activity), containsString("camera: lat/lng: (61.5,23.7) zoom 15.0 marker: Example School"));

        activity.findViewById(R.id.mapBtnCenterOnTu).performClick();
        assertThat(screen(activity), containsString("camera: lat/lng: (61.48664,23.781208) zoom 14.0"));

        AppLauncher.reportLocation(61.45, 23.85);
        ((ViewGroup) activity.findViewById(R.id.mapview)).getChildAt(1).performClick();
        assertThat(screen(activity), containsString("camera: lat/lng: (61.45,23.85) zoom 15.0"));
    }

    @Test
    public void locationUpdatesStopWhileActivityIsPaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppLauncher.reportLocation(61.5, 23.7);
        controller.pause();
        AppLauncher.reportLocation(61.4, 23.6);
        // The fix reported while paused, latitude 61.4, is not seen; the activity still holds
        // 61.5.
        assertEquals(61.5, controller.get().MapPageRequestLocation().getLatitude(), 0);
        controller.resume();
        AppLauncher.reportLocation(61.3, 23.5);
        // After resume, updates arrive again, so the latest fix, 61.3, is seen.
        assertEquals(61.3, controller.get().MapPageRequestLocation().getLatitude(), 0);
    }

    @Test
    public void pushTokenIsStoredAndSentToServer() throws Exception {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        String pushToken = prefs("settings").getString("pushToken", "");
        assertTrue(pushToken.length() > 0);
        // The push token reaches the server in a task started after login, so the test waits for
        // tasks before reading the feed.
        waitForTasks();
        assertEquals(pushToken, serverFeed(prefs("settings").getString("loginToken", "")).getString("pushtoken"));
    }

    @Test
    public void demoUserSendsNoPushToken() throws Exception {
        loggedIn("demo", "demo1234");
        waitForTasks();
        // The demo account's feed keeps an empty push token, which shows that none was sent for
        // it.
        assertEquals("", serverFeed(prefs("settings").getString("loginToken", "")).getString("pushtoken"));
    }

    @Test
    public void withoutPlayServicesRegistrationIsNotStarted() {
        // With the services package deleted, starting the activity must start no service and must
        // leave a dialog showing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .deletePackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachPageSendsAScreenView() {
        MainActivity activity = loggedIn("opiskelija", "salasana1");
        AppLauncher.tapRow(activity, 0);
        AppLauncher.clickDrawerItem(activity, "settings");
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            hits.add(item.msg);
        // Each page name must appear as a cd parameter in some hit logged under the Tracker tag.
        // The steps above visit every page in this list, with the login page reached inside
        // loggedIn.
        for (String page : new String[] {"InfoPage", "OppiMainLogin", "OppiMainNotices",
                "OppiContentNotice", "OppiSettings", "MapPage"})
            assertTrue(page, hits.stream().anyMatch(hit -> hit.contains("&cd=" + page)));
    }
}
