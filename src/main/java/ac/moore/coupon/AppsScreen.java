package ac.moore.coupon;

import ac.moore.coupon._utilities.UtilitiesHelper;
import ac.moore.coupon.adapters.AppsAdapter;
import ac.moore.coupon.database.DatabaseHelper;
import ac.moore.coupon.database.models.AppItem;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * The AppsScreen class handles the display of the "Apps" screen. This screen lists the apps that
 * the loading screen stored, opens an app's page when it is tapped and launches the Codes screen
 * when the start button is pressed.
 */
public class AppsScreen extends AppCompatActivity implements AppsAdapter.OnItemClickListener {
    // Stores the apps shown in the list.
    private List<AppItem> appsList;

    /**
     * This method acts as an advanced constructor for the AppsScreen class.
     *
     * @param savedInstanceState A bundle of the state of this activity when it is destroyed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_screen);

        UtilitiesHelper utilitiesHelper = UtilitiesHelper.getInstance(this);

        // Get the app's colors.
        String backgroundColor = getString(R.string.background_color);
        String foregroundColor = getString(R.string.foreground_color);

        // Apply a translucent background color to the status bar and adjust its size.
        View status = findViewById(R.id.status);
        // Replaces the leading "#" with the alpha byte 40, so "#RRGGBB" becomes "#40RRGGBB", drawn
        // at 0x40/0xFF, about a quarter opacity. This needs the six-digit form; an eight-digit
        // color would give ten digits, which parseColor rejects.
        status.setBackgroundColor(Color.parseColor("#40" + backgroundColor.substring(1)));
        status.getLayoutParams().height = utilitiesHelper.getStatusBarHeight();
        // The tint view takes the same height as the status view, so both cover the status bar
        // exactly.
        findViewById(R.id.status_tint).getLayoutParams().height =
                utilitiesHelper.getStatusBarHeight();

        getWindow().getDecorView().setBackgroundColor(Color.parseColor(backgroundColor));

        // List the apps that the loading screen stored.
        appsList = DatabaseHelper.getInstance(this).getApps();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AppsAdapter(this, appsList, backgroundColor, foregroundColor));

        // Go on to the Codes screen, finishing this one as the About screen does.
        findViewById(R.id.start_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing first keeps this screen off the back stack; the new activity
                        // still starts, because finish only marks this one as finishing.
                        AppsScreen.this.finish();
                        AppsScreen.this.startActivity(new Intent(AppsScreen.this, CodesScreen.class));
                    }
                });
    }

    /**
     * This method opens the page of the app that was tapped.
     *
     * @param position The position of the app in the list.
     */
    @Override
    public void onItemClick(int position) {
        // The position indexes appsList, the same list the adapter was given, so rows and items
        // line up while that list is unchanged.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appsList.get(position).getUrl())));
    }
}
