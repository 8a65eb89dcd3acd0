package ac.moore.coupon;

import ac.moore.coupon._utilities.ThemesHelper;
import ac.moore.coupon._utilities.UtilitiesHelper;
import ac.moore.coupon.database.DatabaseHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app under Robolectric, its host here, as Android would.
 * It launches the manifest's launcher activity with the launcher intent, does the host's part
 * (creates Picasso's provider, runs the main looper, starts each activity that the app starts)
 * and prints each screen it reaches with the texts it shows. The database stand-in reads the
 * sample data in stubs/firebase unless -Dfirebase.database.url names other data.
 * Not part of the test run: its name matches no test pattern. The tests share its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        if (System.getProperty("firebase.database.url") == null) {
            // Only fills in the default; a value given with -D is kept.
            System.setProperty("firebase.database.url",
                    "file:" + new File("stubs/firebase").getAbsolutePath());
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> screen = launch(intent);
        // Ends when a screen starts no activity with a component within 10,000 ms of looper time.
        while (screen != null) {
            print(screen.get());
            final Activity activity = screen.get();
            // Without a user, the app moves on only by itself: wait for the next screen it starts.
            runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10_000);
            screen = next(screen);
        }
    }

    /** Starts the activity that the intent names, as the system would. */
    static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            // asSubclass throws ClassCastException if the component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and on to visible.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the next activity that the screen started, if any, and moves the screen to the
     * background, or destroys it when it finished itself.
     */
    static ActivityController<? extends Activity> next(ActivityController<? extends Activity> screen) {
        // getNextStartedActivity removes the intent from the queue, so the same intent is never
        // started twice.
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        // An intent without a component, such as an ACTION_VIEW link, ends the walk here.
        if (started == null || started.getComponent() == null) {
            return null;
        }
        // Pause, then stop, the order the system uses when another activity covers this one.
        screen.pause().stop();
        if (screen.get().isFinishing()) {
            screen.destroy();
        }
        return launch(started);
    }

    /**
     * Runs the main looper, its clock and the app's background threads until the condition holds
     * or the given milliseconds of the looper's clock have passed.
     */
    static boolean runUntil(BooleanSupplier condition, long millis) {
        // Each step is 10 ms of looper time; with millis at 2000 that is at most 200 steps. A
        // condition that already holds returns before the clock moves at all.
        for (long waited = 0; waited < millis; waited += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The real sleep gives background threads time to run, since advancing the looper
                // clock does not run them.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the final clock step.
        return condition.getAsBoolean();
    }

    /**
     * Drops the app's singletons, which outlive a test in Robolectric's class loader while the
     * application and its files are new for each test.
     */
    static void resetSingletons() {
        // Closed before it is dropped, so the open database is not carried into the next test.
        DatabaseHelper databaseHelper = ReflectionHelpers.getStaticField(DatabaseHelper.class, "mInstance");
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, ThemesHelper.class, UtilitiesHelper.class}) {
            // The field must be named mInstance in all three classes; a rename breaks this only at
            // run time.
            ReflectionHelpers.setStaticField(type, "mInstance", null);
        }
    }

    static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    /** The texts of the visible TextViews, buttons included, each on a line. */
    static void collectTexts(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
