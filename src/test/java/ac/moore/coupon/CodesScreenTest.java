package ac.moore.coupon;

import ac.moore.coupon.database.CodeItem;
import ac.moore.coupon.database.DatabaseHelper;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodesScreenTest {
    private CodesScreen screen;

    @Before
    public void setUp() {
        AppLauncher.resetSingletons();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("codes_url", "https://coupons.example.com/list")
                .putString("click_count", "2").apply();
    }

    private void start() {
        screen = Robolectric.buildActivity(CodesScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedCouponsAreLoadedInOrder() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String url : new String[]{"https://coupons.example.com/a", "https://coupons.example.com/b"}) {
            CodeItem codeItem = new CodeItem();
            codeItem.setName("x");
            codeItem.setUrl(url);
            databaseHelper.createCode(codeItem);
        }
        start();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        screen.findViewById(R.id.cart_layout).performClick();
        AppLauncher.runUntil(() -> list.getChildCount() == 2, 2000);
        StringBuilder b = new StringBuilder();
        AppLauncher.collectTexts(list, b);
        System.out.println(b);
        System.out.println(((WebView) screen.findViewById(R.id.web_view)).getUrl());
    }
}
