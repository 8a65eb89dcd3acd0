package ac.moore.coupon;

import ac.moore.coupon._utilities.DialogRate;
import ac.moore.coupon._utilities.UtilitiesHelper;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

/**
 * The AboutUs class handles the display of the "About" screen. This screen displays the about
 * message and launches the Apps screen when the start button is pressed.
 */
public class AboutUs extends AppCompatActivity implements DialogRate.OnRateExitListener {
    // Stores this app's background color.
    private String backgroundColor;

    // Stores this app's foreground color.
    private String foregroundColor;

    /**
     * This method acts as an advanced constructor for the AboutUs class.
     *
     * @param savedInstanceState A bundle of the state of this activity when it is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call the constructor of the parent class and set the correct content view and initialize
        // ads.
        super.onCreate(savedInstanceState);

        // The ad id comes from preferences, which the loading screen fills from the network
        // settings or local values, and falls back to the bundled id when the key is missing.
        StartAppSDK.init(
                this,
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .getString("start_app_id",
                                getString(R.string.start_app_id)),
                true);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_about_us_screen);

        // Get the utilities helper.
        UtilitiesHelper utilitiesHelper = UtilitiesHelper.getInstance(this);

        // Get the app's colors.
        backgroundColor = getString(R.string.background_color);
        foregroundColor = getString(R.string.foreground_color);

        // The colors must be "#RRGGBB" strings: substring(1) drops the "#", and "#40" puts a 0x40
        // alpha in front, so "#112233" becomes "#40112233", about 25% opaque.
        View status = findViewById(R.id.status);

        // Apply a translucent background color to the status bar.
        status.setBackgroundColor(Color.parseColor("#40" + backgroundColor.substring(1)));

        // Adjust the status bar size.
        status.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();

        // Adjust the status bar size.
        findViewById(R.id.status_tint).getLayoutParams().height =
                utilitiesHelper.getStatusBarHeight();

        // Get the root view of this screen.
        View rootView = getWindow().getDecorView();

        // Apply colors to the background of this view.
        rootView.setBackgroundColor(Color.parseColor(backgroundColor));

        // Apply the foreground color to the text fields.
        ((TextView) findViewById(R.id.about_text)).setTextColor(Color.parseColor(foregroundColor));

        // Handle screen transitions.
        findViewById(R.id.start_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create the intent to go onto the next screen after this screen.
                        Intent intent = new Intent(AboutUs.this, AppsScreen.class);

                        // Go to the next screen and finish this screen to prevent the user from
                        // coming back to this screen.
                        AboutUs.this.finish();
                        // The intent does not depend on this screen's state, so finishing first
                        // still starts the Apps screen.
                        AboutUs.this.startActivity(intent);
                    }
                });
    }

    /**
     * This method handles when the user decides to leave this screen and bring up a rating dialog.
     */
    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; it only exits once the rating dialog calls
        // onRateExit.
        showRateDialog();
    }

    /**
     * This method handles and displays the rating dialog.
     */
    private void showRateDialog() {
        // Get the current transaction and find the dialog, if any.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Removing any earlier dialog with this tag keeps repeated back presses from stacking
        // dialogs.
        Fragment previousFragment = getFragmentManager().findFragmentByTag("RateDialog");

        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        // With the transaction on the back stack, pressing back while the dialog shows pops it
        // instead of reopening it.
        fragmentTransaction.addToBackStack(null);

        // Create and show the dialog.
        DialogRate dialogFragment = DialogRate.newInstance(backgroundColor, foregroundColor);
        // The tag must match the one looked up above so the next call can find and replace this
        // dialog.
        dialogFragment.show(fragmentTransaction, "RateDialog");
    }

    /**
     * This method exits the app if the user decided to exit out of it.
     */
    @Override
    public void onRateExit() {
        // Closing this screen exits the app, since the loading screen already finished itself
        // before opening it.
        finish();
    }
}
