package ac.moore.coupon;

import ac.moore.coupon._utilities.ThemesHelper;
import ac.moore.coupon._utilities.UtilitiesHelper;
import ac.moore.coupon.database.DatabaseHelper;
import ac.moore.coupon.database.models.AppItem;
import ac.moore.coupon.database.models.SettingsItem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The LoadingScreen class handles the display of the "Loading" screen. This screen displays
 * a loading message and a spinner. Once the apps and settings are loaded, it transitions to the
 * About screen.
 */
public class LoadingScreen extends AppCompatActivity {
    // Stores the apps downloaded from the network.
    private List<AppItem> appsList = new ArrayList<>();

    // Stores the database access helper.
    private DatabaseHelper databaseHelper;

    // Stores the Handler that periodically checks the loading progress.
    private Handler loadingHandler;

    // Stores the runnable which will simply refresh the data and check the loading progress.
    private Runnable refreshDataRunnable = new Runnable() {
        // This runnable reschedules itself until it either starts a load or leaves the screen;
        // onPause cancels it.
        public void run() {
            // While offline, the network is polled once a second, and loading starts as soon as a
            // connection appears.
            if (noInternet) {
                if (utilitiesHelper.haveNetworkConnection()) {
                    loadData();
                } else {
                    // The delay keeps polling at one check per second rather than a busy loop.
                    loadingHandler.postDelayed(this, 1000);
                }
            } else if (appsLoaded && settingsLoaded) {
                // Both flags must be set, whether by success or by failure, before moving on; if
                // one is never set, polling continues every 100 ms.
                Intent intent = new Intent(LoadingScreen.this, AboutUs.class);
                startActivity(intent);

                // Finishing keeps back from returning to the loading screen.
                LoadingScreen.this.finish();
            } else {
                // If the apps weren't all loaded successfully yet, then continue checking
                // the progress of loading.
                loadingHandler.postDelayed(this, 100);
            }
        }
    };

    // Stores if this loading screen was called without an internet connection.
    private boolean noInternet;

    // Stores a reference to the Reconnect button.
    private TextView reconnectButton;

    // Stores a reference to the No Internet text field.
    private TextView noInternetTextView;

    // Stores whether or not the loading of the apps has finished.
    private boolean appsLoaded;

    // Stores whether or not the loading of the settings has finished.
    private boolean settingsLoaded;

    // Stores whether or not the data load has started.
    private boolean dataLoadStarted;

    // Stores the utilities helper.
    private UtilitiesHelper utilitiesHelper;

    // Stores the shared preferences.
    private SharedPreferences preferences;

    // Stores the listeners on the apps and settings, removed when this screen is destroyed.
    private ValueEventListener appsListener;
    private ValueEventListener settingsListener;

    /**
     * This method acts as an advanced constructor for the LoadingScreen class.
     *
     * @param savedInstanceState A bundle of the state of this activity when it is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call the constructor of the parent class and set the correct content view.
        super.onCreate(savedInstanceState);
        // The layout must exist before the views below are looked up.
        setContentView(R.layout.activity_loading_screen);

        // Set the screen rotation based on the orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Locking the current orientation keeps a rotation from recreating the activity in the
            // middle of a load.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Create the themes and utilities helpers.
        ThemesHelper themesHelper = ThemesHelper.getInstance(this);
        utilitiesHelper = UtilitiesHelper.getInstance(this);

        // Create the database helper for this screen.
        databaseHelper = DatabaseHelper.getInstance(this);

        // Create the handler.
        loadingHandler = new Handler();

        // Get the app's colors.
        String backgroundColor = getString(R.string.background_color);
        String foregroundColor = getString(R.string.foreground_color);
        String warningColor = getString(R.string.warning_color);

        // Get the root view of this screen.
        View rootView = getWindow().getDecorView();

        // Apply colors to the background of this view.
        rootView.setBackgroundColor(Color.parseColor(backgroundColor));

        // Apply the foreground color to the app name and loading message.
        ((TextView) findViewById(R.id.name)).setTextColor(Color.parseColor(foregroundColor));
        ((TextView) findViewById(R.id.loading_text)).setTextColor(Color.parseColor(foregroundColor));
        ((TextView) findViewById(R.id.loading_text_dots)).setTextColor(Color.parseColor(foregroundColor));

        // Initialize the reconnect button, No Internet text field, and set the field color.
        noInternetTextView = findViewById(R.id.no_internet_text);
        noInternetTextView.setTextColor(Color.parseColor(warningColor));
        reconnectButton = findViewById(R.id.reconnect_button);

        // Handle opening up the network settings.
        reconnectButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                });

        // API 21 is the first level with RippleDrawable; older devices get a plain state-list
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable rectangleShape = new GradientDrawable();
            rectangleShape.setCornerRadius(themesHelper.dpToPixels(6));
            rectangleShape.setStroke(themesHelper.dpToPixels(1), Color.parseColor(foregroundColor));
            rectangleShape.setColor(Color.parseColor(backgroundColor));

            RippleDrawable rectangleRipple =
                    new RippleDrawable(
                            themesHelper.getColorStateList(80, foregroundColor, backgroundColor),
                            rectangleShape,
                            null);

            reconnectButton.setBackground(rectangleRipple);
        } else {
            reconnectButton.setBackground(
                    themesHelper.getColorStateListDrawable(false,
                            foregroundColor, backgroundColor));
        }

        ((ProgressBar) findViewById(R.id.spinner)).getIndeterminateDrawable()
                .mutate().setColorFilter(Color.parseColor(foregroundColor),
                PorterDuff.Mode.MULTIPLY);

        // Preferences must be set before loadData, because the settings callbacks write to them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (utilitiesHelper.haveNetworkConnection()) {
            // With no connection, the reconnect UI starts the one-second polling that later calls
            // loadData.
            loadData();
        } else {
            showReconnect();
        }
    }

    /**
     * This method stops the loading progress checks when this screen is paused.
     */
    @Override
    public void onPause() {
        // Stopping the runnable here keeps it from opening the next screen while this one is in
        // the background.
        loadingHandler.removeCallbacks(refreshDataRunnable);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag keeps onResume from starting a second load after onCreate already did; if a
        // load has started, resuming restarts the polling that onPause stopped.
        if (!dataLoadStarted) {
            if (utilitiesHelper.haveNetworkConnection()) {
                loadData();
            } else {
                showReconnect();
            }
        } else {
            loadingHandler.removeCallbacks(refreshDataRunnable);
            loadingHandler.postDelayed(refreshDataRunnable, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // The listeners hold this screen, so they are removed with it.
        if (dataLoadStarted) {
            UtilitiesHelper.getDatabase().getReference("apps").removeEventListener(appsListener);
            UtilitiesHelper.getDatabase().getReference("settings")
                    .removeEventListener(settingsListener);
        }

        super.onDestroy();
    }

    /**
     * This method handles loading the data on this screen.
     */
    public void loadData() {
        // The flag is set first so a resume during loading cannot start the network listeners
        // again.
        dataLoadStarted = true;

        // Reset the no internet flag.
        noInternet = false;

        // Hide the reconnect button.
        noInternetTextView.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);

        // Start the runnable to check if the apps & settings have been loaded.
        // After it checks, it will go onto the next screen.
        if (loadingHandler != null) {
            // A zero delay posts the first progress check to the message queue instead of running
            // it inline.
            loadingHandler.postDelayed(refreshDataRunnable, 0);
        }

        // Retrieve the apps list from network.
        appsListener = UtilitiesHelper.getDatabase()
                .getReference("apps")
                .addValueEventListener(new ValueEventListener() {
                    // Until this screen is destroyed, every change under "apps" runs this again,
                    // each time into a new list.
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        appsList = new ArrayList<>();

                        // An empty "apps" node adds nothing, but the task still runs and sets
                        // appsLoaded.
                        for (DataSnapshot appSnapshot : snapshot.getChildren()) {
                            AppItem app = appSnapshot.getValue(AppItem.class);

                            // Add the app to the list.
                            appsList.add(app);
                        }

                        // The stored apps are replaced off the main thread; appsLoaded is only set
                        // once that write finishes.
                        new RefreshDataAsyncTask().execute();
                    }

                    // On failure the stored apps are left as they are and loading moves on.
                    @Override
                    public void onCancelled(DatabaseError error) {
                        // If the apps page can't be loaded, then move onto the next activity.
                        appsLoaded = true;
                    }
                });

        // Retrieve the settings from network.
        settingsListener = UtilitiesHelper.getDatabase()
                .getReference("settings")
                .addValueEventListener(new ValueEventListener() {
                    // Until this screen is destroyed, later changes to "settings" overwrite the
                    // matching preferences.
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Each child must map to a SettingsItem with a non-null name, because it
                        // is used as the preference key.
                        for (DataSnapshot settingSnapshot : snapshot.getChildren()) {
                            SettingsItem setting = settingSnapshot.getValue(SettingsItem.class);

                            // Each child is written with its own apply call, so the writes happen
                            // asynchronously.
                            preferences.edit().putString(setting.getName(),
                                    setting.getValue()).apply();
                        }

                        // If the settings were downloaded correctly, move to the next activity.
                        settingsLoaded = true;
                    }

                    // These keys take their bundled values so later screens always find something
                    // stored; this replaces any values stored earlier.
                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Utilize stored values and continue to the next activity.
                        preferences.edit().putString("codes_url",
                                getString(R.string.codes_url)).apply();
                        // This is the key AboutUs reads when it starts the ad SDK.
                        preferences.edit().putString("start_app_id",
                                getString(R.string.start_app_id)).apply();
                        preferences.edit().putString("admob_app_id",
                                getString(R.string.admob_app_id)).apply();
                        preferences.edit().putString("banner_apps_screen_id",
                                getString(R.string.banner_apps_screen_id)).apply();
                        preferences.edit().putString("banner_about_us_screen_id",
                                getString(R.string.banner_about_us_screen_id)).apply();
                        preferences.edit().putString("banner_codes_screen_id",
                                getString(R.string.banner_codes_screen_id)).apply();
                        preferences.edit().putString("interstitial_id",
                                getString(R.string.interstitial_id)).apply();
                        // This count is stored as a string, like every other setting.
                        preferences.edit().putString("click_count",
                                getString(R.string.click_count)).apply();

                        // If the settings were unable to be downloaded, use the local values.
                        settingsLoaded = true;
                    }
                });
    }

    /**
     * This method handles showing the reconnect message and button on the screen.
     */
    public void showReconnect() {
        // Setting this flag makes the runnable poll connectivity instead of checking whether
        // loading is done.
        noInternet = true;

        // Make the reconnect button and No internet text visible.
        noInternetTextView.setVisibility(View.VISIBLE);
        reconnectButton.setVisibility(View.VISIBLE);

        // An earlier post is removed first, so calling this twice still schedules it once.
        loadingHandler.removeCallbacks(refreshDataRunnable);
        loadingHandler.postDelayed(refreshDataRunnable, 1000);
    }

    /**
     * The RefreshDataAsyncTask is an Asynchronous background task. This task handles the
     * refresh of the data on this screen.
     */
    private class RefreshDataAsyncTask extends AsyncTask<Void, Integer, String> {
        // The list downloaded for this task; a later change fills a new one.
        private final List<AppItem> apps = appsList;

        /**
         * This method represents the background task. It replaces the stored apps with the
         * downloaded ones.
         *
         * @param unused Unused field.
         * @return Always null.
         */
        @Override
        protected String doInBackground(Void... unused) {
            // Delete and add all the apps.
            databaseHelper.deleteApps();
            // The delete runs first, so the stored apps are exactly the downloaded list.
            databaseHelper.createApps(apps);

            // The result is not used; onPostExecute only sets the flag.
            return null;
        }

        /**
         * This method is ran before the main task is executed. It does nothing.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * This method runs after the app update. It sets the Apps Loaded flag.
         */
        @Override
        protected void onPostExecute(String result) {
            // Set the Apps loaded flag for the load progress.
            appsLoaded = true;
        }
    }
}
