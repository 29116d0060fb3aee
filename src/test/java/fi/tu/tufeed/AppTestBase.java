/*
 * Gives every test a freshly started local API server loaded from the sample data file. It points
 * the app at that server through the tufeed.api system property, which OppiUrlHelper.apiUrl reads.
 * setUp starts the server before preparing the device, and tearDown stops it. A test that needs
 * other data stops the shared server and calls startServer with a file from sampleDataWith. The
 * helpers start the app, log in through the real form and wait for background work, so tests drive
 * the app as a user would.
 */
package fi.tu.tufeed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import fi.tu.tufeed.Controllers.OppiController;
import fi.tu.tufeed.Helpers.OppiUrlHelper;
import fi.tu.tufeed.host.AppLauncher;
import fi.tu.tufeed.host.OppiApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as AppLauncher does, against an API stand-in started for each test. */
public abstract class AppTestBase {
    protected OppiApiServer server;

    @Before
    public void setUp() throws Exception {
        startServer(Paths.get("stubs/oppi-data.json"));
        AppLauncher.prepareDevice();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    protected void startServer(Path dataFile) throws Exception {
        server = new OppiApiServer(dataFile.toString());
        // Port 0 lets the server choose a free port. The returned address becomes the base that
        // apiUrl appends script names to.
        System.setProperty("tufeed.api", server.start(0));
    }

    /** The sample data with a change, as a data file for startServer. */
    protected static Path sampleDataWith(Consumer<JSONObject> change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/oppi-data.json")), "UTF-8"));
        change.accept(data);
        // A new temporary file on each call leaves the shared sample file unchanged for other
        // tests.
        Path file = Files.createTempFile("oppi-data", ".json");
        Files.write(file, data.toString().getBytes("UTF-8"));
        return file;
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static String screen(MainActivity activity) {
        return AppLauncher.screen(activity);
    }

    protected static MainActivity loggedIn(String username, String password) {
        MainActivity activity = AppLauncher.startApp();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 is the third tab. Its login button may only exist once that page has been built,
        // so the test waits for it before filling the fields.
        AppLauncher.waitFor(() -> activity.findViewById(R.id.loginButton) != null);
        ((EditText) activity.findViewById(R.id.userAccount)).setText(username);
        ((EditText) activity.findViewById(R.id.userPassword)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        // Login counts as finished only when the controller is on the notice list and at least one
        // list row, rendered with "- ", is on screen.
        AppLauncher.waitFor(() -> activity.getOppiController().getOppiState() == OppiController.E_STATE_NOTICELIST && screen(activity).contains("- "));
        return activity;
    }

    /**
     * Waits until the app's AsyncTasks so far have ended and told their listeners: they run one
     * after another, so a task started now ends after them.
     */
    protected static void waitForTasks() {
        // A one-element array lets the anonymous task's callback set a flag that the waiting
        // lambda can read.
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        AppLauncher.waitFor(() -> done[0]);
    }

    /** The feed that the server gives for the token now. */
    protected static JSONObject serverFeed(String token) throws Exception {
        return OppiUrlHelper.readJson(OppiUrlHelper.createURLConnection("feed.php", token, null));
    }
}
