package ac.moore.coupon._utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Singleton context wrapper for the device facts the screens need: the status bar's height and
 * the network state. It also hands out the one remote database instance.
 */
public class UtilitiesHelper extends ContextWrapper {

    private static UtilitiesHelper mInstance;

    private UtilitiesHelper(Context base) {
        super(base);
    }

    /**
     * Like ThemesHelper, this keeps the application context of the first context passed.
     */
    public static UtilitiesHelper getInstance(Context context) {
        if (mInstance == null) {
            // Later calls ignore their context, so a screen passed here is never held.
            mInstance = new UtilitiesHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Every caller gets the client's one database instance, so its listeners share one client.
     */
    public static FirebaseDatabase getDatabase() {
        // Returns the default app's instance, the same object on every call.
        return FirebaseDatabase.getInstance();
    }

    /**
     * The system's own status_bar_height dimension, in pixels; 0 where the system has none.
     */
    public int getStatusBarHeight() {
        // Looked up by name because this dimension is not public in the platform's R class.
        // getIdentifier returns 0 when it is absent.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * True when the device's active network is connected.
     */
    public boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, for example in airplane mode, which the check
        // below treats as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
    }
}
