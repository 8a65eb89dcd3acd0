/*
 * Robolectric tests that launch the app through its launch intent, with the remote database faked
 * by JSON files in a temporary folder. They check that the loading screen stores the read apps in
 * the local database and the settings in default shared preferences, then starts AboutUs and
 * finishes. Each test gets fresh state from setUp: singletons reset, two app entries and the
 * settings written as files, and the database URL property pointed at the folder. The tests also
 * cover a stop and restart during the read, an offline start, and a read that fails.
 */
package ac.moore.coupon;

import ac.moore.coupon.database.DatabaseHelper;
import ac.moore.coupon.database.models.AppItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loading screen reads the remote database, stores what it read and moves on. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws IOException {
        AppLauncher.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Keys run "b" then "a", but the expected names are Frames then Yarn. The stored order
        // therefore follows the file's entry order, which Gson's JsonObject keeps, and not the
        // sorted keys.
        write("apps.json", "{\"b\": {\"name\": \"Frames\", \"image\": \"file:/none.png\", \"url\": \"https://shop.example.com/frames\"},"
                + " \"a\": {\"name\": \"Yarn\", \"image\": \"file:/none.png\", \"url\": \"https://shop.example.com/yarn\"}}");
        // The leading null item is dropped by DataSnapshot.getChildren, so exactly two settings,
        // codes_url and click_count, reach the app.
        write("settings.json", "[null, {\"name\": \"codes_url\", \"value\": \"https://coupons.example.com/\"},"
                + " {\"name\": \"click_count\", \"value\": \"7\"}]");
        // The database reference reads this property on each listener it adds, so a reference to
        // path p reads file:<root>/p.json.
        System.setProperty("firebase.database.url", "file:" + folder.getRoot().getAbsolutePath());
    }

    private void write(String name, String json) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private ActivityController<? extends Activity> launch() {
        return AppLauncher.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * True only if, before runUntil gives up, the next started activity is AboutUs and the loading
     * screen is finishing. Peeking leaves the intent queued.
     */
    private static boolean opensAbout(Activity loading) {
        return AppLauncher.runUntil(() -> {
            Intent next = shadowOf(loading).peekNextStartedActivity();
            return next != null && AboutUs.class.getName().equals(next.getComponent().getClassName());
        }, 5000) && loading.isFinishing();
    }

    @Test
    public void startStoresAppsAndSettingsThenOpensAbout() {
        Activity loading = launch().get();
        assertTrue(loading instanceof LoadingScreen);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.spinner).getVisibility());

        assertTrue(opensAbout(loading));
        List<String> names = new ArrayList<>();
        for (AppItem app : DatabaseHelper.getInstance(context).getApps()) {
            names.add(app.getName());
        }
        // With the files written in setUp, the first entry gives Frames and the second gives Yarn.
        assertEquals(Arrays.asList("Frames", "Yarn"), names);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("https://coupons.example.com/", preferences.getString("codes_url", null));
        assertEquals("7", preferences.getString("click_count", null));
    }

    @Test
    public void leavingWhileLoadingAndComingBackStillOpensAbout() {
        ActivityController<? extends Activity> screen = launch();
        // The screen is paused and stopped before the read's callback can run. Waiting for two
        // stored apps shows the read finishes while stopped, and the resumed screen must still
        // move on.
        screen.pause().stop();
        AppLauncher.runUntil(() -> DatabaseHelper.getInstance(context).getApps().size() == 2, 5000);
        screen.restart().resume();
        assertTrue(opensAbout(screen.get()));
    }

    @Test
    public void withoutConnectionShowsReconnectAndLoadsOnceConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be restored later; setting null makes the
        // device look offline.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        Activity loading = launch().get();

        View reconnect = loading.findViewById(R.id.reconnect_button);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.no_internet_text).getVisibility());
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        reconnect.performClick();
        // getNextStartedActivity takes the settings intent off the queue, so the later peek in
        // opensAbout sees only activities started after it.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(loading).getNextStartedActivity().getAction());
        // Still offline after a few checks: nothing is loaded.
        AppLauncher.runUntil(() -> false, 3000);
        assertTrue(DatabaseHelper.getInstance(context).getApps().isEmpty());

        shadowOf(connectivityManager).setActiveNetworkInfo(network);
        assertTrue(opensAbout(loading));
        assertEquals(View.GONE, reconnect.getVisibility());
        assertEquals(2, DatabaseHelper.getInstance(context).getApps().size());
    }

    @Test
    public void unreadableDatabaseStoresBundledSettingsAndMovesOn() {
        // This folder does not exist, so opening the stream fails and the listener gets
        // onCancelled. The test expects the bundled string resources in preferences instead, and
        // no stored apps.
        System.setProperty("firebase.database.url", "file:" + new File(folder.getRoot(), "missing"));
        Activity loading = launch().get();

        assertTrue(opensAbout(loading));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(context.getString(R.string.codes_url), preferences.getString("codes_url", null));
        assertEquals(context.getString(R.string.click_count), preferences.getString("click_count", null));
        assertEquals(context.getString(R.string.interstitial_id), preferences.getString("interstitial_id", null));
        assertTrue(DatabaseHelper.getInstance(context).getApps().isEmpty());
    }
}
