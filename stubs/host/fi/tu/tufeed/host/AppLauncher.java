package fi.tu.tufeed.host;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import fi.tu.tufeed.Helpers.NavMenuItem;
import fi.tu.tufeed.MainActivity;
import fi.tu.tufeed.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the app. Robolectric plays Android: main() brings up the
 * TU Oppi API stand-in (OppiApiServer) with a data file, points the app at it, starts MainActivity
 * on a device that has Play services and lets the app use its location, runs the steps it is
 * given, like a user would, and prints what the screen shows after each.
 * Steps: tab N | login USER PASSWORD | drawer ITEM | tap ROW | up | read | unread |
 * location LAT LNG | center | mylocation | wait SECONDS
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "fi.tu.tufeed.Helpers") // the app's clock follows the device's, which wait moves
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        OppiApiServer server = new OppiApiServer(args[0]);
        System.setProperty("tufeed.api", server.start(0));
        System.setProperty("tufeed.steps", args.length > 1 ? args[1] : "");
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        prepareDevice();
        MainActivity activity = startApp();
        settle();
        print(activity, "start");
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("tufeed.steps", "").trim().split("\\s+")));
        while (!steps.isEmpty() && !steps.get(0).isEmpty()) {
            String step = steps.remove(0);
            String shown = step;
            switch (step) {
                case "tab": shown += " " + steps.get(0);
                    ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(Integer.parseInt(steps.remove(0)));
                    break;
                case "login": shown += " " + steps.get(0);
                    ((EditText) activity.findViewById(R.id.userAccount)).setText(steps.remove(0));
                    ((EditText) activity.findViewById(R.id.userPassword)).setText(steps.remove(0));
                    activity.findViewById(R.id.loginButton).performClick();
                    break;
                case "drawer": shown += " " + steps.get(0);
                    clickDrawerItem(activity, steps.remove(0));
                    break;
                case "tap": shown += " " + steps.get(0);
                    tapRow(activity, Integer.parseInt(steps.remove(0)));
                    break;
                case "up":
                    shadowOf(activity).clickMenuItem(android.R.id.home);
                    break;
                case "read":
                case "unread":
                    shadowOf(activity).clickMenuItem(step.equals("read") ? R.id.markAsRead : R.id.markAsUnread);
                    break;
                case "location": shown += " " + steps.get(0) + " " + steps.get(1);
                    reportLocation(Double.parseDouble(steps.remove(0)), Double.parseDouble(steps.remove(0)));
                    break;
                case "center":
                    activity.findViewById(R.id.mapBtnCenterOnTu).performClick();
                    break;
                case "mylocation":
                    ((ViewGroup) activity.findViewById(R.id.mapview)).getChildAt(1).performClick();
                    break;
                case "wait": shown += " " + steps.get(0);
                    // Unlike waiting on a device, no real time passes here: Robolectric moves the
                    // main looper's clock ahead by the given seconds at once and runs the
                    // main-thread work that falls due. Work on other threads gets only the real
                    // time that the settle after this step allows.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(steps.remove(0))));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            settle();
            print(activity, shown);
        }
    }

    /** A device with Play services whose user lets the app use the location. */
    public static void prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts MainActivity as the launcher does and runs the services it starts, as Android would. */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service;
        // Each service the app has started so far is built here, and its intent is handled to
        // completion on this thread before the activity is returned. Android's IntentService
        // instead handles intents on a worker thread of its own, and services the app starts after
        // this loop are never run.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(IntentService.class), service).create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /** Runs the main thread until the condition holds, while the app's background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
            pause();
        }
    }

    private static void settle() {
        for (int i = 0; i < 20; i++)
            pause();
    }

    private static void pause() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reportLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos()); // stamped when taken, as a device does
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickDrawerItem(MainActivity activity, String identifier) {
        ListView drawer = (ListView) activity.findViewById(R.id.navList);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavMenuItem) drawer.getItemAtPosition(i)).identifier.equals(identifier)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new IllegalArgumentException("no drawer item " + identifier);
    }

    public static void tapRow(MainActivity activity, int row) {
        ListView list = (ListView) shownPage(activity).getView().findViewById(R.id.contentList);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the pager shows: the one whose menu it made visible. */
    public static Fragment shownPage(MainActivity activity) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page != null && page.isAdded() && page.isMenuVisible())
                return page;
        }
        return null;
    }

    /** What the screen shows: toolbar, tabs, the shown page and the drawer's items. */
    public static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        out.append("toolbar: ").append(toolbar.getTitle());
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible())
                out.append(" [").append(menu.getItem(i).getTitle()).append(']');
        }
        out.append("\ntabs:");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        SmartTabLayout tabs = (SmartTabLayout) activity.findViewById(R.id.viewpagertab);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            out.append(i == pager.getCurrentItem() ? " >" : "  ").append(((TextView) tabs.getTabAt(i)).getText());
        }
        out.append("\npage:");
        Fragment page = shownPage(activity);
        List<String> shown = new ArrayList<>();
        if (page != null && page.getView() != null)
            texts(page.getView(), shown);
        for (String text : shown)
            out.append("\n  ").append(text);
        out.append("\ndrawer:");
        Adapter drawer = ((ListView) activity.findViewById(R.id.navList)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            NavMenuItem item = (NavMenuItem) drawer.getItem(i);
            out.append(" | ").append(item.name).append(item.badgeCnt > 0 ? " (" + item.badgeCnt + ")" : "");
        }
        return out.toString();
    }

    /** The texts of the shown views, bold ones between asterisks, a list's rows one a line. */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                List<String> row = new ArrayList<>();
                texts(list.getAdapter().getView(i, null, list), row);
                out.add("- " + String.join(" / ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            shown = shown.replace('\n', ' ');
            boolean bold = text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
            out.add(bold ? "*" + shown + "*" : shown);
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.add("[" + view.getContentDescription() + "]");
        }
    }

    private static void print(MainActivity activity, String step) {
        System.out.println("\n== " + step + " ==\n" + screen(activity));
    }
}
