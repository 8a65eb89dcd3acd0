/*
 * Robolectric tests that drive the About and Apps screens through their buttons and check the
 * intents each one starts. About shows its text, sizes its status bar and moves on to Apps; Apps
 * lists the rows stored in the database and opens a row's url; back on About brings up the rating
 * dialog. The dialog's button opens the store link or, when no activity can handle that link, a
 * web link.
 */
package ac.moore.coupon;

import ac.moore.coupon._utilities.UtilitiesHelper;
import ac.moore.coupon.database.DatabaseHelper;
import ac.moore.coupon.database.models.AppItem;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The About screen, the Apps screen, and the rating dialog on back. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndAppsTest {
    private Context context;

    @Before
    public void setUp() {
        // Robolectric keeps static fields across tests while the application and its files are
        // new, so the singletons are cleared before each test.
        AppLauncher.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Robolectric creates no content providers on its own, so Picasso's provider is set up
        // here as the host would.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void aboutShowsTextAndStartOpensApps() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();

        assertEquals(context.getString(R.string.about_text),
                ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        // Both sides come from the same helper, so the check holds even where the system has no
        // status bar dimension and the height is 0.
        assertEquals(UtilitiesHelper.getInstance(context).getStatusBarHeight(),
                about.findViewById(R.id.status).getLayoutParams().height);
        about.findViewById(R.id.start_button).performClick();
        assertEquals(AppsScreen.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // About finishes itself when it starts Apps, so back cannot return to it.
        assertTrue(about.isFinishing());
    }

    @Test
    public void appsScreenListsStoredAppsOpensUrlAndLeadsToCodes() {
        // The apps are stored before AppsScreen is built, because it reads the table only once, in
        // onCreate.
        DatabaseHelper.getInstance(context).createApps(Arrays.asList(
                new AppItem("Frames", "file:/none.png", "https://shop.example.com/frames"),
                new AppItem("Yarn", "file:/none.png", "https://shop.example.com/yarn")));
        // Launching through AppLauncher lets next() stop About and build AppsScreen from the
        // intent About actually started.
        ActivityController<? extends Activity> about = AppLauncher.launch(new Intent(context, AboutUs.class));
        about.get().findViewById(R.id.start_button).performClick();
        Activity apps = AppLauncher.next(about).get();
        // Idling the main looper runs the posted layout pass that creates the RecyclerView's rows.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = apps.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        // Row 1 is "Yarn" because getApps orders by the id column and Yarn was inserted second.
        View row = list.getChildAt(1);
        assertEquals("Yarn", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        row.performClick();
        Intent view = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The stored url passes through Uri.parse unchanged and becomes the ACTION_VIEW intent's
        // data.
        assertEquals("https://shop.example.com/yarn", view.getDataString());

        apps.findViewById(R.id.start_button).performClick();
        assertEquals(CodesScreen.class.getName(),
                shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Presses back and idles so the dialog fragment's transaction commits. It then finds the
     * dialog by the "RateDialog" tag, checks that it is showing and returns its view.
     */
    private static View rateDialog(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("RateDialog");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    @Test
    public void rateNowOpensStoreAndClosesScreen() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        View dialog = rateDialog(about);
        assertEquals(context.getString(R.string.rate_text),
                ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.button).performClick();

        // The market link names this app's own package id.
        assertEquals("market://details?id=ac.moore.coupon", shadowOf(about).getNextStartedActivity().getDataString());
        assertTrue(about.isFinishing());
    }

    @Test
    public void rateNowFallsBackToWebLinkWithoutStore() {
        // Only a browser is installed: the market link has no activity to open it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no registered activity resolves fails;
        // only this web link gets a resolver, so the market link fails and the screen must fall
        // back to the web link.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=ac.moore.coupon"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();

        rateDialog(about).findViewById(R.id.button).performClick();
        // The Uri data is compared, so the check does not depend on how the intent renders its
        // data as a string.
        assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());
        assertTrue(about.isFinishing());
    }
}
